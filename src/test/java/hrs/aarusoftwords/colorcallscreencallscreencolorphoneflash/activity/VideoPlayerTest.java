/*
 * Tests the full-screen theme preview: the button images follow the saved style, the apply dialog
 * stores the theme path, and back may show a rate dialog that sends the user to the store or to an
 * email chooser. It also checks that the ringtone loops, the video restarts after a pause, and the
 * rate dialog appears only on certain back presses. open() always passes the same VIDEO URI under
 * "uri_path", and back() and click() drain the main looper after each tap so dialogs and toasts
 * are in place before the checks.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.VideoView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.ApplyDialog;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.RateDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A fixed android.resource URI in the app's package, used both as the previewed video and as
     * the path expected in preferences after applying.
     */
    private static final String VIDEO = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/2131820544";

    @Before
    public void deviceHasRingtone() {
        // a device plays its default ringtone and the theme video (Robolectric knows no media by itself)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private AARUSOFTWORDS_VideoPlayer open() {
        return Robolectric.buildActivity(AARUSOFTWORDS_VideoPlayer.class,
                new Intent(app, AARUSOFTWORDS_VideoPlayer.class).putExtra("uri_path", VIDEO)).setup().get();
    }

    /** Presses back; returns the rate dialog if one is showing, else null. */
    private Dialog back(AARUSOFTWORDS_VideoPlayer player) {
        // Returns null also when the latest dialog is a RateDialog that is no longer showing, such
        // as one left over from an earlier player.
        player.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof RateDialog && d.isShowing() ? d : null;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewStylesButtonsAppliesThemeAndAsksForRatingOnBack() {
        // "anim" 3 saved before opening selects the fourth button set: new_button_4 for accept and
        // new_button_4_1 for reject.
        app.getSharedPreferences("MyPref", 0).edit().putInt("anim", 3).commit();
        AARUSOFTWORDS_VideoPlayer player = open();
        assertEquals(R.drawable.new_button_4, shadowOf(((ImageView) player.findViewById(R.id.btn_accept)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.new_button_4_1, shadowOf(((ImageView) player.findViewById(R.id.btn_reject)).getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.share).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        assertTrue(apply instanceof ApplyDialog);
        // Cancel closes the apply dialog without writing "uri_path".
        click(apply, R.id.ivCancel);
        assertFalse(apply.isShowing());
        assertFalse(prefs.contains("uri_path"));
        player.findViewById(R.id.share).performClick();
        // Apply writes the previewed URI into default preferences under "uri_path".
        click(ShadowDialog.getLatestDialog(), R.id.ivApply);
        assertEquals(VIDEO, prefs.getString("uri_path", null));

        Dialog rate = back(player);
        assertNotNull(rate);
        // Submitting with no star picked shows a toast and keeps both the dialog and the player
        // open.
        click(rate, R.id.ivSubmit);
        assertEquals("Please rate first to submit", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        assertFalse(player.isFinishing());
        // Picking star s4 and submitting opens the market URI for this package, stores "rated" as
        // true and finishes the player.
        click(rate, R.id.s4);
        click(rate, R.id.ivSubmit);
        Intent store = shadowOf(player).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("rated", false));
        assertTrue(player.isFinishing());
        // Once "rated" is true, back on a fresh player shows no rate dialog.
        assertNull(back(open()));
    }

    @Test
    public void previewLoopsRingtoneAndPlaysAgainAfterLeavingBriefly() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every created MediaPlayer is kept so the check can find one that is started and looping.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ActivityController<AARUSOFTWORDS_VideoPlayer> preview = Robolectric.buildActivity(AARUSOFTWORDS_VideoPlayer.class,
                new Intent(app, AARUSOFTWORDS_VideoPlayer.class).putExtra("uri_path", VIDEO)).setup();
        assertTrue(players.stream().anyMatch(mp -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED && mp.isLooping()));
        // After a pause and a resume the video view must be back in the START state.
        preview.pause().resume();
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) preview.get().findViewById(R.id.bg_video)).getCurrentVideoState());
    }

    @Test
    public void rateDialogShowsOnFirstAndSeventhBackThenEverySixth() {
        // The back-press count has to survive across the thirteen separate players built here for
        // the dialog to come out at presses 1, 7 and 13.
        List<Integer> shownAt = new ArrayList<>();
        for (int press = 1; press <= 13; press++) {
            AARUSOFTWORDS_VideoPlayer player = open();
            Dialog rate = back(player);
            // With no dialog, back finishes the player at once.
            if (rate == null) {
                assertTrue(player.isFinishing());
                continue;
            }
            shownAt.add(press);
            assertFalse(player.isFinishing());
            // On the first showing, two stars and submit open an email chooser to the app's email
            // string instead of the store, and "rated" stays false, so the dialog keeps returning
            // later.
            if (press == 1) {
                click(rate, R.id.s2);
                click(rate, R.id.ivSubmit);
                Intent chooser = shadowOf(player).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                assertEquals(Uri.fromParts("mailto", app.getString(R.string.email), null),
                        ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
                assertFalse(prefs.getBoolean("rated", false));
            } else {
                // Later closes the dialog and also finishes the player, as the check below
                // requires.
                click(rate, R.id.ivLater);
            }
            assertTrue(player.isFinishing());
        }
        // After press 1 the dialog returns every sixth press: 7, then 13.
        assertEquals(Arrays.asList(1, 7, 13), shownAt);
    }
}
