// Stand-in for PRDownloader, which no registry here serves: a small working downloader.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
