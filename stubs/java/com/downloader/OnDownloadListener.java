// A small stand-in for the PRDownloader library, written for this app with only what it calls.
package com.downloader;

/**
 * Told on the main thread when a download completes or fails.
 */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
