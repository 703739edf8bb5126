/*
 * Sets up, under Robolectric, what the app expects from the system. The calls must run in order:
 * startStandIn before the screen so requests reach StandInServer, and bindPlayerService before the
 * activity so its browser connection finds the service. idleUntil runs afterwards, so queued
 * main-thread work and network answers arrive.
 */
package com.zenvitor.async.digital.masbaha.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.media.MediaBrowserServiceCompat;

import com.zenvitor.async.digital.masbaha.media.AudioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Does under Robolectric what the system does for the app: starts the stand-in server and points
 * the JVM's http proxy at it, binds AudioPlayerService for MediaBrowserCompat, and runs the main
 * looper while the network answers.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in of the Quran API and the audio folders; plain-http requests go there. */
    public static StandInServer startStandIn() throws IOException {
        StandInServer server = StandInServer.start();
        // Only plain-http connections use http.proxyHost; https requests ignore it and are not
        // redirected.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Creates AudioPlayerService and hands its binder to whoever binds it, as the system would. */
    public static ServiceController<AudioPlayerService> bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, AudioPlayerService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // create runs onCreate, so the session and player exist before onBind hands out the
        // binder.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        // Registers the binder so a later bindService with this intent connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        return service;
    }

    /** Runs the main looper until done is true or the timeout passes; returns done. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline is wall-clock time, not looper time, so answers produced on other threads
        // have real time to arrive.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advances the paused looper's clock by 10 ms and runs every task due by then,
            // including delayed posts such as the player's one-second updates.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
