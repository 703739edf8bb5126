/*
 * Tests the recitation player through QuranPlayActivity with AudioPlayerService actually bound by
 * AppHost. The service's ExoPlayer, read by reflection, is checked alongside the controls and
 * labels on screen. Every check waits with idleUntil, because playback, skips and reciter changes
 * reach the activity asynchronously. The playlist index is the surah id minus one, so surah 2
 * plays at index 1. Stopping the server leaves the player unable to load, which shows the
 * buffering spinner.
 */
package com.zenvitor.async.digital.masbaha.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.activity.QuranPlayActivity;
import com.zenvitor.async.digital.masbaha.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import standin.StandInServer;

/** The recitation player, through QuranPlayActivity with AudioPlayerService bound. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    private StandInServer server;
    private AudioPlayerService service;
    private QuranPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIn();
        // get() gives the service instance itself, so player() can read its private field.
        service = AppHost.bindPlayerService().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranPlayActivity.class)
                .putExtra("id", id).putExtra("name", name);
        activity = Robolectric.buildActivity(QuranPlayActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Icons are compared by the resource id Robolectric records for the drawable shown.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ExoPlayer player() {
        return ReflectionHelpers.getField(service, "player");
    }

    @Test
    public void playsTheSurahOnScreenAndPausesOnTap() {
        open(2, "Al-Baqara");
        assertTrue(AppHost.idleUntil(() -> player().isPlaying(), 10000));
        assertEquals(1, player().getCurrentMediaItemIndex());
        // The title and pause icon arrive after playback starts, so they are awaited on their own.
        assertTrue(AppHost.idleUntil(() -> text(R.id.top_surah_title).equals("Al-Baqara")
                && image(R.id.play_toggle) == R.drawable.ic_baseline_pause_24, 5000));
        assertEquals("Al-Baqara", text(R.id.surat_title));

        // Pausing from the main toggle must also switch the top bar's toggle to the play icon.
        activity.findViewById(R.id.play_toggle).performClick();
        assertTrue(AppHost.idleUntil(() -> !player().getPlayWhenReady()
                && image(R.id.top_play_toggle) == R.drawable.ic_baseline_play_arrow_24, 5000));
    }

    @Test
    public void skipsMoveThePlayerAndTheText() {
        open(1, "Al-Faatiha");
        assertTrue(AppHost.idleUntil(() -> player().isPlaying(), 10000));
        activity.findViewById(R.id.top_skip_next).performClick();
        // 286 is surah 2's ayah count, so skip next moved both the text and the player.
        assertTrue(AppHost.idleUntil(() -> text(R.id.aya_num).equals("286 ayah"), 10000));
        assertEquals(1, player().getCurrentMediaItemIndex());

        // rew_toggle goes back one item, to Al-Faatiha with its 7 ayahs.
        activity.findViewById(R.id.rew_toggle).performClick();
        assertTrue(AppHost.idleUntil(() -> text(R.id.aya_num).equals("7 ayah"), 10000));
        assertEquals(0, player().getCurrentMediaItemIndex());
    }

    @Test
    public void choosingAReciterSavesItAndReplaysTheCurrentSurah() {
        open(2, "Al-Baqara");
        assertTrue(AppHost.idleUntil(() -> player().isPlaying(), 10000));
        activity.findViewById(R.id.top_art_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        // Runs the looper for 200 ms so the reciter change reaches the player and the screen.
        AppHost.idleUntil(() -> false, 200);

        assertEquals(2, activity.getSharedPreferences("app_settings", 0).getInt("app_reciter", 0));
        assertEquals(R.drawable.afasi, image(R.id.artwork));
        // The same surah is replayed: the index stays 1, and the item's URI now points at the new
        // reciter's file for surah 2.
        assertEquals(1, player().getCurrentMediaItemIndex());
        assertEquals("http://server8.mp3quran.net/afs/002.mp3",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void seekUpdatesSetTheTimeBarAndLabelsInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset would show in the labels if they were formatted in local
        // time instead of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            open(1, "Al-Faatiha");
            assertTrue(AppHost.idleUntil(() -> text(R.id.position).equals("00:01"), 10000));

            // Handed straight to the activity's registered receiver on the main thread, so no
            // update of the playing service's can come between it and the checks.
            BroadcastReceiver receiver = ReflectionHelpers.getField(activity, "mSeekbarBroadcastReceiver");
            // 65000 ms gives 00:01:05, and 3725000 ms is 1 h 2 min 5 s, giving 01:02:05.
            receiver.onReceive(activity, new Intent("seekUpdate").putExtra("seekPosition", 65000L)
                    .putExtra("seekDuration", 3725000L).putExtra("bufferedPosition", 70000L));
            assertEquals("00:01:05", text(R.id.position));
            assertEquals("01:02:05", text(R.id.duration));
            View timer = activity.findViewById(R.id.timer);
            // The timer view's private duration field takes the seekDuration value unchanged.
            assertEquals(3725000L, (long) ReflectionHelpers.getField(timer, "duration"));
        } finally {
            // Restores the default zone so later tests see the original one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bufferingShowsTheSpinner() {
        // Stopped before opening, so the player cannot fetch audio, shows the spinner and never
        // reaches the pause icon.
        server.stop();
        open(1, "Al-Faatiha");
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.buffring).getVisibility() == View.VISIBLE, 5000));
        assertEquals(R.drawable.ic_baseline_play_arrow_24, image(R.id.play_toggle));
    }
}
