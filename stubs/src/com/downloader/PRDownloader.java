// Stand-in for PRDownloader, which no registry here serves: a small working downloader.
// PRDownloader.download(url, dirPath, fileName).build() gives a DownloadRequest.
package com.downloader;

public class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
