/*
 * Tests QuranPlayActivity with its audio service made unbindable, so only the screen itself is
 * checked. The server from AppHost supplies the surah text, and the tests cover list and one-line
 * modes, search, saving last read, the reciter dialog and the sliding panel. open() waits until
 * the loading view is GONE, and rv() forces a full measure and layout so any row's holder can be
 * read. "skipNext" broadcasts still change the surah shown with no player present. Preferences
 * written before opening choose the mode and the translation language.
 */
package com.zenvitor.async.digital.masbaha.activity;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.media.AudioPlayerService;
import com.zenvitor.async.digital.masbaha.start.AppHost;
import com.zenvitor.async.digital.masbaha.utilities.PrefManager;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuranPlayActivityTest {
    private static final String BASMALA = "بِسْمِ ٱللَّهِ ٱلرَّحْمَـٰنِ ٱلرَّحِيمِ";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file PrefManager writes, read directly to check the stored keys.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefManager.PREF_NAME, 0);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIn();
        // No player service: its bind fails, where Robolectric would connect a null binder.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
    }

    @After
    public void tearDown() { server.stop(); }

    private Activity open(int id, String name) {
        Intent intent = new Intent(app, QuranPlayActivity.class).putExtra("id", id).putExtra("name", name);
        Activity a = Robolectric.buildActivity(QuranPlayActivity.class, intent).setup().get();
        waitLoaded(a);
        return a;
    }

    private static void waitLoaded(Activity a) {
        // Loading counts as finished only when quran_loading is GONE; the check fails after 10 s.
        assertTrue(AppHost.idleUntil(() -> vis(a, R.id.quran_loading) == GONE, 10000));
    }

    private static int vis(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    private static RecyclerView rv(Activity a) {
        RecyclerView rv = a.findViewById(R.id.quran_rv);
        rv.measure(0, 0); // unbounded, so every row is laid out
        // Lays the list out at its full measured size so every row has an attached holder. Without
        // this, findViewHolderForAdapterPosition returns null for rows outside the laid-out area.
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        return rv;
    }

    /**
     * The count comes from the adapter, not from laid-out children, so it reflects search
     * filtering.
     */
    private static int rows(Activity a) { return rv(a).getAdapter().getItemCount(); }

    // Arabic, transliteration and translation of row i.
    private static String[] row(Activity a, int i) {
        View v = rv(a).findViewHolderForAdapterPosition(i).itemView;
        return new String[]{text(v.findViewById(R.id.ayah_arabic)), text(v.findViewById(R.id.ayah_transliteration)),
                text(v.findViewById(R.id.ayah_translation))};
    }

    @Test
    public void listShowsSurahWithBasmalaRulesAndSavedLanguage() {
        Activity a = open(1, "Al-Faatiha");
        // Al-Faatiha has 7 ayahs and is Meccan, and its row 0 is the basmala in all three
        // editions.
        assertEquals("7 ayah", text(a.findViewById(R.id.aya_num)));
        assertEquals("Meccan", text(a.findViewById(R.id.type)));
        assertEquals(7, rows(a));
        assertArrayEquals(new String[]{BASMALA, "Bismi Allahi ar-Rahmani ar-Rahim",
                "In the name of God, the Most Merciful, the Ever Merciful."}, row(a, 0));
        Activity b = open(2, "Al-Baqara");
        // For surah 2 the basmala is shown in basmala_top, and row 0 holds the first ayah's own
        // text.
        assertEquals("الٓمٓ", row(b, 0)[0]);
        assertEquals(VISIBLE, vis(b, R.id.basmala_top));
        // Saved after b is open but before c, so only At-Tawba loads the Turkish translation.
        app.getSharedPreferences("checkFail1", 0).edit().putString("currentLanguage", "tr").commit();
        Activity c = open(9, "At-Tawba");
        // Surah 9 hides the top basmala as INVISIBLE, not GONE.
        assertEquals(INVISIBLE, vis(c, R.id.basmala_top));
        assertTrue(row(c, 0)[2].startsWith("Allah'tan ve Resûlü'nden"));
    }

    @Test
    public void oneLineModeShowsNumberedText() {
        new PrefManager(app).saveViewMode(true);
        Activity a = open(1, "Al-Faatiha");
        assertEquals(VISIBLE, vis(a, R.id.quran_oneline_scroll));
        assertEquals(GONE, vis(a, R.id.quran_rv));
        // (?s) lets the dot match line breaks, so ☽1☾ and ☽7☾ may sit on different lines.
        assertTrue(text(a.findViewById(R.id.quran_oneline)).matches("(?s).*☽1☾.*☽7☾.*"));
        search(a).setQuery("الرَّحمن", true); // search lists the one-line surah's own ayahs
        // Row 1 of the filtered list matches the query, which shows the search ran over this
        // surah's ayahs while in one-line mode.
        assertEquals("Ar-Rahmani ar-Rahim", row(a, 1)[1]);
    }

    private static SearchView search(Activity a) {
        return (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search_quran).getActionView();
    }

    @Test
    public void switchSavesModeAndReloads() {
        Activity a = open(1, "Al-Faatiha");
        View sw = shadowOf(a).getOptionsMenu().findItem(R.id.action_switch).getActionView().findViewById(R.id.mode_switch);
        sw.performClick();
        // ☽7☾ is the last marker of Al-Faatiha, so its presence means the whole block is loaded.
        assertTrue(AppHost.idleUntil(() -> text(a.findViewById(R.id.quran_oneline)).contains("☽7☾"), 10000));
        assertTrue(prefs.getBoolean(PrefManager.KEY_VIEW_MODE, false));
        assertEquals(GONE, vis(a, R.id.quran_rv));
        // Keeps the list-mode adapter so the later check can confirm that switching back builds a
        // new one.
        Object list = rv(a).getAdapter();
        sw.performClick();
        waitLoaded(a);
        assertFalse(prefs.getBoolean(PrefManager.KEY_VIEW_MODE, true));
        assertEquals(GONE, vis(a, R.id.quran_oneline_scroll));
        assertNotSame(list, rv(a).getAdapter()); // the list was reloaded
        assertEquals(7, rows(a));
    }

    @Test
    public void searchFiltersByNormalizedArabicAndEmptyQueryRestores() {
        Activity a = open(1, "Al-Faatiha");
        SearchView sv = search(a);
        sv.setQuery("الرَّحمن", true); // plain alef and a shadda: query and ayahs both need normalizing
        // Two of the seven ayahs match, and they keep their surah order in rows 0 and 1.
        assertEquals(2, rows(a));
        assertEquals(BASMALA, row(a, 0)[0]);
        assertEquals("ٱلرَّحْمَـٰنِ ٱلرَّحِيمِ", row(a, 1)[0]);
        // An empty query, even unsubmitted, brings back all seven rows.
        sv.setQuery("", false);
        assertEquals(7, rows(a));
    }

    @Test
    public void emptyAnswerKeepsWhatWasShown() {
        Activity a = open(1, "Al-Faatiha");
        app.sendBroadcast(new Intent("skipNext").putExtra("window", 2)); // surah 3: 404
        shadowOf(getMainLooper()).runOneTask(); // the broadcast alone, so the reload is seen started
        assertEquals(VISIBLE, vis(a, R.id.quran_loading));
        waitLoaded(a);
        // After the 404 the previous surah's basmala, rows and ayah count all remain on screen.
        assertEquals(VISIBLE, vis(a, R.id.basmala));
        assertEquals(7, rows(a));
        assertEquals("7 ayah", text(a.findViewById(R.id.aya_num)));
    }

    @Test
    public void failureShowsToast() {
        server.stop();
        Activity a = open(1, "Al-Faatiha"); // waits for quran_loading GONE
        // With the server stopped, the load failure shows this toast.
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        search(a).setQuery("الرحمن", true); // nothing loaded: nothing found
        // Both the query and the empty query give zero rows, since there is nothing to filter or
        // restore.
        assertEquals(0, rows(a));
        search(a).setQuery("", false);
        assertEquals(0, rows(a));
    }

    @Test
    public void ayahClickSavesLastReadOfTheSurahShown() {
        Activity a = open(1, "Al-Faatiha");
        saveLastRead(a, 2);
        // The name comes from the "name" extra, the position from the tapped row, and the surah
        // from the id.
        assertEquals("Al-Faatiha", prefs.getString(PrefManager.KEY_LAST_READ_NAME, null));
        assertEquals(2, prefs.getInt(PrefManager.KEY_LAST_READ_POSITION, -1));
        assertEquals(1, prefs.getInt(PrefManager.KEY_LAST_READ_SURAH, -1));
        app.sendBroadcast(new Intent("skipNext").putExtra("window", 1)); // the player moved on to surah 2
        shadowOf(getMainLooper()).runOneTask();
        waitLoaded(a);
        // The name and surah now follow the surah shown after the skip, not the extras the
        // activity was opened with.
        saveLastRead(a, 0);
        assertEquals("Al-Baqara", prefs.getString(PrefManager.KEY_LAST_READ_NAME, null));
        assertEquals(2, prefs.getInt(PrefManager.KEY_LAST_READ_SURAH, -1));
    }

    private static void saveLastRead(Activity a, int row) {
        // Taps the row, presses Save in the latest androidx AlertDialog, then idles so the write
        // finishes.
        rv(a).findViewHolderForAdapterPosition(row).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test // the browser never connects here: a reciter can still be picked, and the screen closed
    public void reciterChoiceAndCloseBeforeTheBrowserConnects() {
        // No "id" or "name" extras are passed here.
        ActivityController<QuranPlayActivity> c =
                Robolectric.buildActivity(QuranPlayActivity.class, new Intent(app, QuranPlayActivity.class)).setup();
        waitLoaded(c.get());
        c.get().findViewById(R.id.top_art_layout).performClick();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick with position and id 2 picks the third entry, which is stored as
        // app_reciter 2 in app_settings.
        items.performItemClick(null, 2, 2);
        assertEquals(2, app.getSharedPreferences("app_settings", 0).getInt("app_reciter", 0));
        // Pausing, stopping and destroying must complete even though the browser never connected.
        c.pause().stop().destroy();
    }

    @Test
    public void panelFadesTopPlayer() {
        Activity a = open(1, "Al-Faatiha");
        View top = a.findViewById(R.id.top_player);
        settle(a.findViewById(R.id.sliding), PanelState.EXPANDED);
        // A fully expanded panel fades top_player out to alpha 0, and collapsing it brings the
        // alpha back to 1.
        assertEquals(0f, top.getAlpha(), 0.01f);
        settle(a.findViewById(R.id.sliding), PanelState.COLLAPSED);
        assertEquals(1f, top.getAlpha(), 0.01f);
    }

    // Robolectric draws no frames: run the panel's slide as drawing would, then the 300 ms fade.
    private static void settle(SlidingUpPanelLayout s, PanelState state) {
        s.setPanelState(state);
        // Allows up to 200 frames of 16 ms, about 3.2 s of looper time, for the slide to reach the
        // state. computeScroll advances the panel's drag by one frame each time.
        for (int i = 0; i < 200 && s.getPanelState() != state; i++) {
            s.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(state, s.getPanelState());
        // The extra second covers the 300 ms fade that follows the state change.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
