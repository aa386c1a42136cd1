/*
 * Exercises the main tabs' online pages against local HTTP servers. setUp starts VideoServer on a
 * free port serving stubs/server/media and points the server_url preference at it, and some tests
 * swap in a listServer whose answers they control. Helpers click a tab, poll until its
 * RecyclerView has rows, and wait for the activity a download button starts. The preview intent's
 * uri_path and content_path extras then lead into WallpaperActivity, AbstractActivity, the live
 * wallpaper service and an outgoing-call screen. tearDown stops the server and clears the app's
 * static CallManager call, in-call service and showAds_download, so one test cannot affect the
 * next.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.telecom.Call;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.AbstractActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.WallpaperActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.OnlineFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk.AbstractFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.LiveWallpaperService;
import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class OnlinePagesTest {
    /**
     * The path is relative to the directory the tests run from. The byte comparisons below read
     * their expected files from here.
     */
    static final File MEDIA = new File("stubs/server/media");
    HttpServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, and the chosen port is read back from the
        // server's address.
        server = VideoServer.start(0, MEDIA);
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        // This is the default list endpoint; tests that use listServer overwrite server_url with
        // that server's root.
        prefs.edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/getmagicalvideostatus.php").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // CallManager holds its call and in-call service statically, so they are cleared to keep
        // one test's call from reaching the next.
        CallManager.Companion.setCall(null);
        CallManager.Companion.setInCallService(null);
        // A static field, reset to 0 so every test starts from the same value.
        StartTabsActivity.showAds_download = 0;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        boolean ok = false;
        // Tests the condition before each pause, up to 200 times. Each round advances the main
        // looper by 50 ms of simulated time and sleeps 50 ms of real time so network and download
        // threads can progress. That gives about ten seconds of real time before the assertion
        // fails.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    /** Opens a page of the main tabs, waits for its grid and clicks the download button of the first row. */
    static Intent downloadFirstRow(int tabButton, Class<?> page, int gridId) throws Exception {
        StartTabsActivity tabs = Robolectric.buildActivity(StartTabsActivity.class).setup().get();
        RecyclerView grid = openGrid(tabs, tabButton, page, gridId);
        // Drops the starts queued while the tabs opened, so only the activity the click starts is
        // returned.
        shadowOf(tabs).clearNextStartedActivities();
        grid.getChildAt(0).findViewById(R.id.dwIV).performClick();
        return nextStarted(tabs);
    }

    static Intent nextStarted(Activity tabs) throws Exception {
        Intent[] next = new Intent[1];
        // A started intent is consumed when polled, so the one-slot array keeps the intent the
        // lambda found and passes it out.
        waitFor(() -> (next[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        return next[0];
    }

    static RecyclerView openGrid(StartTabsActivity tabs, int tabButton, Class<?> page, int gridId) throws Exception {
        tabs.findViewById(tabButton).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // Checks every attached fragment of the given page type. A grid counts only once
                // it has at least one child laid out.
                View v = page.isInstance(f) && f.getView() != null ? f.getView().findViewById(gridId) : null;
                // If several fragments qualify, the last one checked wins.
                if (v != null && ((RecyclerView) v).getChildCount() > 0) grid[0] = (RecyclerView) v;
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    /** A list server (HOST in posts names it): answers every POST with the posts and every GET with a few bytes; held until released. */
    static HttpServer listServer(String posts, CountDownLatch release) throws Exception {
        HttpServer list = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        list.createContext("/", ex -> {
            // Every request blocks on the latch. A latch of 1 holds all answers until the test
            // counts it down, and a latch of 0 answers at once.
            try { release.await(); } catch (InterruptedException e) { throw new java.io.IOException(e); }
            // A POST gets the JSON list with HOST replaced by this server's own address and port,
            // so the file_name links point back here. Any other request, such as a download, gets
            // the five bytes "video".
            byte[] body = (ex.getRequestMethod().equals("POST") ? "{\"data\":{\"posts\":[" + posts.replace("HOST", "127.0.0.1:" + list.getAddress().getPort()) + "]}}" : "video").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool lets blocked requests wait in parallel instead of queueing behind one
        // thread.
        list.setExecutor(Executors.newCachedThreadPool());
        list.start();
        return list;
    }

    @Test
    public void wallpaperDownloadOpensItsOwnVideoAndLeavesItsReusedRowAlone() throws Exception {
        StringBuilder posts = new StringBuilder();
        // Builds thirty posts, v0.mp4 to v29.mp4, so the first row can be scrolled off and its
        // holder reused.
        for (int i = 0; i < 30; i++) posts.append(i > 0 ? "," : "").append("{\"file_name\":\"http://HOST/v").append(i).append(".mp4\"}");
        HttpServer list = listServer(posts.toString(), new CountDownLatch(0));
        try {
            String url = "http://127.0.0.1:" + list.getAddress().getPort();
            prefs.edit().putString("server_url", url).commit();
            StartTabsActivity tabs = Robolectric.buildActivity(StartTabsActivity.class).setup().get();
            RecyclerView grid = openGrid(tabs, R.id.ivWallpaper, OnlineFragment.class, R.id.onlineRecycler);
            RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
            shadowOf(tabs).clearNextStartedActivities();
            first.itemView.findViewById(R.id.dwIV).performClick();
            // The row is scrolled away while the download runs, and its holder is reused for another video.
            for (int i = 0; i < 40 && first.getBindingAdapterPosition() <= 0; i++) grid.scrollBy(0, 100);
            // The loop above scrolls 100 pixels at a time, at most 40 times, until the holder that
            // showed row 0 is bound to a later position.
            assertTrue(first.getBindingAdapterPosition() > 0);
            // The started preview still names v0.mp4, the clicked row's file, and not the video
            // the holder now shows.
            assertTrue(nextStarted(tabs).getStringExtra("uri_path").endsWith("/DCIM/ColorCallScreenTheme/v0.mp4"));
            // The finished download does not mark the reused holder: its download button stays
            // visible and its edit button stays hidden.
            assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.dwIV).getVisibility());
            assertEquals(View.GONE, first.itemView.findViewById(R.id.edit).getVisibility());
        } finally {
            list.stop(0);
        }
    }

    @Test
    public void rotatingWhileTheListsLoadClosesTheirDialogsWithoutCrashing() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer list = listServer("", release);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, so a crash in a late callback fails the assertion
        // below instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            prefs.edit().putString("server_url", "http://127.0.0.1:" + list.getAddress().getPort()).commit();
            ActivityController<StartTabsActivity> tabs = Robolectric.buildActivity(StartTabsActivity.class).setup();
            tabs.get().findViewById(R.id.ivWallpaper).performClick();
            // The list server holds every request, so the loading dialogs stay up.
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> loading = new ArrayList<>(ShadowDialog.getShownDialogs());
            // Exactly two loading dialogs are showing while the held requests wait.
            assertEquals(2, loading.size());
            // Recreating the activity must leave none of those dialogs showing.
            tabs.recreate();
            for (Dialog d : loading) assertFalse(d.isShowing());
            // Releases the held answers only after the old pages have been torn down.
            release.countDown();
            // The old pages' requests end first; then the new Live Wallpaper page gets its grid.
            waitFor(() -> tabs.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof OnlineFragment && ((OnlineFragment) f).adapter != null));
            // Comparing with an empty list puts any recorded crash into the failure message.
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the handler and counts down again, which does nothing if the latch is
            // already zero. A failed assertion therefore never leaves server threads blocked.
            Thread.setDefaultUncaughtExceptionHandler(before);
            release.countDown();
            list.stop(0);
        }
    }

    @Test
    public void abstractPreviewsTakeTheTappedThemesOwnFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/ColorCallScreenTheme");
        // Creating abstract_green.mp4 in advance makes the green theme count as already
        // downloaded. mkdirs returns false if the directory already exists, so this expects fresh
        // external storage.
        assertTrue(dir.mkdirs() && new File(dir, "abstract_green.mp4").createNewFile());
        StartTabsActivity tabs = Robolectric.buildActivity(StartTabsActivity.class).setup().get();
        RecyclerView grid = openGrid(tabs, R.id.ivAbstract, AbstractFragment.class, R.id.rvAbstract);
        // The abstract grid must show exactly two rows.
        waitFor(() -> grid.getChildCount() == 2);
        // The grid's order is not fixed. The row whose edit button is visible is the downloaded
        // green one, so green is 0 or 1 and the other row is 1 - green.
        int green = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).getVisibility() == View.VISIBLE ? 0 : 1;
        RecyclerView.ViewHolder greenRow = grid.findViewHolderForAdapterPosition(green);
        shadowOf(tabs).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(1 - green).itemView.findViewById(R.id.dwIV).performClick();
        // The downloaded theme's row is bound again (a scroll) while the download runs.
        grid.getAdapter().bindViewHolder(greenRow, green);
        // Although the green row was rebound while the download ran, the preview names purple's
        // theme and companion files.
        Intent preview = nextStarted(tabs);
        assertTrue(preview.getStringExtra("uri_path").endsWith("/ColorCallScreenTheme/abstract_purple.mp4"));
        assertTrue(preview.getStringExtra("content_path").endsWith("/ColorCallScreenTheme/CallContent/abstract_purple.mp4"));
        greenRow.itemView.findViewById(R.id.edit).performClick();
        // Edit on an already downloaded row starts its preview right away, so the intent is read
        // without waiting. It must carry the green row's own companion file.
        assertEquals(new File(dir, "CallContent/abstract_green.mp4").getPath(), shadowOf(tabs).getNextStartedActivity().getStringExtra("content_path"));
    }

    @Test
    public void liveWallpaperPageAppliesDownloadedVideoThroughAppsService() throws Exception {
        // Downloads the first Live Wallpaper row from VideoServer.
        Intent preview = downloadFirstRow(R.id.ivWallpaper, OnlineFragment.class, R.id.onlineRecycler);
        assertEquals(WallpaperActivity.class.getName(), preview.getComponent().getClassName());
        String video = preview.getStringExtra("uri_path");
        // The name comes from the path because the test does not fix which video comes first.
        String name = new File(video).getName();
        assertTrue(video.endsWith("/DCIM/ColorCallScreenTheme/" + name));
        // The saved file must match the server's colorcallscreen copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "colorcallscreen/" + name).toPath()), Files.readAllBytes(new File(video).toPath()));

        Activity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, preview).setup().get();
        wallpaper.findViewById(R.id.apply).performClick();
        // Apply saves the video to live_wallpaper before the system's answer arrives. The cancel
        // test below shows the earlier value coming back.
        assertEquals(video, prefs.getString("live_wallpaper", null));
        Intent change = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        ComponentName component = change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The component is the app's own declared wallpaper service.
        ServiceInfo info = wallpaper.getPackageManager().getServiceInfo(component, 0);
        // Looking up the component proves it resolves to this package's LiveWallpaperService,
        // protected by BIND_WALLPAPER.
        assertEquals(LiveWallpaperService.class.getName(), info.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
        shadowOf(wallpaper).receiveResult(change, Activity.RESULT_OK, null);
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(video, prefs.getString("live_wallpaper", null));

        // The system then runs the service: its engine plays live_wallpaper once its surface exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo());
        // The engine does not expose its player, so the create listener captures whichever
        // MediaPlayer it makes.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        // Playback is set up from onSurfaceCreated, with the data source set to the saved path.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(DataSource.toDataSource(video), shadowOf(player[0]).getDataSource());
        // Idling lets preparation finish on the main looper, after which the player is running.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void wallpaperEngineWithoutChosenVideoDoesNotCrash() {
        // No live_wallpaper saved: the empty path cannot be opened, as on a device.
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new FileNotFoundException());
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // There are no asserts: creating and then destroying the surface with an unplayable source
        // passes only if nothing throws.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
    }

    @Test
    public void cancelledWallpaperChangeRestoresPreviousVideo() {
        // Stores an earlier choice so the restore can be checked.
        prefs.edit().putString("live_wallpaper", "/old.mp4").commit();
        Activity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, new Intent().putExtra("uri_path", "/new.mp4")).setup().get();
        wallpaper.findViewById(R.id.apply).performClick();
        assertEquals("/new.mp4", prefs.getString("live_wallpaper", null));
        // The change intent started by Apply is answered with a cancel.
        shadowOf(wallpaper).receiveResult(shadowOf(wallpaper).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("/old.mp4", prefs.getString("live_wallpaper", null));
    }

    @Test
    public void abstractThemeAndCompanionDownloadedThenDoneShownOnOutgoingCall() throws Exception {
        Intent preview = downloadFirstRow(R.id.ivAbstract, AbstractFragment.class, R.id.rvAbstract);
        assertEquals(AbstractActivity.class.getName(), preview.getComponent().getClassName());
        // The server lists abstract/ sorted; the grid shuffles it, so take the name from the path.
        String theme = preview.getStringExtra("uri_path");
        String content = preview.getStringExtra("content_path");
        String name = new File(theme).getName();
        // The theme goes to ColorCallScreenTheme and its companion to the CallContent folder
        // beneath it, both under the same file name.
        assertTrue(theme.endsWith("/DCIM/ColorCallScreenTheme/" + name));
        assertTrue(content.endsWith("/DCIM/ColorCallScreenTheme/CallContent/" + name));
        // Both files are written, each with its own server file (the companion from Vendor_Content).
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "abstract/" + name).toPath()), Files.readAllBytes(new File(theme).toPath()));
        // The companion's bytes come from the server's Vendor_Content folder, not from the theme
        // file.
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "abstract/Vendor_Content/" + name).toPath()), Files.readAllBytes(new File(content).toPath()));

        Activity abstractActivity = Robolectric.buildActivity(AbstractActivity.class, preview).setup().get();
        // Done saves both paths to preferences, where the call screen reads them later.
        abstractActivity.findViewById(R.id.done).performClick();
        assertEquals(theme, prefs.getString("abstract_uri_path", null));
        assertEquals(content, prefs.getString("abstract_content_uri_path", null));

        // An outgoing call opens CallActivity2, which shows the saved theme image.
        TelecomHarness<CallServiceForPieOrHigher> telecom = new TelecomHarness<>(CallServiceForPieOrHigher.class);
        // A dialing call makes the service start the call screen. The intent is read from the
        // service's shadow, not the application's.
        telecom.addCall("out-1", Call.STATE_DIALING, "5551234");
        Intent callScreen = shadowOf(telecom.service).getNextStartedActivity();
        Activity call = Robolectric.buildActivity(CallActivity2.class, callScreen).setup().get();
        ImageView image = call.findViewById(R.id.ivAbstract);
        // The theme image is visible on the outgoing call.
        assertEquals(View.VISIBLE, image.getVisibility());
        // ImageView keeps the Uri it was given: the path Done saved.
        assertEquals(theme, ReflectionHelpers.getField(image, "mUri").toString());
    }
}
