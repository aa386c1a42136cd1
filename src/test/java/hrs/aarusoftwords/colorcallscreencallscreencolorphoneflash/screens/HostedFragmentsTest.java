/*
 * Hosts HomeFragment and SettingsFragment in a bare FragmentActivity and drives them through
 * clicks, checking the Intents they start, the SharedPreferences they write and the toasts they
 * show. HomeFragment is expected to list the .mp4 files of the "Color Call Screen" folder under
 * external storage, newest first, after a fixed pick cell. SettingsFragment is expected to act
 * only once a "uri_path" preference holds a saved video. Static state that the fragments touch
 * (HomeFragment.adapter, Help.width and Help.height) is reset after each test so it cannot leak
 * into the next.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CustomButton;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.HomeFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.SettingsFragment;

/** HomeFragment and SettingsFragment hosted in a plain activity, as a host would. */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentsTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Color Call Screen");
    /**
     * Read when JUnit builds the instance, before any test runs, so tearDown can put back whatever
     * sizes a fragment wrote into these statics.
     */
    private final int width = Help.width, height = Help.height;
    private FragmentActivity host;

    @After
    public void tearDown() {
        // The static adapter outlives the activity, so it is cleared to keep one test's list and
        // views out of the next.
        HomeFragment.adapter = null;
        Help.width = width;
        Help.height = height;
    }

    private Fragment host(Fragment fragment) {
        // Each call builds a new activity and replaces host, so after home() runs twice
        // getNextStartedActivity reads the second activity's Intents.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is non-null when this returns;
        // idling the main looper then runs whatever the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Hosts a HomeFragment and waits for its loader to hand the list to the grid. */
    private RecyclerView home() throws Exception {
        RecyclerView grid = host(new HomeFragment()).getView().findViewById(R.id.allVideosRecyclerView);
        // The list is loaded off the main thread; sleeping lets that work run and idling delivers
        // its posts, giving up after 200 × 50 ms = 10 s with the adapter possibly still null.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets the RecyclerView lay out, so findViewHolderForAdapterPosition can
        // return holders.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private File video(String name, long modified) throws Exception {
        File f = new File(folder, name);
        // Asserted so a name that already exists fails the test instead of quietly reusing an
        // older file.
        assertTrue(f.createNewFile());
        // Only the timestamp matters for ordering; the file itself stays empty.
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void homeListsSavedVideosNewestFirstAfterThePickCell() throws Exception {
        folder.mkdirs();
        File older = video("1000.mp4", 1_000_000L), newer = video("2000.mp4", 2_000_000L);
        RecyclerView grid = home();
        // Two .mp4 files plus the pick cell give 3 items, with the pick cell first.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(R.layout.aarusoftwords_add_your_own_theme, grid.getAdapter().getItemViewType(0));

        // Position 1 must be the newer file (modified at 2,000,000 ms, against 1,000,000 ms for
        // the older one), so the player receives its path.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbImage).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(AARUSOFTWORDS_VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("uri_path"));
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbImage).performClick();
        assertEquals(older.getAbsolutePath(), shadowOf(host).getNextStartedActivity().getStringExtra("uri_path"));

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbImage).performClick();
        // The pick cell starts a chooser for a result, with a GET_CONTENT Intent wrapped in
        // EXTRA_INTENT.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void homeShowsOnlyThePickCellWithoutMp4Files() throws Exception {
        // With the folder not yet created the grid still holds just the pick cell.
        assertEquals(1, home().getAdapter().getItemCount());
        folder.mkdirs();
        video("notes.txt", 3_000_000L);
        video("clip.webp", 3_000_000L);
        // Files without an .mp4 extension are not listed even when the folder exists and they are
        // newer.
        assertEquals(1, home().getAdapter().getItemCount());
    }

    @Test
    public void settingsSwitchesThemeAndOpensPreviewOnceAVideoIsSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        // Written before the fragment is hosted, so it finds a saved video when it starts.
        prefs.edit().putString("uri_path", "/sdcard/theme.mp4").commit();
        Fragment settings = host(new SettingsFragment());
        Switch toggle = settings.getView().findViewById(R.id.serviceToggle);
        toggle.performClick();
        // theme_on is an int, 1 for on and 0 for off; -1 would mean the key was never written.
        assertEquals(1, prefs.getInt("theme_on", -1));
        // Turning it on asks for the dialer role (SDK 35).
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(host).getNextStartedActivity().getAction());
        // A second click turns the theme off again and writes 0.
        toggle.performClick();
        assertEquals(0, prefs.getInt("theme_on", -1));

        // Preview hands the saved path, unchanged, to the video player.
        settings.getView().findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(AARUSOFTWORDS_VideoPlayer.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/theme.mp4", preview.getStringExtra("uri_path"));
        settings.getView().findViewById(R.id.buttonAnimation).performClick();
        assertEquals(AARUSOFTWORDS_CustomButton.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRefusesWithoutASavedVideo() {
        Fragment settings = host(new SettingsFragment());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
        Switch toggle = settings.getView().findViewById(R.id.serviceToggle);
        // With no uri_path stored, the click is refused: the switch stays off and theme_on is
        // never written.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.contains("theme_on"));
        settings.getView().findViewById(R.id.preview).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        // Preview does not start the player either and shows this toast instead.
        assertEquals("Please select video first!", ShadowToast.getTextOfLatestToast());
    }
}
