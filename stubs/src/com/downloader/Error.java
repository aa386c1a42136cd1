// Stand-in for PRDownloader, which no registry here serves: a small working downloader.
// Why a download failed (toString gives the reason).
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
