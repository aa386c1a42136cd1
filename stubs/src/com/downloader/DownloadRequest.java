// Stand-in for PRDownloader, which no registry here serves: a small working downloader.
// One download: start() fetches the URL with HttpURLConnection to dirPath/fileName on a worker
// thread (making the folder) and reports start, progress and the outcome on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Kept for the caller's chain: this downloader has no pause, so it is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    /** Kept for the caller's chain: this downloader has no cancel, so it is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids come from a process-wide counter, so every start gets a new id, unlike PRDownloader,
        // which derives the id from url, dirPath and fileName so the same download keeps the same
        // id.
        int id = NEXT_ID.getAndIncrement();
        if (startListener != null) {
            final OnStartOrResumeListener l = startListener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onStartOrResume();
                }
            });
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final Error error = download();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        }, "PRDownloader-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    /** Runs on the worker thread; null on success. */
    private Error download() {
        File dir = new File(dirPath);
        File out = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return new Error("cannot create " + dir);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Error("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            long lastReported = -1;
            byte[] buf = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    // At most about one report per percent (or per 64 KiB when the size is unknown).
                    long step = total > 0 ? Math.max(total / 100, 1) : 65536;
                    if (lastReported < 0 || done - lastReported >= step) {
                        lastReported = done;
                        postProgress(done, total);
                    }
                }
            } finally {
                os.close();
                in.close();
            }
            if (done != lastReported) {
                postProgress(done, total);
            }
            if (total > 0 && done != total) {
                // There is no resume here, unlike PRDownloader, which can pause a download and
                // resume it later: a short or failed transfer deletes the partial file, and a new
                // start fetches again from the first byte.
                out.delete();
                return new Error("incomplete: " + done + " of " + total + " bytes");
            }
            return null;
        } catch (Exception e) {
            out.delete();
            return new Error(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(long current, long total) {
        final OnProgressListener l = progressListener;
        if (l == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProgress(progress);
            }
        });
    }

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }
}
