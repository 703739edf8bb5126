/*
 * Shows one juz of the Quran, fetched from the alquran.cloud REST API through Retrofit, in one of
 * two modes picked by a stored view-mode flag. One mode is a single Arabic text in a scroll view;
 * the other is a RecyclerView built from three lists: Arabic, transliteration and a translation.
 * List mode chains three requests, each started from the previous one's success, and builds the
 * adapter only after all three lists are set. The menu switch saves the mode and reloads in the
 * new mode. Tapping an ayah offers to save that position as the last-read place through
 * PrefManager.
 */
package com.zenvitor.async.digital.masbaha.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.adapter.AyahAdapter;
import com.zenvitor.async.digital.masbaha.quran.Ayah;
import com.zenvitor.async.digital.masbaha.quran.JuzRespon;
import com.zenvitor.async.digital.masbaha.utilities.PrefManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class JuzActivity extends AppCompatActivity implements AyahAdapter.Listener{

    /**
     * Filled by separate requests for the same juz and handed to AyahAdapter together, only once
     * all three have been set by the current chain.
     */
    private List<Ayah> arabicList, transliterationList, meaningList;

    private AyahAdapter adapter;

    /**
     * Created once in onCreate and reused by both loaders and the menu switch, so no request can
     * start before onCreate has run.
     */
    private JuzService service;

    private RecyclerView juzRV;
    private TextView quranOneLine;
    private ProgressBar progress;
    private ScrollView scroll;
    private PrefManager prefManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juz);
        setTitle(getResources().getString(R.string.juz) + " " + getJuz());
        prefManager = new PrefManager(this);

        juzRV = findViewById(R.id.juz_rv);
        progress = findViewById(R.id.juz_progress);
        scroll = findViewById(R.id.scroll_oneline);
        quranOneLine = findViewById(R.id.quran_oneline);

        // Retrofit needs the base URL to end in a slash so that the relative paths in JuzService
        // resolve beneath v1.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.alquran.cloud/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(JuzService.class);

        // True means one-line mode; the switch listener repeats this branch, so only one of the
        // RecyclerView and the ScrollView is visible at a time.
        if (prefManager.getViewMode()) {
            juzRV.setVisibility(View.GONE);
            scroll.setVisibility(View.VISIBLE);
            arabicOneline();

        } else {
            juzRV.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
            getArabicList();
        }
    }

    /**
     * The nesting fixes the order Arabic, transliteration, translation, so each list is assigned
     * before the next request is sent.
     */
    private void getArabicList() {
        progress.setVisibility(View.VISIBLE);
        service.getJuz(getJuz(), "quran-uthmani").enqueue(new Callback<JuzRespon>() {
            @Override
            public void onResponse(@NonNull Call<JuzRespon> call, @NonNull Response<JuzRespon> response) {
                // Retrofit leaves the body null for non-2xx answers; routing them to this
                // callback's own onFailure with a null Throwable hides the spinner and skips the
                // log line.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                Log.d("TAG", "onResponse: " + response.body().getData().getNumber());
                arabicList = response.body().getData().getAyahs();

                service.getJuz(getJuz(), "en.transliteration").enqueue(new Callback<JuzRespon>() {
                    @Override
                    public void onResponse(@NonNull Call<JuzRespon> call, @NonNull Response<JuzRespon> response) {
                        if (response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        Log.d("TAG", "onResponse: " + response.body().getData().getNumber());
                        transliterationList = response.body().getData().getAyahs();

                        // The translation edition is resolved when this request is made, so a
                        // language change takes effect on the next load.
                        service.getJuz(getJuz(), getLanguage()).enqueue(new Callback<JuzRespon>() {
                            @Override
                            public void onResponse(@NonNull Call<JuzRespon> call, @NonNull Response<JuzRespon> response) {
                                if (response.body() == null) {
                                    onFailure(call, null);
                                    return;
                                }
                                Log.d("TAG", "onResponse: " + response.body().getData().getNumber());
                                meaningList = response.body().getData().getAyahs();
                                // The spinner stays visible through the whole chain and is hidden
                                // only here or in one of the onFailure handlers. A failure or an
                                // error answer at any step ends the chain and builds no adapter.
                                progress.setVisibility(View.INVISIBLE);

                                // getListener returns this activity, so ayah taps arrive in
                                // onAyahClicked.
                                adapter = new AyahAdapter(JuzActivity.this, arabicList, transliterationList, meaningList, getListener());
                                LinearLayoutManager manager = new LinearLayoutManager(JuzActivity.this, RecyclerView.VERTICAL, false);
                                juzRV.setAdapter(adapter);
                                juzRV.setLayoutManager(manager);

                                // The juznum extra defaults to -1 when absent; in that case the
                                // list stays at its top.
                                if (getJuzPosition() != -1) {
                                    juzRV.scrollToPosition(getJuzPosition());
                                    manager.scrollToPosition(getJuzPosition());
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<JuzRespon> call, @Nullable Throwable t) {
                                progress.setVisibility(View.INVISIBLE);

                                if (t != null)
                                    Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<JuzRespon> call, @Nullable Throwable t) {
                        progress.setVisibility(View.INVISIBLE);

                        if (t != null)
                            Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<JuzRespon> call, @Nullable Throwable t) {
                progress.setVisibility(View.INVISIBLE);

                if (t != null)
                    Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * One-line mode needs only the Arabic edition, so it makes a single request instead of the
     * three-step chain.
     */
    private void arabicOneline() {

        progress.setVisibility(View.VISIBLE);
        service.getJuz(getJuz(), "quran-uthmani").enqueue(new Callback<JuzRespon>() {
            @Override
            public void onResponse(@NonNull Call<JuzRespon> call, @NonNull Response<JuzRespon> response) {
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                arabicList = response.body().getData().getAyahs();
                StringBuilder oneLine = new StringBuilder();

                // For two ayahs with texts A and B, the result is "A  ☽1☾  B  ☽2☾  ". The marker
                // counts from 1 across the juz and uses no number from the Ayah itself.
                for (int i = 0; i < arabicList.size(); i++) {
                    oneLine.append(arabicList.get(i).getText());
                    oneLine.append("  ☽" + (i + 1) + "☾  ");
                }
                quranOneLine.setText(oneLine.toString());

                progress.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onFailure(@NonNull Call<JuzRespon> call, @Nullable Throwable t) {
                progress.setVisibility(View.INVISIBLE);

                if (t != null)
                    Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_juz, menu);

        // The action view is replaced by the switch layout. Its starting state comes from the same
        // preference onCreate used, so the switch matches the mode already shown.
        MenuItem item = menu.findItem(R.id.action_switch);
        item.setActionView(R.layout.menu_switch_toggle);
        LabeledSwitch ls = item.getActionView().findViewById(R.id.mode_switch);
        ls.setOn(prefManager.getViewMode());
        ls.setColorOff(getResources().getColor(R.color.colorPrimary));
        ls.setColorOn(getResources().getColor(R.color.white));
        ls.setTextSize(12);
        ls.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // The mode is saved before reloading so the next onCreate opens in the same mode.
                // Each toggle starts a fresh load, refilling the lists and the views.
                prefManager.saveViewMode(isOn);

                if (isOn) {
                    juzRV.setVisibility(View.GONE);
                    scroll.setVisibility(View.VISIBLE);
                    arabicOneline();
                }
                else {
                    juzRV.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.GONE);
                    getArabicList();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles no items itself; every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the "currentLanguage" code from the "checkFail1" preferences file to a translation
     * edition, with "en" as the default. For example, "tr" gives "tr.ates", while a code not in
     * the switch, such as "fr", keeps "en.asad".
     */
    private String getLanguage() {
        SharedPreferences prefs = getSharedPreferences("checkFail1", MODE_PRIVATE);
        String current = prefs.getString("currentLanguage", "en");
        String name = "en.asad";

        switch (current) {
            case "en":
                name = "en.asad";
                break;
            case "tr":
                name = "tr.ates";
                break;
            case "id":
                name = "id.indonesian";
                break;
            case "ar":
                name = "ar.muyassar";
                break;
            case "ms":
                name = "ms.basmeih";
                break;
            case "ru":
                name = "ru.kuliev";
                break;
        }

        return name;
    }

    /**
     * Reads the extra afresh on every call; it defaults to 1 when missing and is used for the
     * title and for every request.
     */
    private int getJuz() {
        return getIntent().getIntExtra("juz", 1);
    }

    /**
     * Returns -1 when the extra is absent, which the list loader treats as no scroll target.
     */
    private int getJuzPosition() {
        return getIntent().getIntExtra("juznum", -1);
    }

    /**
     * The adapter supplies the position. Save stores it together with the current juz; Cancel, or
     * dismissing the cancelable dialog, stores nothing.
     */
    @Override
    public void onAyahClicked(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.save_last_read);
        builder.setMessage(R.string.message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefManager.updateLastReadJuz(getJuz(), position);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private AyahAdapter.Listener getListener() {
        return this;
    }

    /**
     * The two path parts are filled from the arguments. For example, getJuz(3, "en.asad") requests
     * juz/3/en.asad relative to the base URL, and Gson turns the answer into a JuzRespon.
     */
    public interface JuzService {
        @GET("juz/{id}/{edition}")
        Call<JuzRespon> getJuz(@Path("id") int juzNumber, @Path("edition") String edition);
    }
}
