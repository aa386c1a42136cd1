/*
 * Drives StartTabsActivity under Robolectric against a local HTTP server and checks its two grids.
 * The server URL is written to the default preference server_url before the activity is built.
 * Bundled rows must start the video player with an android.resource URI. Online rows come from the
 * server's posts: a row offers download when its video is absent from DCIM/ColorCallScreenTheme,
 * and edit when it is present. Server replies arrive on the server's own threads, so checks that
 * depend on them go through await. Every test assigns server, and tearDown stops it and resets the
 * static StartTabsActivity.showAds_download.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ColorScreenFragmentTest {
    /**
     * Set by every test, because tearDown stops it unconditionally.
     */
    private HttpServer server;
    /**
     * The activity from the latest openPage call; nextStarted reads started intents from it and
     * the grids are looked up in it.
     */
    private StartTabsActivity tabs;

    @After
    public void tearDown() {
        server.stop(0);
        // The field is static, so it is put back to 0 after each test and no count carries into
        // the next one.
        StartTabsActivity.showAds_download = 0;
    }

    /**
     * Polls done until it is true. Each round advances the main looper's clock by 50 ms and sleeps
     * 50 ms of real time so server threads can answer. The assertion fails on the 201st check,
     * after 200 rounds or about 10 seconds of real sleep.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Opens the tabs as the app does, with the fragments reading the server at url; returns the online grid once loaded. */
    private RecyclerView openPage(String url) throws InterruptedException {
        // commit writes synchronously, so the fragments created on the next line already read this
        // URL.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("server_url", url).commit();
        tabs = Robolectric.buildActivity(StartTabsActivity.class).setup().get();
        // Ready once the first fragment, tagged f0, is attached and the most recent dialog has
        // been dismissed.
        await(() -> tabs.getSupportFragmentManager().findFragmentByTag("f0") != null
                && !ShadowDialog.getLatestDialog().isShowing());
        while (shadowOf(tabs).getNextStartedActivity() != null) ;
        return tabs.findViewById(R.id.onlineRecycler);
    }

    /**
     * Pops the next queued start from the tabs activity, or returns null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void callerScreenPageOpensBundledAndDownloadedThemes() throws Exception {
        // The download below is compared byte for byte with colorcallscreen/color_blue.mp4 under
        // this folder.
        File media = new File("stubs/server/media");
        server = videoserver.VideoServer.start(0, media);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/ColorCallScreenTheme");
        File red = new File(dir, "color_red.mp4"), blue = new File(dir, "color_blue.mp4");
        // Only the red video exists locally before the page opens. One online row should therefore
        // show edit, and the blue one should show download.
        assertTrue(dir.mkdirs() && red.createNewFile());
        RecyclerView online = openPage("http://127.0.0.1:" + server.getAddress().getPort() + "/getmagicalvideostatus.php");

        RecyclerView bundled = tabs.findViewById(R.id.staticRecycler);
        // Expected last segments of the resource URIs opened by bundled rows 0 and 1, compared as
        // strings.
        String[] raw = {"2131820544", "2131820545"};
        for (int i = 0; i < 2; i++) {
            bundled.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent open = nextStarted();
            assertEquals(AARUSOFTWORDS_VideoPlayer.class.getName(), open.getComponent().getClassName());
            assertEquals("android.resource://" + tabs.getPackageName() + "/" + raw[i], open.getStringExtra("uri_path"));
        }

        // Two online rows are expected, one for red and one for blue.
        assertEquals(2, online.getAdapter().getItemCount());
        await(() -> online.findViewHolderForAdapterPosition(1) != null);
        View a = online.findViewHolderForAdapterPosition(0).itemView, b = online.findViewHolderForAdapterPosition(1).itemView;
        // The test does not fix row order, so the row showing download is taken as the blue one.
        // The other row is treated as the already saved red one.
        View row = a.findViewById(R.id.dwIV).getVisibility() == View.VISIBLE ? a : b, had = row == a ? b : a;
        View download = row.findViewById(R.id.dwIV), edit = row.findViewById(R.id.edit);
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.GONE, had.findViewById(R.id.dwIV).getVisibility());
        assertEquals(View.VISIBLE, had.findViewById(R.id.edit).getVisibility());
        // The thumbnail is set asynchronously, hence the wait before the download click.
        await(() -> ((ImageView) row.findViewById(R.id.ivVideoThumb1)).getDrawable() != null);

        download.performClick();
        // A one-element array, because the lambda can capture only effectively final locals; it
        // carries the popped intent out of await.
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = nextStarted()) != null);
        assertEquals(AARUSOFTWORDS_VideoPlayer.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(blue.getPath(), opened[0].getStringExtra("uri_path"));
        // The saved file must equal the served one exactly, so a truncated or partial write fails
        // here.
        assertArrayEquals(Files.readAllBytes(new File(media, "colorcallscreen/color_blue.mp4").toPath()),
                Files.readAllBytes(blue.toPath()));
        // Reads the private progress field by reflection; 100 means the progress bar reached the
        // end.
        assertEquals(100, (int) ReflectionHelpers.getField(row.findViewById(R.id.circularProgress), "progress"));
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Edit on the saved row opens its local file. Once that file is deleted, the same click
        // starts nothing and shows a toast instead.
        had.findViewById(R.id.edit).performClick();
        assertEquals(red.getPath(), nextStarted().getStringExtra("uri_path"));
        assertTrue(red.delete());
        had.findViewById(R.id.edit).performClick();
        assertNull(nextStarted());
        assertEquals("not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridKeepsOnlyMp4PostsAndStaysEmptyOnErrorReply() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body: three posts, two of which end in .mp4. Only /ok gets
        // status 200; anything else gets 500.
        server.createContext("/", ex -> {
            byte[] body = ("{\"data\":{\"posts\":[{\"file_name\":\"x/a.mp4\"},{\"file_name\":\"x/b.gif\"},"
                    + "{\"file_name\":\"x/c.mp4\"}]}}").getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The .gif post is dropped, leaving 2 rows. With status 500 the grid stays empty even
        // though the body is identical. The second openPage builds a new activity and replaces
        // tabs.
        assertEquals(2, openPage(base + "/ok").getAdapter().getItemCount());
        assertEquals(0, openPage(base + "/bad").getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadSaysSoAndOffersTheDownloadAgain() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // create already binds the port, so base is known before start and can be baked into the
        // post's absolute file URL.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            byte[] body = ("{\"data\":{\"posts\":[{\"file_name\":\"" + base + "/gone.mp4\"}]}}").getBytes();
            // POST gets 200 and every other method gets 404. The grid only fills when the list is
            // requested by POST, while fetching gone.mp4 by another method fails.
            ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        RecyclerView online = openPage(base + "/list");
        await(() -> online.findViewHolderForAdapterPosition(0) != null);
        View row = online.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.dwIV).performClick();
        // The failure is reported by toast, so the wait polls until that text appears.
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // The row keeps its download icon and shows no edit, so the download can be started again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.dwIV).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
        assertEquals(0, StartTabsActivity.showAds_download);
        // No file is left behind in the download folder after the failure.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/ColorCallScreenTheme/gone.mp4").exists());
    }
}
