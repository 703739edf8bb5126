/*
 * Drives the download menu of QuranPlayActivity with the player service bound and the storage
 * permissions granted, checking what is written under the public Downloads "Al-Quran" folder.
 * Every test starts the server from AppHost and stops it afterwards. Opening the activity idles
 * 300 ms so the activity and player can settle before the menu is used. Results are read from the
 * latest toast, and a file already on disk is expected to be played by file URI instead of over
 * HTTP.
 */
package com.zenvitor.async.digital.masbaha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.android.exoplayer2.ExoPlayer;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.media.AudioPlayerService;
import com.zenvitor.async.digital.masbaha.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.StandInServer;

/** The download menu of QuranPlayActivity, with the storage permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Root of the downloads: each reciter has a subfolder, and files inside it are named by surah
     * number, for example "2.mp3" for surah 2.
     */
    private final File quran = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Al-Quran");
    private StandInServer server;
    private AudioPlayerService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIn();
        // get() yields the bound service instance itself, so its private player can be read by
        // reflection later.
        service = AppHost.bindPlayerService().get();
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any activity opens, so the permission step should not
        // hold the download back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private QuranPlayActivity open(int id) {
        Intent intent = new Intent(app, QuranPlayActivity.class).putExtra("id", id).putExtra("name", "");
        QuranPlayActivity activity = Robolectric.buildActivity(QuranPlayActivity.class, intent).setup().get();
        // The condition is never true, so idleUntil simply runs the looper for the full 300 ms.
        AppHost.idleUntil(() -> false, 300);
        return activity;
    }

    private void download(QuranPlayActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // If the menu click started DexterActivity, building it lets the permission flow run on so
        // the download can go on. A null here means nothing was started.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        if (dexter != null) {
            Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        }
    }

    @Test // the surah shown: the player has moved on from the one opened
    public void savesTheSurahInTheReciterFolderOnce() {
        // The reciter saved before opening decides which subfolder the file lands in.
        app.getSharedPreferences("app_settings", 0).edit().putInt("app_reciter", 3).apply();
        QuranPlayActivity activity = open(1);
        // "skipNext" with window 1 moves the player to the second item. The surah downloaded is
        // therefore 2, not the surah 1 the activity was opened with.
        app.sendBroadcast(new Intent("skipNext").putExtra("window", 1));
        AppHost.idleUntil(() -> false, 300);
        download(activity);
        assertTrue(AppHost.idleUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(7, quran.list().length);
        File saved = new File(quran, "Mahir Al-Muayqali/2.mp3");
        assertTrue(saved.length() > 0);

        // A second download of the same surah only shows the already-downloaded toast.
        download(activity);
        assertEquals("Surah is already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test // the audio server answers 503
    public void aFailedDownloadLeavesNoFile() throws Exception {
        QuranPlayActivity activity = open(1);
        // Port 0 lets the system pick a free loopback port. The handler answers every path with
        // 503 and no body, which is what the -1 length means.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
        download(activity);
        assertTrue(AppHost.idleUntil(() -> "Download Started".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the start toast, a further 1.5 s lets the failed request end before the folder is
        // checked.
        AppHost.idleUntil(() -> false, 1500);
        busy.stop(0);
        // list() on a folder that does not exist returns null, so this line also requires the
        // reciter folder to exist while holding no file.
        assertEquals(0, new File(quran, "Abdurrahmaan As-Sudays").list().length);
        assertFalse("Download Completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playbackTakesTheDownloadedFile() throws Exception {
        File folder = new File(quran, "Abdurrahmaan As-Sudays");
        folder.mkdirs();
        // 417 zero bytes are enough for the file to exist; its content is never played here.
        Files.write(new File(folder, "1.mp3").toPath(), new byte[417]);
        open(1);
        ExoPlayer player = ReflectionHelpers.getField(service, "player");
        // The playlist holds 114 items once built. Only the first, whose file exists locally, gets
        // a file URI, while the second still streams over HTTP.
        assertTrue(AppHost.idleUntil(() -> player.getMediaItemCount() == 114, 5000));
        assertEquals("file", player.getMediaItemAt(0).localConfiguration.uri.getScheme());
        assertEquals("http", player.getMediaItemAt(1).localConfiguration.uri.getScheme());
    }
}
