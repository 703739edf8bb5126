// A small stand-in for the PRDownloader library, written for this app with only what it calls.
package com.downloader;

/**
 * Entry point: describes a download of one URL into a file.
 */
public final class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Works without the PRDownloader.initialize(Context) call that the library expects before any
     * download.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
