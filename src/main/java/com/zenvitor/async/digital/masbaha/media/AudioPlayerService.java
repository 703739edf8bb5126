/*
 * Hosts an ExoPlayer behind a MediaSessionCompat. The MediaSessionConnector turns session commands
 * into player calls, the Preparer loads the full playlist for a play-from-media-id request, and a
 * TimelineQueueNavigator publishes the queue and handles skips. While the player is playing, a
 * main-thread Runnable broadcasts position, duration and buffered position once a second. Every
 * change of surah, from a skip or from one item ending, is broadcast with the new index, so
 * receivers can follow playback without a controller. The browse tree is empty; clients connect
 * only to reach the session.
 */
package com.zenvitor.async.digital.masbaha.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.zenvitor.async.digital.masbaha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays the 114 surahs of the saved reciter through an ExoPlayer that a MediaSessionConnector joins
 * to the session QuranPlayActivity controls. It reports progress with "seekUpdate" broadcasts and
 * every change of surah with "skipNext" / "skipPrevious" broadcasts carrying the zero-based "window".
 */
public class AudioPlayerService extends MediaBrowserServiceCompat {

    private static final long SEEK_UPDATE_INTERVAL_MS = 1000;

    private ExoPlayer player;
    private MediaSessionCompat mediaSession;
    /**
     * Uses the main looper, so seekUpdate runs on the thread that created the player and may read
     * it directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable seekUpdate = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("seekUpdate");
            // While no duration is known, ExoPlayer's getDuration returns C.TIME_UNSET, and that
            // value is sent as is.
            intent.putExtra("seekPosition", player.getCurrentPosition());
            intent.putExtra("seekDuration", player.getDuration());
            intent.putExtra("bufferedPosition", player.getBufferedPosition());
            sendBroadcast(intent);
            // Reposts itself, so a single post starts a loop that only removeCallbacks ends.
            handler.postDelayed(this, SEEK_UPDATE_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Removing first keeps only one loop running even if the callback fires true
                // twice. Posting rather than calling run sends the first update on the next looper
                // turn.
                handler.removeCallbacks(seekUpdate);
                if (isPlaying) {
                    handler.post(seekUpdate);
                }
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                // One surah ran on into the next. Skips are reported by the queue navigator.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    sendSkip("skipNext");
                }
            }
        });

        mediaSession = new MediaSessionCompat(this, "AudioPlayerService");
        // The token lets MediaBrowserCompat clients connect and build controllers for this
        // session.
        setSessionToken(mediaSession.getSessionToken());
        MediaSessionConnector connector = new MediaSessionConnector(mediaSession);
        connector.setPlaybackPreparer(new Preparer());
        connector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @NonNull
            @Override
            public MediaDescriptionCompat getMediaDescription(@NonNull Player player, int windowIndex) {
                return new MediaDescriptionCompat.Builder()
                        .setMediaId(String.valueOf(windowIndex))
                        .setTitle(player.getMediaItemAt(windowIndex).mediaMetadata.title)
                        .build();
            }

            @Override
            public void onSkipToNext(@NonNull Player player) {
                // super performs the skip first, so the broadcast after it carries the new current
                // index.
                super.onSkipToNext(player);
                sendSkip("skipNext");
            }

            @Override
            public void onSkipToPrevious(@NonNull Player player) {
                super.onSkipToPrevious(player);
                sendSkip("skipPrevious");
            }
        });
        connector.setPlayer(player);
        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the player is released, since seekUpdate reads the player.
        handler.removeCallbacks(seekUpdate);
        mediaSession.release();
        player.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the root and so can connect; the root has no children.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Nothing is browsable; playback starts only through playFromMediaId.
        result.sendResult(new ArrayList<>());
    }

    private void sendSkip(String action) {
        Intent intent = new Intent(action);
        // The zero-based index of the item now current, which matches its media ID.
        intent.putExtra("window", player.getCurrentMediaItemIndex());
        sendBroadcast(intent);
    }

    /**
     * The 114 surahs for the reciter saved in "app_settings" / "app_reciter": the downloaded file
     * Download/Al-Quran/reciter folder/n.mp3 when there is one, else the reciter's stream.
     */
    private List<MediaItem> getPlaylist() {
        // Reciter 0 is used when nothing has been saved.
        int reciter = getSharedPreferences("app_settings", MODE_PRIVATE).getInt("app_reciter", 0);
        String url = getResources().getStringArray(R.array.reciter_urls)[reciter];
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Al-Quran/" + getResources().getStringArray(R.array.reciter_folders)[reciter]);
        String[] names = getResources().getStringArray(R.array.surah_names);
        List<MediaItem> items = new ArrayList<>();
        // One item per surah name, so the playlist length follows surah_names.
        for (int i = 0; i < names.length; i++) {
            // Local files are not padded while stream names are padded to three digits. Surah 2
            // looks for 2.mp3 in the folder and otherwise streams url + "002.mp3".
            File file = new File(folder, (i + 1) + ".mp3");
            // Checked per item each time the playlist is built, so a surah downloaded later is
            // picked up on the next play request.
            Uri uri = file.exists()
                    ? Uri.fromFile(file)
                    : Uri.parse(url + String.format(Locale.US, "%03d.mp3", i + 1));
            items.add(new MediaItem.Builder()
                    .setMediaId(String.valueOf(i))
                    .setUri(uri)
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(names[i]).build())
                    .build());
        }
        return items;
    }

    /**
     * playFromMediaId(i) loads the playlist anew, so a reciter change takes effect, and plays item i.
     */
    private class Preparer implements MediaSessionConnector.PlaybackPreparer {
        @Override
        public long getSupportedPrepareActions() {
            // Only the media-ID actions are advertised; the other prepare callbacks do nothing.
            return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        }

        @Override
        public void onPrepareFromMediaId(@NonNull String mediaId, boolean playWhenReady, @Nullable Bundle extras) {
            // mediaId must be a decimal index; anything else throws NumberFormatException.
            // Position 0 starts the chosen surah from its start: "1" plays the second surah.
            player.setMediaItems(getPlaylist(), Integer.parseInt(mediaId), 0);
            player.prepare();
            // With playWhenReady false the item loads but waits for a play command.
            player.setPlayWhenReady(playWhenReady);
        }

        @Override
        public void onPrepare(boolean playWhenReady) {
        }

        @Override
        public void onPrepareFromSearch(@NonNull String query, boolean playWhenReady, @Nullable Bundle extras) {
        }

        @Override
        public void onPrepareFromUri(@NonNull Uri uri, boolean playWhenReady, @Nullable Bundle extras) {
        }

        @Override
        public boolean onCommand(@NonNull Player player, @NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
            // Returning false leaves every custom command unhandled.
            return false;
        }
    }
}
