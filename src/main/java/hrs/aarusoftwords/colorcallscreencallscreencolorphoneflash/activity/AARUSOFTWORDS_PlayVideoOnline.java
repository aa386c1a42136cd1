/*
 * Streams a video from the "URL" intent extra in a scalable video view behind a blocking progress
 * dialog, and offers a button that downloads the same URL with PRDownloader into a folder named
 * after the app on external storage. The one dialog shows "Loading..." until playback is prepared
 * or fails, then "Downloading..." while a download runs. A finished download closes the activity;
 * a failed one shows a toast and keeps it open so the user can try again.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.AARUSOFTWORDS_ScalableVideoView;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

public class AARUSOFTWORDS_PlayVideoOnline extends AppCompatActivity {
    AARUSOFTWORDS_ScalableVideoView video_view;
    String url;
    ProgressDialog dialog;
    ImageView download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_play_video_online);
        url = getIntent().getStringExtra("URL");
        // The user cannot dismiss this dialog. It closes when the video is prepared or fails, or
        // when a download completes or fails.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        download = findViewById(R.id.download);
        video_view = findViewById(R.id.video_view);
        // Playback starts only in the prepared listener, so the dialog covers the whole buffering
        // time.
        video_view.setVideoURI(Uri.parse(url));
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                video_view.start();
                dialog.dismiss();
            }
        });
        // Returning false lets the view show its own "cannot play" message.
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                dialog.dismiss();
                return false;
            }
        });

        // The folder name comes from the app_name string. Each download file is named with the
        // current time in milliseconds plus ".mp4", so repeat downloads of one URL create separate
        // files.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start-or-resume listener turns the dialog back on for the download. The
                // pause, cancel and progress listeners do nothing, so the dialog only changes on
                // start, completion and error.
                PRDownloader.download(url, dirPath, System.currentTimeMillis() + ".mp4").build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                dialog.setMessage("Downloading...");
                                dialog.show();
                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                            }

                        }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dialog.dismiss();
                        Toast.makeText(AARUSOFTWORDS_PlayVideoOnline.this, "Download success.", Toast.LENGTH_SHORT).show();
                        // Closing the activity after a successful download also stops the streamed
                        // playback.
                        finish();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        dialog.dismiss();
                        Toast.makeText(AARUSOFTWORDS_PlayVideoOnline.this, "Download failed.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        Help.setSize(download, 500, 121, true);
    }
}
