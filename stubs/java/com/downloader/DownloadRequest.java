// A small stand-in for the PRDownloader library, written for this app with only what it calls.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one URL into dirPath/fileName on a background thread and reports the outcome on the
 * main thread.
 */
public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Starts the download and returns its id. The file is written to a temporary file in dirPath
     * and renamed to fileName once complete; on failure the temporary file is deleted.
     */
    public int start(OnDownloadListener listener) {
        // Ids here come from a counter, so two starts of the same URL and target get different
        // ids; the library derives the id from url, dirPath and fileName, so the same target
        // always gets the same id.
        int id = NEXT_ID.getAndIncrement();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each start gets its own new thread, with no queue, priority, pause, resume or cancel,
        // all of which the library offers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = null;
                try {
                    // The name starts with a dot so it is hidden and never taken for a finished
                    // file by a lookup on the name before the first dot.
                    temp = File.createTempFile("." + fileName + ".", ".part", new File(dirPath));
                    fetch(temp);
                    File target = new File(dirPath, fileName);
                    if (!temp.renameTo(target)) {
                        throw new IOException("Could not rename " + temp + " to " + target);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (Exception e) {
                    if (temp != null) {
                        temp.delete();
                    }
                    // As in the library, a server's error answer is no connection error and
                    // carries no connection exception.
                    Error error = new Error(e instanceof ServerError ? null : e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void fetch(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ServerError();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static class ServerError extends IOException {
    }
}
