/*
 * Drives the settings screen under Robolectric and checks where each of its rows leads: the
 * button-style picker and its six previews, the share chooser, the rate dialog, the privacy text
 * and the video preview, plus the call-screen and flash toggles. Each test seeds the default
 * shared preferences before open() builds the activity, because the screen reads them while it is
 * set up. The helpers click and icon read results through Robolectric shadows: the intent started
 * by a tap, and the resource a drawable was created from. tearDown resets a static field of the
 * settings activity, so a value set in one test cannot carry into the next.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_Btn_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CustomButton;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PrivacyPolicyActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.NewSettingsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Default shared preferences of the application context; tests write to them before open() and
     * read the toggles' stored state back from them afterwards.
     */
    SharedPreferences prefs;
    /**
     * Only set by open(); a test that clicks before calling open() fails with a
     * NullPointerException.
     */
    Activity settings;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() {
        // showAds is static and outlives each test's activity, so it is put back to 0 after every
        // test.
        NewSettingsActivity.showAds = 0;
    }

    void open() {
        // setup() runs create, start, resume and makes the window visible, so the views and their
        // click listeners exist before the test clicks them.
        settings = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
    }

    /**
     * Returns the intent the activity started in response to the click, or null if it started
     * none; each read takes that intent off the shadow's queue, so a later read sees only intents
     * started after it.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the resource id the ImageView's current drawable was created from, which lets a test
     * tell which toggle image is showing; the view must be an ImageView or the cast throws.
     */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsOpenStylesShareRatePrivacyAndPreview() {
        // The saved theme path; both the style previews and the preview row are expected to pass
        // this same string on.
        prefs.edit().putString("uri_path", "/dcim/theme.mp4").commit();
        // The device has a playable default ringtone (and video).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        open();
        Intent styles = click(settings, R.id.buttonStyleContainer);
        assertEquals(AARUSOFTWORDS_CustomButton.class.getName(), styles.getComponent().getClassName());
        // The picker is built from the very intent the settings screen started, so it receives
        // whatever extras settings put on it.
        Activity custom = Robolectric.buildActivity(AARUSOFTWORDS_CustomButton.class, styles).setup().get();
        int[] ids = {R.id.btn_style_1, R.id.btn_style_2, R.id.btn_style_3, R.id.btn_style_4, R.id.btn_style_5, R.id.btn_style_6};
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the check after the loop can
        // count the players the six previews start.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        // Sets the ring stream to volume 5 before any preview opens, the state under which six
        // looping players are expected below.
        settings.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // For index i from 0 to 5 the click on ids[i] must open the button video player with the
        // saved path, and setting that player up must store i under "anim" in "MyPref"; for
        // example btn_style_3 stores 2.
        for (int i = 0; i < 6; i++) {
            Intent style = click(custom, ids[i]);
            assertEquals(AARUSOFTWORDS_Btn_VideoPlayer.class.getName(), style.getComponent().getClassName());
            assertEquals("/dcim/theme.mp4", style.getStringExtra("path"));
            Robolectric.buildActivity(AARUSOFTWORDS_Btn_VideoPlayer.class, style).setup();
            assertEquals(i, settings.getSharedPreferences("MyPref", 0).getInt("anim", -1));
        }
        // Each style preview keeps its ringtone looping once resumed.
        assertEquals(6, players.stream().filter(mp -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED && mp.isLooping()).count());

        // The chooser wraps an ACTION_SEND intent whose text starts with the fixed greeting and
        // contains the store details path for this package followed by a newline.
        Intent chooser = click(settings, R.id.shareContainer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey please check this application"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/store/apps/details?id=" + settings.getPackageName() + "\n"));

        // The rate row starts no activity; it only shows a RateDialog, so the check reads the
        // latest dialog instead of the started-intent queue.
        settings.findViewById(R.id.rateContainer).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing());

        Intent privacy = click(settings, R.id.privacyContainer);
        // The privacy screen is built from the intent settings started, and its tv_policy text
        // must equal the privacy_policy_text string exactly.
        Activity policy = Robolectric.buildActivity(AARUSOFTWORDS_PrivacyPolicyActivity.class, privacy).setup().get();
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) policy.findViewById(R.id.tv_policy)).getText().toString());

        // The preview row opens the full video player with the saved path under "uri_path", a
        // different extra key from the "path" used by the style previews.
        Intent preview = click(settings, R.id.previewContainer);
        assertEquals(AARUSOFTWORDS_VideoPlayer.class.getName(), preview.getComponent().getClassName());
        assertEquals("/dcim/theme.mp4", preview.getStringExtra("uri_path"));
    }

    @Test
    public void callScreenToggleAsksForDialerRoleWhenOnAndOpensDefaultAppsWhenOff() {
        // No preference is seeded, so theme_on is absent and the toggle starts with the off image.
        open();
        assertEquals(R.drawable.new_off_toggle, icon(settings, R.id.serviceToggle));
        // Turning on asks for the dialer role, and only for it.
        Intent role = click(settings, R.id.serviceToggle);
        // Read with default 0, so the check fails if the click did not store the key at all.
        assertEquals(1, prefs.getInt("theme_on", 0));
        assertEquals(R.drawable.new_on_toggle, icon(settings, R.id.serviceToggle));
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.getAction());
        assertEquals(RoleManager.ROLE_DIALER, role.getStringExtra(Intent.EXTRA_ROLE_NAME));
        // Null here proves the role request was the only activity that click started.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The second click turns the feature off: theme_on goes back to 0 (read with default 1 so
        // a missing key fails) and the default-apps settings screen opens instead of a role
        // request.
        Intent defaultApps = click(settings, R.id.serviceToggle);
        assertEquals(0, prefs.getInt("theme_on", 1));
        assertEquals(R.drawable.new_off_toggle, icon(settings, R.id.serviceToggle));
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, defaultApps.getAction());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void flashToggleFlipsFlashAndIcon() {
        // flash is seeded to 1 before open so the screen starts on the on image; two clicks then
        // flip both the stored int and the image and return to the start.
        prefs.edit().putInt("flash", 1).commit();
        open();
        assertEquals(R.drawable.new_on_toggle_2, icon(settings, R.id.flashToggle));
        settings.findViewById(R.id.flashToggle).performClick();
        assertEquals(0, prefs.getInt("flash", 1));
        assertEquals(R.drawable.new_off_toggle_2, icon(settings, R.id.flashToggle));
        settings.findViewById(R.id.flashToggle).performClick();
        assertEquals(1, prefs.getInt("flash", 0));
        assertEquals(R.drawable.new_on_toggle_2, icon(settings, R.id.flashToggle));
    }

    @Test
    public void previewWithoutSavedThemePlaysBundledVideo() {
        open();
        Intent preview = click(settings, R.id.previewContainer);
        // With no "uri_path" saved, the preview falls back to an android.resource URI inside this
        // package, compared as the full literal string.
        assertEquals("android.resource://" + settings.getPackageName() + "/2131820544", preview.getStringExtra("uri_path"));
    }
}
