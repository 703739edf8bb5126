/*
 * Shows one surah of the Quran fetched from a remote API while its audio plays through a media
 * browser service, and lets the user change reciter, switch layout, search the verses and download
 * the audio. onCreate reads the surah id from the intent and loads the text into either a verse
 * list or a single scrolling paragraph, depending on the saved view mode. It also creates a
 * MediaBrowserCompat, which onStart connects. Once connected, the controller plays the matching
 * window and the on-screen buttons are bound to its transport controls. Metadata and playback
 * state come back through a controller callback, while seek progress and skip events arrive as
 * broadcasts whose receivers exist only between onResume and onPause. The fields last and myIndex
 * hold the window index and the surah id on screen, and a skip broadcast updates both.
 */
package com.zenvitor.async.digital.masbaha.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.adapter.SurahAdapter;
import com.zenvitor.async.digital.masbaha.media.AudioPlayerService;
import com.zenvitor.async.digital.masbaha.quran.Ayah;
import com.zenvitor.async.digital.masbaha.quran.Quran;
import com.zenvitor.async.digital.masbaha.utilities.ArabicNormalizer;
import com.zenvitor.async.digital.masbaha.utilities.LocalHelper;
import com.zenvitor.async.digital.masbaha.utilities.PrefManager;
import com.zenvitor.async.digital.masbaha.utilities.Utilities;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Implements SurahAdapter.Listener so that row taps in the verse list reach onAyahClicked. The
 * View.OnClickListener onClick is registered on three buttons in onCreate, but
 * buildTransportControls later gives those same buttons their own listeners.
 */
public class QuranPlayActivity extends AppCompatActivity implements View.OnClickListener, SurahAdapter.Listener {

    /**
     * Runs after connect() in onStart succeeds. It builds the controller from the service's
     * session token and registers controllerCallback before starting playback, so the first
     * metadata and state changes are delivered to the screen. Only then are the buttons bound,
     * because every button listener calls into this controller.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    super.onConnected();
                    mediaControllerCompat =
                            new MediaControllerCompat(getApplicationContext(), mediaBrowserCompat.getSessionToken());
                    mediaControllerCompat.registerCallback(controllerCallback);
                    // The media id is the window index, which is the surah id minus one. An intent
                    // with id 2 therefore plays media id "1".
                    mediaControllerCompat.getTransportControls().playFromMediaId(String.valueOf(getSurahId() - 1), null);
                    buildTransportControls(mediaControllerCompat);
                }

                @Override
                public void onConnectionFailed() {
                    super.onConnectionFailed();
                    // On failure only a log line is written. mediaControllerCompat stays null, so
                    // the transport buttons never get their controller listeners, and a reciter
                    // change skips the replay step.
                    Log.d("TAG", "onConnectionFailed: ");
                }
            };


    /**
     * Mirrors the service onto the screen. Metadata updates set the title, and every playback
     * state change is routed to updateUiState.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    // The same title text goes to the mini player, the expanded panel and the
                    // action bar, replacing the intent's "name" extra that onCreate used.
                    topTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    surahTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    setTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    updateUiState(state.getState());

                }
            };
    private TextView surahTitle;
    private TextView quranOneline;
    private ScrollView scrollOneline;
    private ProgressBar buffering;
    private ImageView playToggle;
    private ImageView rewToggle;
    private ImageView ffwdToggle;
    private RelativeLayout topPlayer;
    private TextView topTitle;
    private ImageView topPlayToggle;
    private ImageView prevToggle;
    private ImageView nextToggle;
    private SlidingUpPanelLayout sliding;
    private DefaultTimeBar timer;
    private TextView duration;
    private TextView position;
    private ImageView artwork;
    private TextView ayahNum;
    private TextView type;
    private RecyclerView surahRv;
    private RelativeLayout basmala;
    private ProgressBar quranLoading;
    private TextView basmalaTop;
    /**
     * These three lists run in parallel, so index i in each refers to the same verse. They are
     * replaced by every successful load, and the search code and the layout toggle read them.
     */
    private List<Ayah> arabicVersion;
    private List<Ayah> transliterations;
    private List<Ayah> tarjamaVersion;
    private SurahAdapter adapter;
    /**
     * Null until onConnected runs. Code that uses it outside the button listeners must check for
     * null first.
     */
    private MediaControllerCompat mediaControllerCompat;
    private MediaBrowserCompat mediaBrowserCompat;
    /**
     * Built by loadQuranOneline. It holds the Arabic verses joined with verse markers, and
     * batchedText keeps the finished string.
     */
    private StringBuilder builder;
    private String batchedText;
    TextView surahname;
    private int last;
    private String userLanguage;
    Utilities utils;
    /**
     * The "app_settings" file stores "app_reciter", an index from 0 to 6. The dialog, the artwork,
     * the download folders and the reciter_urls lookup all rely on this same order.
     */
    private SharedPreferences quranPref;
    private SkipActionsReceiver skipActionsReceiver;
    private PrefManager prefManager;
    /**
     * The 1-based surah id of the text most recently requested. It is set at the start of each
     * load, before the response arrives. The layout toggle, the download action and the
     * save-last-read dialog use it.
     */
    private int myIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quranplayer);
        // Uses the intent's "name" extra until the first metadata arrives from the service.
        setTitle(getSurahName());
        quranPref = getSharedPreferences("app_settings", MODE_PRIVATE);
        prefManager = new PrefManager(this);
        // Holds the window index (surah id - 1) that SkipActionsReceiver compares against and that
        // a reciter change replays.
        last = getSurahId() - 1;
        quranOneline = findViewById(R.id.quran_oneline);
        scrollOneline = findViewById(R.id.quran_oneline_scroll);
        surahname = findViewById(R.id.surahname);
        surahRv = findViewById(R.id.quran_rv);
        basmala = findViewById(R.id.basmala);
        quranLoading = findViewById(R.id.quran_loading);
        playToggle = findViewById(R.id.play_toggle);
        topPlayToggle = findViewById(R.id.top_play_toggle);
        rewToggle = findViewById(R.id.rew_toggle);
        prevToggle = findViewById(R.id.top_skip_prev);
        ffwdToggle = findViewById(R.id.ffwd_toggle);
        nextToggle = findViewById(R.id.top_skip_next);
        buffering = findViewById(R.id.buffring);
        playToggle.setOnClickListener(this);
        rewToggle.setOnClickListener(this);
        ffwdToggle.setOnClickListener(this);
        topPlayer = findViewById(R.id.top_player);
        topTitle = findViewById(R.id.top_surah_title);
        surahTitle = findViewById(R.id.surat_title);
        sliding = findViewById(R.id.sliding);
        timer = findViewById(R.id.timer);
        duration = findViewById(R.id.duration);
        position = findViewById(R.id.position);
        artwork = findViewById(R.id.artwork);
        // Shows the artwork for the saved reciter before any playback starts.
        setReciterImage(quranPref.getInt("app_reciter", 0));
        CardView card = findViewById(R.id.top_art_layout);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initReciters();
            }
        });
        initSliding();
        ayahNum = findViewById(R.id.aya_num);
        type = findViewById(R.id.type);
        basmalaTop = findViewById(R.id.basmala_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        Log.d("TAG", "onCreate: " + getSurahId());

        // The language preference is read from the "checkFail1" file with "en" as the default. It
        // is stored in userLanguage, which loadQuran and loadQuranOneline use to choose the
        // translation.
        SharedPreferences preferences = getSharedPreferences("checkFail1", MODE_PRIVATE);
        userLanguage = preferences.getString("currentLanguage", "en");
        LocalHelper.setLocale(this, userLanguage);
        utils = new Utilities();
        // A saved view mode of true means the one-line layout. Only the chosen container is made
        // visible, and only that layout's loader is called.
        if (prefManager.getViewMode()) {
            surahRv.setVisibility(View.GONE);
            scrollOneline.setVisibility(View.VISIBLE);
            loadQuranOneline(getSurahId());
        } else {
            surahRv.setVisibility(View.VISIBLE);
            scrollOneline.setVisibility(View.GONE);
            loadQuran(getSurahId());
        }
        // This only creates the browser. The connection is made in onStart, which runs after
        // onCreate, so mediaBrowserCompat is never null there.
        playQuran();
    }

    /**
     * Maps a reciter index to its artwork, in the same order as the dialog items. Any value
     * outside 0 to 6 leaves the current image unchanged.
     */
    private void setReciterImage(int val) {
        switch (val) {
            case 0:

                artwork.setImageResource(R.drawable.sudais);
                break;
            case 1:
                artwork.setImageResource(R.drawable.alghamedi);
                break;
            case 2:
                artwork.setImageResource(R.drawable.afasi);
                break;
            case 3:
                artwork.setImageResource(R.drawable.mahir);
                break;
            case 4:
                artwork.setImageResource(R.drawable.warsh);
                break;
            case 5:
                artwork.setImageResource(R.drawable.ajmy);
                break;
            case 6:
                artwork.setImageResource(R.drawable.abdulbasit);
                break;
            default:
                break;
        }
    }

    private void initReciters() {
        // The position of each name in this array becomes the stored reciter index. Reordering it
        // would desynchronise the artwork, the folders and reciter_urls.
        CharSequence[] items = new CharSequence[]{"Abdurrahmaan As-Sudays", "Saad Al-Ghamidi", "Mishary Al-Afasy", "Mahir Al-Muayqali", "Yassen Warsh", "Ahmed Al-Ajmy", "Abdulbasit Abdulsamad"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Reciter");
        // The item checked on opening is the saved reciter. Tapping an item saves it at once with
        // apply, so the dialog closes without needing the Ok button.
        builder.setSingleChoiceItems(items, quranPref.getInt("app_reciter", 0), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                setReciterImage(item);
                SharedPreferences.Editor edit = quranPref.edit();
                edit.putInt("app_reciter", item);
                edit.apply();
                // Replays the current window so the newly chosen reciter takes effect at once.
                // Before the browser has connected there is no controller yet, and onConnected
                // then starts playback with the saved reciter.
                if (mediaControllerCompat != null) {
                    mediaControllerCompat.getTransportControls().playFromMediaId(String.valueOf(last), null);
                    buildTransportControls(mediaControllerCompat);
                }
                dialog.dismiss();
            }});
        // The selection is already saved by the item tap, so Ok only closes the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The browser is bound to AudioPlayerService, with connectionCallback receiving the result. No
     * root hints are passed.
     */
    private void playQuran() {
        mediaBrowserCompat =
                new MediaBrowserCompat(
                        getApplicationContext(),
                        new ComponentName(getApplication(), AudioPlayerService.class),
                        connectionCallback,
                        null);
    }


    @Override
    protected void onStart() {
        // Connects only if the browser is not already connected. The connection is released only
        // in onDestroy, so returning from the background keeps the existing session.
        if (!mediaBrowserCompat.isConnected()) {
            mediaBrowserCompat.connect();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the browser and then drops the controller callback, so no metadata or state
        // updates reach views that are being destroyed.
        mediaBrowserCompat.disconnect();
        if (mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(controllerCallback);
        }
        super.onDestroy();
    }

    /**
     * Binds every control to the given controller. It is called from onConnected and again after
     * each reciter change. The setOnClickListener calls replace the earlier click listeners, while
     * timer.addListener adds another scrub listener on each call.
     */
    private void buildTransportControls(MediaControllerCompat mediaController) {
        // While the user drags, each start and move event pauses playback and seeks to the thumb
        // position, so the audio follows the thumb. Lifting the thumb resumes playback, even when
        // the scrub was canceled.
        timer.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                mediaController.getTransportControls().pause();
                mediaController.getTransportControls().seekTo(position);

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                mediaController.getTransportControls().pause();
                mediaController.getTransportControls().seekTo(position);

            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                mediaController.getTransportControls().play();
            }
        });

        // Attach a listener to the play/pause button
        topPlayToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The decision uses the state the controller reports at tap time.
                        // STATE_PLAYING leads to pause, and every other state, including buffering
                        // and stopped, leads to play.
                        if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                            topPlayToggle.setImageResource(R.drawable.ic_baseline_pause_24);
                            playToggle.setImageResource(R.drawable.ic_baseline_pause_24);
                            mediaController.getTransportControls().pause();

                        } else {
                            playToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            topPlayToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            mediaController.getTransportControls().play();
                        }
                    }
                });
        // Same toggle logic as the mini player button, so both buttons behave identically and both
        // icons are set together.
        playToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                            topPlayToggle.setImageResource(R.drawable.ic_baseline_pause_24);
                            playToggle.setImageResource(R.drawable.ic_baseline_pause_24);
                            mediaController.getTransportControls().pause();

                        } else {
                            playToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            topPlayToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            mediaController.getTransportControls().play();
                        }
                    }
                });
        // Attach a listener to the prev/next buttons
        prevToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mediaController.getTransportControls().skipToPrevious();
                    }
                });
        nextToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaController.getTransportControls().skipToNext();
                    }
                });
        // In the expanded panel, the rewind and fast-forward buttons also skip whole tracks, the
        // same as previous and next.
        rewToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaController.getTransportControls().skipToPrevious();
                    }
                });
        ffwdToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaController.getTransportControls().skipToNext();
                    }
                });
    }

    /**
     * Maps a playback state to the button icons and the spinner. Only STATE_PLAYING shows the
     * pause icon. Buffering shows the play icon with the spinner visible, and every other state
     * shows the play icon with the spinner hidden.
     */
    private void updateUiState(int state) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            // Pause button should be displayed.
            playToggle.setImageResource(R.drawable.ic_baseline_pause_24);
            topPlayToggle.setImageResource(R.drawable.ic_baseline_pause_24);
            buffering.setVisibility(View.INVISIBLE);
        } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
            playToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            topPlayToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            buffering.setVisibility(View.VISIBLE);
        } else {
            // Play button should be displayed.
            playToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            topPlayToggle.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            buffering.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Hides the mini player when the panel is fully expanded and shows it when the panel
     * collapses. Dragging and other panel states leave it as it is.
     */
    private void initSliding() {
        sliding.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View sliding, float f) {
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case EXPANDED:
                        animateHidePlayer();
                        break;
                    case COLLAPSED:
                        animateShowPlayer();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void animateShowPlayer() {
        // The alpha is reset to 0 before fading in, so the fade always starts from invisible, even
        // if a hide animation was cut off halfway.
        topPlayer.clearAnimation();
        topPlayer.setAlpha(0f);
        topPlayer.animate()
                .alpha(1f)
                .setDuration(300);

    }

    private void animateHidePlayer() {
        // The alpha is set to 1 before fading out, for the same reason as in animateShowPlayer.
        topPlayer.clearAnimation();
        topPlayer.setAlpha(1f);
        topPlayer.animate()
                .alpha(0f)
                .setDuration(300);
    }

    /**
     * Receives the row position from the adapter and asks before saving it as the last-read point.
     */
    @Override
    public void onAyahClicked(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_last_read);
        builder.setMessage(R.string.message);
        builder.setCancelable(true);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Saves the position the adapter reports for the tapped row, together with the
                // surah on screen.
                prefManager.updateLastRead(getResources().getStringArray(R.array.surah_names)[myIndex - 1], position, myIndex);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Falls back to surah 1 when the intent carries no "id" extra, so the media id and the text
     * request are still valid.
     */
    private int getSurahId() {
        return getIntent().getIntExtra("id", 1);
    }

    /**
     * -1 means no verse was requested, and loadQuran then leaves the list at the top.
     */
    private int getVersePosition() {
        return getIntent().getIntExtra("versePo", -1);
    }

    /**
     * Returns null when the intent lacks "name". In that case the action bar title is empty until
     * metadata arrives.
     */
    private String getSurahName() {
        return getIntent().getStringExtra("name");
    }

    private String getSurahUrl() {
        return getIntent().getStringExtra("url");
    }

    private SeekBarBroadcastReceiver mSeekbarBroadcastReceiver;


    /**
     * A new receiver for "seekUpdate" is created on each onResume, so every registration is paired
     * with the unregister in onPause.
     */
    private void initSeekBarBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("seekUpdate");
        mSeekbarBroadcastReceiver = new SeekBarBroadcastReceiver();
        registerReceiver(mSeekbarBroadcastReceiver, intentFilter);
    }

    /**
     * One receiver handles both skip actions. Like the seek receiver, it is created and registered
     * again on each resume.
     */
    private void initSkipActionsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("skipNext");
        intentFilter.addAction("skipPrevious");
        skipActionsReceiver = new SkipActionsReceiver();
        registerReceiver(skipActionsReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered here and released in onPause, so broadcasts that arrive
        // while the activity is paused are not handled.
        initSeekBarBroadcastReceiver();
        initSkipActionsReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSeekbarBroadcastReceiver != null) {
            unregisterReceiver(mSeekbarBroadcastReceiver);
        }
        if (skipActionsReceiver != null) {
            unregisterReceiver(skipActionsReceiver);
        }
    }

    /**
     * Reloads the text when the service moves to another window, keeping the current layout. The
     * window index defaults to 1 when the extra is missing. A skipPrevious for the window already
     * on screen is ignored, while skipNext always reloads. For example, with last at 4 (surah 5),
     * a skipNext carrying window 5 sets last to 5 and loads surah 6.
     */
    public class SkipActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int position = intent.getIntExtra("window", 1);

            if (action.equals("skipNext")) {
                Log.d("aaaa", "onReceive: skip next " + position);
            } else if (action.equals("skipPrevious")) {
                Log.d("aaaa", "onReceive: skip previous " + position);
                if (last == position) {
                    return;
                }
            }
            // Recorded before loading, so a later skipPrevious for the same window is recognised
            // as a repeat. A reciter change also replays this window.
            last = position;
            if (prefManager.getViewMode()) {
                surahRv.setVisibility(View.GONE);
                scrollOneline.setVisibility(View.VISIBLE);
                loadQuranOneline(position + 1);
            } else {
                surahRv.setVisibility(View.VISIBLE);
                scrollOneline.setVisibility(View.GONE);
                loadQuran(position + 1);
            }

        }
    }

    /**
     * Updates the time bar and the position and duration labels from the service's progress
     * broadcasts. Missing extras count as 0.
     */
    public class SeekBarBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long position = intent.getLongExtra("seekPosition", 0);
            long duration = intent.getLongExtra("seekDuration", 0);
            long buffered = intent.getLongExtra("bufferedPosition", 0);

            SimpleDateFormat sdf;
            // The format depends on the duration. A duration of 3,700,000 ms reaches one hour, so
            // HH:mm:ss is used. Shorter tracks use mm:ss, so a position of 65,000 ms shows as
            // "01:05".
            if (duration >= DateUtils.HOUR_IN_MILLIS) {
                sdf = new SimpleDateFormat("HH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("mm:ss");
            }
            // The millisecond value is formatted as a Date from the epoch, so UTC keeps it an
            // elapsed time. In a zone with an offset, the hour field would shift.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                timer.setPosition(position);
                timer.setDuration(duration);
                timer.setBufferedPosition(buffered);
            } catch (NullPointerException e) {
                Toast.makeText(context, "Playback error!", Toast.LENGTH_SHORT).show();
            }

            // QuranPlayActivity.this is needed because the local variables position and duration
            // shadow the TextView fields with the same names.
            QuranPlayActivity.this.position.setText(sdf.format(new Date(position)));
            QuranPlayActivity.this.duration.setText(sdf.format(new Date(duration)));

        }
    }

    /**
     * Retrofit request for one surah in several editions. Both values fill the path, so
     * getSurah(2, "a,b,c") requests surah/2/editions/a,b,c relative to the base URL. The response
     * lists the data entries in the same order as the editions.
     */
    public interface QuranService {
        @GET("surah/{id}/editions/{editions}")
        Call<Quran> getSurah(@Path("id") int id, @Path("editions") String editions);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Loads a surah into the verse list. It records myIndex, shows the spinner, builds a new
     * Retrofit client for each call, picks the editions from userLanguage and enqueues the
     * request. Retrofit on Android delivers the callback on the main thread, so views are updated
     * directly.
     */
    private void loadQuran(int uid) {
        myIndex = uid;
        showLoading();
        // The top basmala line is hidden only for surah 9 and shown for every other surah.
        if (uid == 9) {
            basmalaTop.setVisibility(View.INVISIBLE);
        } else {
            basmalaTop.setVisibility(View.VISIBLE);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.alquran.cloud/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        QuranService quranService = retrofit.create(QuranService.class);
        String editions = "quran-uthmani,en.transliteration,en.asad";
        // Only the third edition changes with the language. For example, "tr" selects tr.ates. A
        // language not listed here, such as "fr", keeps the en.asad default.
        switch (userLanguage) {
            case "en":
                editions = "quran-uthmani,en.transliteration,en.asad";
                break;
            case "ru":
                editions = "quran-uthmani,en.transliteration,ru.kuliev";
                break;
            case "id":
                editions = "quran-uthmani,en.transliteration,id.indonesian";
                break;
            case "ms":
                editions = "quran-uthmani,en.transliteration,ms.basmeih";
                break;
            case "tr":
                editions = "quran-uthmani,en.transliteration,tr.ates";
                break;
            case "ar":
                editions = "quran-uthmani,en.transliteration,ar.muyassar";
                break;
            default:
                break;
        }
        quranService.getSurah(uid, editions).enqueue(new Callback<Quran>() {
            @Override
            public void onResponse(Call<Quran> call, Response<Quran> response) {
                // A response with no body, such as an HTTP error, only hides the spinner. The
                // previous lists and adapter stay on screen.
                if (response.body() != null) {
                    ayahNum.setText(response.body().getData().get(0).getNumberOfAyahs() + " ayah");
                    type.setText(response.body().getData().get(0).getRevelationType());
                } else {
                    hideLoading();
                    return;
                }
                Log.d("aya number", "onResponse: " + response.body().getData().get(0).getNumber());
                arabicVersion = response.body().getData().get(0).getAyahs();
                // Data entries are read by position, in the order the editions are listed in the
                // request. Index 0 is the Arabic text, index 1 is the transliteration (kept in
                // transliterations) and index 2 is the language-specific translation (kept in
                // tarjamaVersion).
                transliterations = response.body().getData().get(1).getAyahs();
                tarjamaVersion = response.body().getData().get(2).getAyahs();

                // A new adapter is built for each load, and the surah index is passed so the
                // adapter knows which surah its rows belong to.
                adapter = new SurahAdapter(arabicVersion
                        , tarjamaVersion, transliterations, QuranPlayActivity.this, getListener());
                LinearLayoutManager manager = new LinearLayoutManager(
                        QuranPlayActivity.this,
                        RecyclerView.VERTICAL,
                        false);
                adapter.setSurahIndex(uid);
                adapter.setOn(prefManager.getViewMode());
                // Scrolls to the intent's verse on every list load, including reloads after a skip
                // or a layout switch. Both the view and the manager are told, because the manager
                // is only attached afterwards.
                if (getVersePosition() != -1) {
                    surahRv.scrollToPosition(getVersePosition());
                    manager.scrollToPosition(getVersePosition());
                }
                surahRv.setAdapter(adapter);
                surahRv.setLayoutManager(manager);
                hideLoading();

            }

            @Override
            public void onFailure(Call<Quran> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
                hideLoading();
                Toast.makeText(QuranPlayActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Returns this activity as the adapter's listener, so that row taps call onAyahClicked.
     */
    private SurahAdapter.Listener getListener() {
        return QuranPlayActivity.this;
    }

    /**
     * Uses the same request and edition choice as loadQuran, but shows the Arabic text as one
     * paragraph instead of a list.
     */
    private void loadQuranOneline(int uid) {
        myIndex = uid;
        showLoading();
        if (uid == 9) {
            basmalaTop.setVisibility(View.INVISIBLE);
        } else {
            basmalaTop.setVisibility(View.VISIBLE);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.alquran.cloud/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        QuranService quranService = retrofit.create(QuranService.class);
        String editions = "quran-uthmani,en.transliteration,en.asad";
        switch (userLanguage) {
            case "en":
                editions = "quran-uthmani,en.transliteration,en.asad";
                break;
            case "ru":
                editions = "quran-uthmani,en.transliteration,ru.kuliev";
                break;
            case "id":
                editions = "quran-uthmani,en.transliteration,id.indonesian";
                break;
            case "ms":
                editions = "quran-uthmani,en.transliteration,ms.basmeih";
                break;
            case "tr":
                editions = "quran-uthmani,en.transliteration,tr.ates";
                break;
            case "ar":
                editions = "quran-uthmani,en.transliteration,ar.muyassar";
                break;
            default:
                break;
        }
        quranService.getSurah(uid, editions).enqueue(new Callback<Quran>() {
            @Override
            public void onResponse(Call<Quran> call, Response<Quran> response) {
                if (response.body() != null) {
                    ayahNum.setText(response.body().getData().get(0).getNumberOfAyahs() + " ayah");
                    type.setText(response.body().getData().get(0).getRevelationType());
                } else {
                    hideLoading();
                    return;
                }
                Log.d("aya number", "onResponse: " + response.body().getData().get(0).getNumber());
                arabicVersion = response.body().getData().get(0).getAyahs();
                // Kept for search, which lists the three editions of this surah.
                transliterations = response.body().getData().get(1).getAyahs();
                tarjamaVersion = response.body().getData().get(2).getAyahs();
                builder = new StringBuilder();
                // Each verse is followed by its 1-based number between two moon symbols. Two
                // verses produce "first  ☽1☾  second  ☽2☾  ".
                for (int i = 0; i < arabicVersion.size(); i++) {
                    builder.append(arabicVersion.get(i).getText());
                    builder.append("  \u263D" + (i + 1) + "\u263E" + "  ");

                }
                batchedText = builder.toString();
                quranOneline.setText(builder.toString());
                hideLoading();

            }

            @Override
            public void onFailure(Call<Quran> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getLocalizedMessage());
                hideLoading();
                Toast.makeText(QuranPlayActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The basmala block and the loading spinner swap places, so only one of them is visible at a
     * time.
     */
    private void showLoading() {
        basmala.setVisibility(View.GONE);
        quranLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        basmala.setVisibility(View.VISIBLE);
        quranLoading.setVisibility(View.GONE);

    }


    /**
     * Builds the menu with a layout switch and a search box. Both work on the data from the most
     * recent load.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_player, menu);
        MenuItem switchMenuItem = menu.findItem(R.id.action_switch);
        switchMenuItem.setActionView(R.layout.menu_switch_toggle);
        LabeledSwitch ls = switchMenuItem.getActionView().findViewById(R.id.mode_switch);
        ls.setOn(prefManager.getViewMode());
        ls.setColorOff(getResources().getColor(R.color.colorPrimary));
        ls.setColorOn(getResources().getColor(R.color.white));
        ls.setTextSize(12);
        // Saves the new mode and reloads the surah in myIndex in that layout. Every toggle
        // triggers a new network request.
        ls.setOnToggledListener(new OnToggledListener() {

            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                Log.d("zeze", "onSwitched: " + isOn);
                prefManager.saveViewMode(isOn);
                if (isOn) {
                    surahRv.setVisibility(View.GONE);
                    scrollOneline.setVisibility(View.VISIBLE);
                    loadQuranOneline(myIndex);
                } else {
                    surahRv.setVisibility(View.VISIBLE);
                    scrollOneline.setVisibility(View.GONE);
                    loadQuran(myIndex);
                }

            }
        });
        // These result lists are created once per menu and cleared on each submit. This means an
        // adapter built from an earlier search still holds the same list objects.
        List<Ayah> subListArabic = new ArrayList<>();
        List<Ayah> subListTransliteration = new ArrayList<>();
        List<Ayah> subListTarjama = new ArrayList<>();
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search_quran).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Search results are always shown in the list layout, even when the one-line mode
                // is active.
                surahRv.setVisibility(View.VISIBLE);
                scrollOneline.setVisibility(View.GONE);
                subListArabic.clear();
                subListTransliteration.clear();
                subListTarjama.clear();
                // Only the Arabic text is searched. A verse matches when its normalised text
                // contains the normalised query, and the verse's transliteration and translation
                // are then added at the same index. If no surah has loaded yet, the loop does not
                // run and an empty list is shown.
                for (int i = 0; arabicVersion != null && i < arabicVersion.size(); i++) {
                    String arabicQuery = arabicVersion.get(i).getText();
                    if (new ArabicNormalizer(arabicQuery).getOutput()
                            .contains(new ArabicNormalizer(s).getOutput())) {
                        if (subListTarjama.contains(tarjamaVersion.get(i))) {
                            break;
                        }
                        subListTarjama.add(tarjamaVersion.get(i));
                        subListTransliteration.add(transliterations.get(i));
                        subListArabic.add(arabicVersion.get(i));
                    }
                }
                adapter = new SurahAdapter(subListArabic
                        , subListTarjama, subListTransliteration, QuranPlayActivity.this, getListener());
                LinearLayoutManager manager = new LinearLayoutManager(
                        QuranPlayActivity.this,
                        RecyclerView.VERTICAL,
                        false);
                adapter.setSurahIndex(0);
                surahRv.setAdapter(adapter);
                surahRv.setLayoutManager(manager);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the query restores the full surah from the last load, if one came in.
                if (s.equals("") && arabicVersion != null) {
                    adapter = new SurahAdapter(arabicVersion
                            , tarjamaVersion, transliterations, QuranPlayActivity.this, getListener());
                    LinearLayoutManager manager = new LinearLayoutManager(
                            QuranPlayActivity.this,
                            RecyclerView.VERTICAL,
                            false);
                    adapter.setSurahIndex(0);
                    surahRv.setAdapter(adapter);
                    surahRv.setLayoutManager(manager);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * The download action runs only when the current surah's file is missing from the saved
     * reciter's folder. Otherwise a toast is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_download) {
            if (!checkIfAudioExist(myIndex)) {
                download();
            } else {
                Toast.makeText(QuranPlayActivity.this, "Surah is already downloaded", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for storage read and write permission through Dexter. If any permission is denied,
     * nothing happens.
     */
    private void download() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            // All seven reciter folders under the public Downloads directory are
                            // created if they are missing, not just the one in use.
                            File sudaisFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Abdurrahmaan As-Sudays");
                            File ghamidiFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Saad Al-Ghamidi");
                            File afasyFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Mishary Al-Afasy");
                            File muayqaliFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Mahir Al-Muayqali");
                            File warshFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Yassen Warsh");
                            File ajmyFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Ahmed Al-Ajmy");
                            File abdulbasitFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Abdulbasit Abdulsamad");
                            if (!sudaisFolder.exists()) {
                                sudaisFolder.mkdirs();
                            }
                            if (!ghamidiFolder.exists()) {
                                ghamidiFolder.mkdirs();
                            }
                            if (!afasyFolder.exists()) {
                                afasyFolder.mkdirs();
                            }
                            if (!muayqaliFolder.exists()) {
                                muayqaliFolder.mkdirs();
                            }
                            if (!warshFolder.exists()) {
                                warshFolder.mkdirs();
                            }
                            if (!ajmyFolder.exists()) {
                                ajmyFolder.mkdirs();
                            }
                            if (!abdulbasitFolder.exists()) {
                                abdulbasitFolder.mkdirs();
                            }
                            // The reciter index picks the target folder. Any value outside 0 to 6
                            // falls back to the folder for index 0.
                            int reciterID = quranPref.getInt("app_reciter", 0);
                            Log.d("RECITER", "getMediaItems: " + reciterID);
                            String path;
                            switch (reciterID) {
                                case 0:
                                    path = sudaisFolder.getAbsolutePath();
                                    break;
                                case 1:
                                    path = ghamidiFolder.getAbsolutePath();
                                    break;
                                case 2:
                                    path = afasyFolder.getAbsolutePath();
                                    break;
                                case 3:
                                    path = muayqaliFolder.getAbsolutePath();
                                    break;
                                case 4:
                                    path = warshFolder.getAbsolutePath();
                                    break;
                                case 5:
                                    path = ajmyFolder.getAbsolutePath();
                                    break;
                                case 6:
                                    path = abdulbasitFolder.getAbsolutePath();
                                    break;
                                default:
                                    path = sudaisFolder.getAbsolutePath();
                                    break;

                            }
                            // Remote file names are padded to three digits, so surah 7 fetches
                            // "007.mp3" from the reciter's entry in reciter_urls. The order of
                            // that array must match the reciter indexes.
                            Toast.makeText(QuranPlayActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                            // The surah on screen, from the reciter's folder online as the player
                            // streams it, saved under names like "2.mp3" for surah 2.
                            PRDownloader.download(getResources().getStringArray(R.array.reciter_urls)[reciterID]
                                    + String.format(Locale.US, "%03d.mp3", myIndex), path, myIndex + ".mp3")
                                    .build()
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            Toast.makeText(QuranPlayActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
                                            Log.d("TAG", "onDownloadComplete: " + path);
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            // Errors are only logged, and only when they carry a
                                            // connection exception. The user sees no failure
                                            // message.
                                            if (error != null && error.getConnectionException() != null) Log.d("TAG", "onError: " + error.getConnectionException().getLocalizedMessage());
                                        }
                                    });
                        }


                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission request without showing any
                        // explanation.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Checks only the folder of the saved reciter. A file counts as a match when its name up to
     * the first dot equals the surah id, so "12.mp3" matches surah 12 but "112.mp3" does not.
     */
    private boolean checkIfAudioExist(int uid) {
        boolean isExist = false;
        File sudaisFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Abdurrahmaan As-Sudays");
        File ghamidiFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Saad Al-Ghamidi");
        File afasyFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Mishary Al-Afasy");
        File muayqaliFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Mahir Al-Muayqali");
        File warshFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Yassen Warsh");
        File ajmyFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Ahmed Al-Ajmy");
        File abdulbasitFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran/Abdulbasit Abdulsamad");
        int reciterID = quranPref.getInt("app_reciter", 0);
        Log.d("RECITER", "getMediaItems: " + reciterID);
        File path = sudaisFolder;
        switch (reciterID) {
            case 0:
                path = sudaisFolder;
                break;
            case 1:
                path = ghamidiFolder;
                break;
            case 2:
                path = afasyFolder;
                break;
            case 3:
                path = muayqaliFolder;
                break;
            case 4:
                path = warshFolder;
                break;
            case 5:
                path = ajmyFolder;
                break;
            case 6:
                path = abdulbasitFolder;
                break;
            default:
                path = sudaisFolder;
                break;

        }
        // listFiles returns null when the folder does not exist or cannot be read. In that case
        // the result stays false and the download is allowed.
        if (path.listFiles() != null) {
            for (File file : path.listFiles()) {
                int dotIndex = file.getName().indexOf(".");
                String savedUid = file.getName().substring(0, dotIndex);
                Log.d("TAG", "checkIfAudioExist: " + savedUid);
                if (savedUid.equals(String.valueOf(uid))) {
                    Log.d("TAG", "checkIfAudioExist: exist");
                    isExist = true;

                }

            }
        }

        return isExist;
    }
}
