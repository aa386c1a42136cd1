/*
 * Checks the main tab screen: tapping the three tab icons or swiping the pager moves between the
 * caller-screen, abstract and wallpaper pages, the settings icon opens settings, and back leads to
 * an exit screen. The exit screen's two buttons are told apart by whether the whole task is
 * finished or only that screen. A local VideoServer serves files from stubs/server/media, and its
 * URL is stored as "server_url" before each test so pages that fetch media reach it. assertPage
 * checks the pager position, the title, the fragment in that slot and which tab icon shows its
 * pressed image.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_Exit;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.NewSettingsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.OnlineFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk.AbstractFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk.ColorScreenFragment;
import videoserver.VideoServer;

/** The main tabs, their pages, settings and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTabsTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port; the chosen port is read back from the server
        // address to build the URL.
        server = VideoServer.start(0, new File("stubs/server/media"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("server_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/getmagicalvideostatus.php").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Tells finishAffinity (the whole task) from finish (this screen). */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        /**
         * Set only when finishAffinity runs on the activity; a plain finish leaves it false, which
         * is how the test tells the exit buttons apart.
         */
        boolean affinity;

        @Implementation
        protected void finishAffinity() {
            affinity = true;
            // Passes on to Robolectric's own handling so the activity still finishes as usual.
            super.finishAffinity();
        }
    }

    private static void idle() {
        // Two seconds of main-looper time let page changes and fragment creation posted by the
        // pager settle before any check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void assertPage(StartTabsActivity a, int page, String title, Class<?> fragment) {
        idle();
        assertEquals(page, ((ViewPager2) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(title, ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        // Looks the fragment up by the tag "f" plus the page, the form FragmentStateAdapter uses
        // for an item id, so this holds while item ids equal positions.
        assertTrue(fragment.isInstance(a.getSupportFragmentManager().findFragmentByTag("f" + page)));
        int[] icons = {R.id.ivCallerScreen, R.id.ivAbstract, R.id.ivWallpaper};
        int[] pressed = {R.drawable.new_caller_screen_press_button, R.drawable.new_abstract_press_button,
                R.drawable.new_wallpaper_press_button};
        // Only the current page's icon may show its pressed drawable; for example on page 2 only
        // ivWallpaper has new_wallpaper_press_button and the other two have anything else.
        for (int i = 0; i < 3; i++) {
            int res = shadowOf(((ImageView) a.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == page, res == pressed[i]);
        }
    }

    @Test
    @Config(shadows = AffinityShadow.class)
    public void buttonsAndSwipesSwitchPagesSettingsAndExit() {
        StartTabsActivity a = Robolectric.buildActivity(StartTabsActivity.class,
                new Intent(ctx, StartTabsActivity.class)).setup().get();
        assertPage(a, 0, "Caller Screen", ColorScreenFragment.class);
        a.findViewById(R.id.ivWallpaper).performClick();
        assertPage(a, 2, "Live Wallpaper", OnlineFragment.class);
        a.findViewById(R.id.ivAbstract).performClick();
        assertPage(a, 1, "Abstract", AbstractFragment.class);
        a.findViewById(R.id.ivCallerScreen).performClick();
        assertPage(a, 0, "Caller Screen", ColorScreenFragment.class);

        ViewPager2 pager = a.findViewById(R.id.viewPager);
        // Each fake drag moves left by 70% of the pager width, past half a page, so the pager
        // settles one page further: 0 to 1, then 1 to 2.
        for (int page = 1; page <= 2; page++) {
            pager.beginFakeDrag();
            pager.fakeDragBy(-pager.getWidth() * 0.7f);
            pager.endFakeDrag();
            assertPage(a, page, page == 1 ? "Abstract" : "Live Wallpaper",
                    page == 1 ? AbstractFragment.class : OnlineFragment.class);
        }

        // Drops intents queued by earlier steps so the next read is the one started by the
        // settings icon.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.ivSettings).performClick();
        assertEquals(NewSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back does not finish the tab screen; it starts the exit screen and isFinishing stays
        // false.
        a.onBackPressed();
        Intent exit = shadowOf(a).getNextStartedActivity();
        assertEquals(AARUSOFTWORDS_Exit.class.getName(), exit.getComponent().getClassName());
        assertFalse(a.isFinishing());
        // Two separate exit screens are built from the same intent so "no" and "yes" are each
        // checked on a fresh activity.
        AARUSOFTWORDS_Exit no = Robolectric.buildActivity(AARUSOFTWORDS_Exit.class, exit).setup().get();
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
        // "No" finishes only the exit screen, so the affinity flag stays false, while "yes" below
        // must set it.
        assertFalse(((AffinityShadow) Shadow.extract(no)).affinity);
        AARUSOFTWORDS_Exit yes = Robolectric.buildActivity(AARUSOFTWORDS_Exit.class, exit).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        assertTrue(((AffinityShadow) Shadow.extract(yes)).affinity);
    }
}
