/*
 * Shows a grid of the 99 names: one image and one text label per cell. onCreate builds two lists,
 * one of drawable resource IDs and one of label strings, and hands both to NamesAdapter. A
 * RecyclerView with a three-column GridLayoutManager then lays the cells out. The two builder
 * methods create new lists on each call. They share no state, but they must keep the same length
 * and order, because entries at the same position describe the same name. The back button only
 * finishes this screen.
 */
package com.zenvitor.async.digital.masbaha.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.adapter.NamesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields, so nothing survives beyond onCreate except what the RecyclerView and its
 * adapter hold.
 */
public class AllahNamesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first so AppCompatActivity can set up its window and theme
        // before the content view is set.
        super.onCreate(savedInstanceState);
        // This must run before findViewById below, since the RecyclerView is looked up inside this
        // inflated layout.
        setContentView(R.layout.activity_allah_names);

        // Sets the activity title from a string resource rather than a literal, so it follows the
        // app's translations.
        setTitle(getString(R.string._99_names));

        // The ID must exist in activity_allah_names, or findViewById returns null and the
        // setLayoutManager call below throws a NullPointerException.
        RecyclerView allahNamesRv = findViewById(R.id.allh_names_rv);
        // Both lists are built here and passed together, image IDs first and labels second,
        // matching the constructor's parameter order.
        NamesAdapter adapter = new NamesAdapter(getAllahNames(),getAllahNameLabels());
        // With 99 entries and 3 columns the grid fills exactly 33 full rows (99 / 3 = 33), so no
        // row is left partly empty.
        int columns = 3;

        // GridLayoutManager scrolls vertically by default, so the 3 acts as the number of cells
        // per row. A RecyclerView lays out no children until it has a layout manager.
        allahNamesRv.setLayoutManager(new GridLayoutManager(this , columns));
        // The adapter is attached last, after the layout manager, so the first layout pass already
        // knows the column count.
        allahNamesRv.setAdapter(adapter);

    }

    /**
     * Calls finish() directly instead of the superclass method. This closes the screen and returns
     * to whichever activity started it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /*=====================================
    ========== INITIAL FUNCTIONS ==========
    =======================================*/

    private List<Integer> getAllahNames() {

        // The list holds R.drawable integer IDs rather than loaded images, so building it is
        // cheap. The number in each resource name, 01 to 99, records the position that entry must
        // keep.
        List<Integer> beads_list = new ArrayList<>();
        // Position 0 in this list matches position 0 in getAllahNameLabels, and so on through
        // position 98.
        beads_list.add(R.drawable.name_01_ar_rahman);
        beads_list.add(R.drawable.name_02_ar_rahim);
        beads_list.add(R.drawable.name_03_al_malik);
        beads_list.add(R.drawable.name_04_al_quddus);
        beads_list.add(R.drawable.name_05_as_salam);
        beads_list.add(R.drawable.name_06_al_mumin);
        beads_list.add(R.drawable.name_07_al_muhaymin);
        beads_list.add(R.drawable.name_08_al_aziz);
        beads_list.add(R.drawable.name_09_al_jabbar);
        beads_list.add(R.drawable.name_10_al_mutakabbir);
        beads_list.add(R.drawable.name_11_al_khaliq);
        beads_list.add(R.drawable.name_12_al_bari);
        beads_list.add(R.drawable.name_13_al_musawwir);
        beads_list.add(R.drawable.name_14_al_ghaffar);
        beads_list.add(R.drawable.name_15_al_qahhar);
        beads_list.add(R.drawable.name_16_al_wahhab);
        beads_list.add(R.drawable.name_17_ar_razzaq);
        beads_list.add(R.drawable.name_18_al_fattah);
        beads_list.add(R.drawable.name_19_al_aleem);
        beads_list.add(R.drawable.name_20_al_qabid);
        beads_list.add(R.drawable.name_21_al_basit);
        beads_list.add(R.drawable.name_22_al_khafid);
        beads_list.add(R.drawable.name_23_ar_rafi);
        beads_list.add(R.drawable.name_24_al_muizz);
        beads_list.add(R.drawable.name_25_al_mudhill);
        beads_list.add(R.drawable.name_26_as_sami);
        beads_list.add(R.drawable.name_27_al_basir);
        beads_list.add(R.drawable.name_28_al_hakam);
        beads_list.add(R.drawable.name_29_al_adl);
        beads_list.add(R.drawable.name_30_al_latif);
        beads_list.add(R.drawable.name_31_al_khabeer);
        beads_list.add(R.drawable.name_32_al_haleem);
        beads_list.add(R.drawable.name_33_al_azeem);
        beads_list.add(R.drawable.name_34_al_ghafur);
        beads_list.add(R.drawable.name_35_ash_shakur);
        beads_list.add(R.drawable.name_36_al_aliy);
        beads_list.add(R.drawable.name_37_al_kabir);
        beads_list.add(R.drawable.name_38_al_hafeez);
        beads_list.add(R.drawable.name_39_al_muqeet);
        beads_list.add(R.drawable.name_40_al_haseeb);
        beads_list.add(R.drawable.name_41_al_jalil);
        beads_list.add(R.drawable.name_42_al_karim);
        beads_list.add(R.drawable.name_43_ar_raqib);
        beads_list.add(R.drawable.name_44_al_mujib);
        beads_list.add(R.drawable.name_45_al_wasi);
        beads_list.add(R.drawable.name_46_al_hakim);
        beads_list.add(R.drawable.name_47_al_wadud);
        beads_list.add(R.drawable.name_48_al_majid);
        beads_list.add(R.drawable.name_49_al_baith);
        beads_list.add(R.drawable.name_50_ash_shahid);
        beads_list.add(R.drawable.name_51_al_haqq);
        beads_list.add(R.drawable.name_52_al_wakil);
        beads_list.add(R.drawable.name_53_al_qawwiy);
        beads_list.add(R.drawable.name_54_al_matin);
        beads_list.add(R.drawable.name_55_al_waliy);
        beads_list.add(R.drawable.name_56_al_hamid);
        beads_list.add(R.drawable.name_57_al_muhsiy);
        beads_list.add(R.drawable.name_58_al_mubdi);
        beads_list.add(R.drawable.name_59_al_muid);
        beads_list.add(R.drawable.name_60_al_muhyiy);
        beads_list.add(R.drawable.name_61_al_mumit);
        beads_list.add(R.drawable.name_62_al_hayy);
        beads_list.add(R.drawable.name_63_al_qayyum);
        beads_list.add(R.drawable.name_64_al_wajid);
        beads_list.add(R.drawable.name_65_al_majid);
        beads_list.add(R.drawable.name_66_al_wahid);
        beads_list.add(R.drawable.name_67_al_ahad);
        beads_list.add(R.drawable.name_68_as_samad);
        beads_list.add(R.drawable.name_69_al_qadir);
        beads_list.add(R.drawable.name_70_al_muqtadir);
        beads_list.add(R.drawable.name_71_al_muqaddim);
        beads_list.add(R.drawable.name_72_al_muakhkhir);
        beads_list.add(R.drawable.name_73_al_awwal);
        beads_list.add(R.drawable.name_74_al_akhir);
        beads_list.add(R.drawable.name_75_az_zahir);
        beads_list.add(R.drawable.name_76_al_batin);
        beads_list.add(R.drawable.name_77_al_waliy);
        beads_list.add(R.drawable.name_78_al_mutaaliy);
        beads_list.add(R.drawable.name_79_al_barr);
        beads_list.add(R.drawable.name_80_at_tawwab);
        beads_list.add(R.drawable.name_81_al_muntaqim);
        beads_list.add(R.drawable.name_82_al_afuw);
        beads_list.add(R.drawable.name_83_ar_rauf);
        beads_list.add(R.drawable.name_84_malik_ul_mulk);
        beads_list.add(R.drawable.name_85_dhu_l_jalali_wa_l_ikram);
        beads_list.add(R.drawable.name_86_al_muqsit);
        beads_list.add(R.drawable.name_87_al_jami);
        beads_list.add(R.drawable.name_88_al_ghaniy);
        beads_list.add(R.drawable.name_89_al_mughniy);
        beads_list.add(R.drawable.name_90_al_mani);
        beads_list.add(R.drawable.name_91_ad_darr);
        beads_list.add(R.drawable.name_92_an_nafi);
        beads_list.add(R.drawable.name_93_an_nur);
        beads_list.add(R.drawable.name_94_al_hadiy);
        beads_list.add(R.drawable.name_95_al_badi);
        beads_list.add(R.drawable.name_96_al_baqiy);
        beads_list.add(R.drawable.name_97_al_warith);
        beads_list.add(R.drawable.name_98_ar_rashid);
        // The 99th and last entry. Adding or removing a line here without the same change in
        // getAllahNameLabels makes the two lists differ in length and shifts every later pairing.
        beads_list.add(R.drawable.name_99_as_sabur);

        // Returns a new mutable ArrayList on each call. The caller gets its own copy, and nothing
        // else holds a reference to it.
        return beads_list;

    }

    private List<String> getAllahNameLabels() {

        // Builds the display labels in the same order as the drawable IDs above. The local name is
        // reused from the other method but holds strings here.
        List<String> beads_list = new ArrayList<>();
        // Labels are upper-case transliterations written as plain literals, not string resources,
        // so they are the same in every locale.
        beads_list.add("AR-RAHMAAN");
        beads_list.add("AR-RAHEEM");
        beads_list.add("AL-MALIK");
        beads_list.add("AL-QUDDUS");
        beads_list.add("AS-SALAM");
        // Some labels contain typographic apostrophes (’ and, further down, ‘). They are plain
        // Unicode characters, so the source file must be compiled as UTF-8 to keep them intact.
        beads_list.add("AL-MU’MIN");
        beads_list.add("AL-MUHAYMIN");
        beads_list.add("AL-AZEEZ");
        beads_list.add("AL-JABBAR");
        beads_list.add("AL-MUTAKABBIR");
        beads_list.add("AL-KHAALIQ");
        beads_list.add("AL-BAARI’");
        beads_list.add("AL-MUSAWWIR");
        beads_list.add("AL-GHAFFAR");
        beads_list.add("AL-QAHHAR");
        beads_list.add("AL-WAHHAAB");
        beads_list.add("AR-RAZZAAQ");
        beads_list.add("AL-FATTAAH");
        beads_list.add("AL-ALEEM");
        beads_list.add("AL-QAABID");
        beads_list.add("AL-BAASIT");
        beads_list.add("AL-KHAAFIDH");
        beads_list.add("AR-RAAFI’");
        beads_list.add("AL-MU’IZZ");
        beads_list.add("AL-MUZIL");
        beads_list.add("AS-SAMEE’");
        beads_list.add("AL-BASEER");
        beads_list.add("AL-HAKAM");
        beads_list.add("AL-ADL");
        beads_list.add("AL-LATEEF");
        beads_list.add("AL-KHABEER");
        beads_list.add("AL-HALEEM");
        beads_list.add("AL-ATHEEM");
        beads_list.add("AL-GHAFOOR");
        beads_list.add("ASH-SHAKOOR");
        beads_list.add("AL-ALEE");
        beads_list.add("AL-KABEER");
        beads_list.add("AL-HAFEEDH");
        beads_list.add("AL-MUQEET");
        beads_list.add("AL-HASEEB");
        beads_list.add("AL-JALEEL");
        beads_list.add("AL-KAREEM");
        beads_list.add("AR-RAQEEB");
        beads_list.add("AL-MUJEEB");
        beads_list.add("AL-WAASI’");
        beads_list.add("AL-HAKEEM");
        beads_list.add("AL-WADOOD");
        beads_list.add("AL-MAJEED");
        beads_list.add("AL-BA’ITH");
        beads_list.add("ASH-SHAHEED");
        beads_list.add("AL-HAQQ");
        beads_list.add("AL-WAKEEL");
        beads_list.add("AL-QAWIYY");
        beads_list.add("AL-MATEEN");
        beads_list.add("AL-WALIYY");
        beads_list.add("AL-HAMEED");
        beads_list.add("AL-MUHSEE");
        beads_list.add("AL-MUBDI");
        beads_list.add("AL-MU’ID");
        beads_list.add("AL-MUHYEE");
        beads_list.add("AL-MUMEET");
        beads_list.add("AL-HAYY");
        beads_list.add("AL-QAYYOOM");
        beads_list.add("AL-WAAJID");
        beads_list.add("AL-MAAJID");
        beads_list.add("AL-WAAHID");
        beads_list.add("AL-AHAD");
        beads_list.add("AS-SAMAD");
        beads_list.add("AL-QADIR");
        beads_list.add("AL-MUQTADIR");
        beads_list.add("AL-MUQADDIM");
        beads_list.add("AL-MU’AKHKHIR");
        beads_list.add("AL-AWWAL");
        beads_list.add("AL-AAKHIR");
        beads_list.add("AZ-DHAAHIR");
        beads_list.add("AL-BAATIN");
        beads_list.add("AL-WAALI");
        beads_list.add("AL-MUTA’ALI");
        beads_list.add("AL-BARR");
        beads_list.add("AT-TAWWAB");
        beads_list.add("AL-MUNTAQIM");
        beads_list.add("AL-‘AFUWW");
        beads_list.add("AR-RA’OOF");
        beads_list.add("MAALIK-UL-MULK");
        // The only label that contains a space. It is also the longest, so it is the one most
        // likely to need more width in a one-third-width grid cell.
        beads_list.add("DHUL-JALAALI WAL-IKRAAM");
        beads_list.add("AL-MUQSIT");
        beads_list.add("AL-JAAMI’");
        beads_list.add("AL-GHANIYY");
        beads_list.add("AL-MUGHNI");
        beads_list.add("AL-MANI’");
        beads_list.add("AD-DHARR");
        beads_list.add("AN-NAFI’");
        beads_list.add("AN-NUR");
        beads_list.add("AL-HAADI");
        beads_list.add("AL-BADEE’");
        beads_list.add("AL-BAAQI");
        beads_list.add("AL-WAARITH");
        beads_list.add("AR-RASHEED");
        // Position 98, the last label, pairs with the name_99 drawable. That gives 99 labels in
        // all, the same count as the image list.
        beads_list.add("AS-SABOOR");


        // Like getAllahNames, returns a fresh list that the adapter receives directly from
        // onCreate.
        return beads_list;

    }
}
