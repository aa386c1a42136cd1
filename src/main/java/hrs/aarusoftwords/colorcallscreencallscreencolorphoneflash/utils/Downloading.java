/*
 * Downloads a URL to a file, and optionally a second URL to a second file, on a background thread.
 * Callers set inputs and outputs with the chained setters and then call execute with a listener.
 * Progress is reported from the worker thread. Completion is posted to the looper of the thread
 * that called execute.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloading {
    private String input;
    private File output;
    private String contentInput;
    private File contentOutput;
    private DownloadingListener listener;
    private boolean failed;

    public static Downloading getInstance() {
        return new Downloading();
    }

    public Downloading() {
    }

    public Downloading input(String input) {
        this.input = input;
        return this;
    }

    public Downloading output(File output) {
        this.output = output;
        return this;
    }

    public Downloading contentInput(String contentInput) {
        this.contentInput = contentInput;
        return this;
    }

    public Downloading contentOutput(File contentOutput) {
        this.contentOutput = contentOutput;
        return this;
    }

    public void execute(DownloadingListener listener) {
        this.listener = listener;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Captured on the calling thread so that onComplete runs there, not on the worker.
        Handler handler = new Handler(Looper.myLooper());
        executorService.execute(() -> {
            doDownload(input, output);

            // The second download still runs when the first one has failed.
            if (contentInput != null && contentOutput != null)
                doDownload(contentInput, contentOutput);

            // onComplete is posted only when no download reported onFailed.
            handler.post(() -> {
                if (listener != null && !failed)
                    listener.onComplete(output, contentOutput);
            });

        });
        // shutdown lets the queued task finish and only stops the executor from taking new work.
        executorService.shutdown();
    }

    private void doDownload(String input, File output) {
        try {
            URL url = new URL(input);
            URLConnection connection = url.openConnection();
            connection.connect();

            FileOutputStream fos = new FileOutputStream(output);
            InputStream is = connection.getInputStream();

            // getContentLength gives -1 when the server sends no length, and then no progress is
            // reported.
            final int totalSize = connection.getContentLength();
            int downloadSize = 0;
            byte[] buffer = new byte[1024*4];
            int bufferLength;

            while ((bufferLength = is.read(buffer)) != -1) {
                downloadSize += bufferLength;
                if (totalSize > 0 && listener != null)
                    listener.onProgress((int) (downloadSize*100L/totalSize));
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            is.close();
        } catch (final IOException e) {
            // Marks the whole run as failed and removes the partial file, so onComplete is
            // skipped.
            failed = true;
            output.delete();
            if (listener != null)
                listener.onFailed(e);
        }
    }

    public interface DownloadingListener {
        void onComplete(File outFile, File contentOutFile);
        void onProgress(int progress);
        void onFailed(Exception e);
    }
}
