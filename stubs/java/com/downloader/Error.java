// A small stand-in for the PRDownloader library, written for this app with only what it calls.
package com.downloader;

/**
 * Why a download failed: the exception it ended with, or none when the server answered with an
 * error status.
 */
public class Error {

    /**
     * This Error lacks the library's isServerError() and isConnectionError() flags.
     */
    private final Exception connectionException;

    Error(Exception connectionException) {
        this.connectionException = connectionException;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
