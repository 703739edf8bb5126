// A small stand-in for the PRDownloader library, written for this app with only what it calls.
package com.downloader;

/**
 * Holds the URL and target of a download until build() makes the request.
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * This builder has none of the library's setters for priority, timeouts or headers.
     */
    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
