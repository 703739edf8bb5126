/*
 * Three Robolectric shadows share static state. Session records the app session's callback and
 * queue and pushes its metadata to every controller. Controller records each controller when it is
 * built and answers getQueue from the recorded queue. Controls posts each transport command to the
 * main looper, where it reaches the recorded callback. Session still calls the real methods first
 * through the @Direct reflector, so the framework object keeps its own state.
 */
package com.zenvitor.async.digital.masbaha.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no media session service: a controller's transport controls reach no session and
 * a session's queue and metadata reach no controller. These shadows (named in robolectric.properties)
 * route them for the app's one session, as the system does.
 */
public final class SessionRouting {

    /**
     * One slot each: a second session's callback or queue replaces the first, so the routing
     * serves a single session.
     */
    private static MediaSession.Callback callback;
    private static List<MediaSession.QueueItem> queue;
    /**
     * Grows with every controller built and is never pruned; setMetadata notifies all of them.
     */
    private static final List<MediaController> controllers = new ArrayList<>();

    private SessionRouting() {
    }

    /**
     * Posting makes commands arrive later on the main thread rather than inside the caller. The
     * null check at run time drops commands sent before any session has set a callback.
     */
    private static void post(Runnable command) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                command.run();
            }
        });
    }

    /** Keeps the session's callback and queue and hands its metadata to the controllers. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            // Calls the real setCallback so the session still dispatches normally, then keeps the
            // callback for Controls.
            reflector(SessionReflector.class, real).setCallback(sessionCallback, handler);
            callback = sessionCallback;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> sessionQueue) {
            reflector(SessionReflector.class, real).setQueue(sessionQueue);
            // Keeps the list itself, so Controller.getQueue returns the very list the session was
            // given.
            queue = sessionQueue;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, real).setMetadata(metadata);
            // executeOnMetadataChanged runs each controller's registered callbacks with the new
            // metadata.
            for (MediaController controller : controllers) {
                ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
            }
        }
    }

    /** Keeps every controller, to receive the session's metadata, and answers the queue. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController real;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The shadow's own constructor runs first, so the controller is set up before it is
            // recorded.
            super.__constructor__(context, token);
            controllers.add(real);
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            // null until the session sets a queue.
            return queue;
        }
    }

    /** Sends the controls that the app uses to the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            // mediaId and extras are captured now and delivered when the main looper runs the
            // post.
            post(() -> callback.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void play() {
            post(() -> callback.onPlay());
        }

        @Implementation
        protected void pause() {
            post(() -> callback.onPause());
        }

        @Implementation
        protected void seekTo(long position) {
            post(() -> callback.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            post(() -> callback.onSkipToNext());
        }

        @Implementation
        protected void skipToPrevious() {
            post(() -> callback.onSkipToPrevious());
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }
}
