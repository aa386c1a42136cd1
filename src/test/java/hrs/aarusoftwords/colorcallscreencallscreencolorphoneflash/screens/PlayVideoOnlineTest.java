/*
 * Opens AARUSOFTWORDS_PlayVideoOnline on a URL served by the local VideoServer, then checks
 * streaming, the download path and the failure paths. Robolectric plays no media, so the tests
 * fire the VideoView's prepared and error listeners by hand. Downloads run on a worker thread and
 * report back through main-looper posts, so each test sleeps and idles the looper until the
 * outcome shows, giving up after 10 s. A successful download must end the activity and leave a
 * byte-for-byte copy in the app's external-storage folder.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.AARUSOFTWORDS_ScalableVideoView;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PlayVideoOnline;
import videoserver.VideoServer;

/** AARUSOFTWORDS_PlayVideoOnline streams the URL and saves it through PRDownloader. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoOnlineTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void streamsAndDownloadsIntoAppFolder() throws Exception {
        // Relative path, resolved from the directory the tests run in.
        File media = new File("stubs/server/media");
        // Port 0 lets the OS pick a free port, read back through getAddress.
        server = VideoServer.start(0, media);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/colorcallscreen/color_red.mp4";
        AARUSOFTWORDS_PlayVideoOnline activity = Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoOnline.class,
                new Intent(ApplicationProvider.getApplicationContext(), AARUSOFTWORDS_PlayVideoOnline.class).putExtra("URL", url)).setup().get();
        AARUSOFTWORDS_ScalableVideoView video = activity.findViewById(R.id.video_view);
        // The activity gives the URL to the video view without changing it.
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The prepared callback is what starts playback, so START shows the activity began playing
        // once the stream was ready.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        activity.findViewById(R.id.download).performClick();
        // Success is signalled by the activity finishing, after the worker thread's completion
        // post is delivered by idling.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("Download success.", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Color Call Screen").listFiles();
        assertEquals(1, saved.length);
        // The test only requires thirteen digits followed by .mp4, not any particular value.
        assertTrue(saved[0].getName().matches("\\d{13}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(new File(media, "colorcallscreen/color_red.mp4").toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void playAndDownloadFailuresCloseTheLoadingDialog() throws Exception {
        server = VideoServer.start(0, new File("stubs/server/media"));
        // This file is absent, so the server answers 404 both to the stream and to the download.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/colorcallscreen/missing.mp4";
        AARUSOFTWORDS_PlayVideoOnline activity = Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoOnline.class,
                new Intent(ApplicationProvider.getApplicationContext(), AARUSOFTWORDS_PlayVideoOnline.class).putExtra("URL", url)).setup().get();
        // The loading dialog is shown during setup, so the latest dialog is taken right after it.
        Dialog loading = ShadowDialog.getLatestDialog();
        AARUSOFTWORDS_ScalableVideoView video = activity.findViewById(R.id.video_view);
        // A playback error must dismiss the loading dialog.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(loading.isShowing());

        activity.findViewById(R.id.download).performClick();
        // Here nothing finishes the activity, so the loop waits for the failure toast instead.
        for (int i = 0; i < 200 && !"Download failed.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        // On failure the activity stays open, unlike on success.
        assertFalse(activity.isFinishing());
    }
}
