/*
 * Exercises the incoming-call screen under Robolectric. A PHONE_STATE broadcast starts
 * CallerService, and AARUSOFTWORDS_PlayVideoActivity shows the same screen for a number passed as
 * phoneno. The call window is recognised by its tv_incall_name view and read back from the shadow
 * window manager. Answer is checked through media-button events captured by a fake telecom media
 * session. Reject is checked through the stopped video, the finished activity, or a counter in a
 * shadowed TelecomManager.endCall. Further shadows remove notification-listener access or
 * overlay-window permission to check how the screens behave without them.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.TelecomHarness;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PlayVideoActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.CallerService;

/** PHONE_STATE -> PhoneStateBroadcastReceiver -> CallerService overlay; PlayVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateOverlayTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Every key event sent to the fake telecom session, in order; the answer assertions count and
     * inspect these.
     */
    private final List<KeyEvent> hooks = new ArrayList<>();

    @Before
    public void setUp() {
        // theme_on 1 lets ringing bring up the screen, and uri_path is the video it must play;
        // themeOffIgnoresRinging overrides theme_on with 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_on", 1).putString("uri_path", "/sdcard/theme.mp4").commit();
        // With anim set to 1 in MyPref, the accept and reject buttons carry a ScaleAnimation, as
        // the tests assert.
        app.getSharedPreferences("MyPref", 0).edit().putInt("anim", 1).commit();
    }

    /**
     * Broadcasts the state with caller 5551234, then idles the main looper so the receiver has run
     * before this returns.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        // Keeps only windows that hold tv_incall_name, so other windows in the window manager are
        // not counted as call screens.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.tv_incall_name) != null) views.add(v);
        return views;
    }

    /** Telecom's media session, as getActiveSessions(ServiceDemo) would list it. */
    private void telecomSession() {
        // The token wraps a stub binder whose sendMediaButton records the event. List.add returns
        // true, so every send reports success.
        MediaController controller = new MediaController(app, new MediaSession.Token(0, new ISessionController.Default() {
            @Override public boolean sendMediaButton(String pkg, KeyEvent e) { return hooks.add(e); }
        }));
        shadowOf(controller).setPackageName("com.android.server.telecom");
        // Registered with the shadow session manager so it is returned as an active session.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
    }

    /** Android creates the service the receiver asked for. */
    private ServiceController<CallerService> startedService() {
        // Each call consumes one queued start, so every ring in a test is paired with its own call
        // here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallerService.class.getName(), started.getComponent().getClassName());
        // Builds the service from that same intent and runs onCreate; the tests then find the
        // overlay in the window manager.
        return Robolectric.buildService(CallerService.class, started).create();
    }

    @Test
    public void ringingShowsOverlayWhoseButtonsAnswerAndReject() {
        telecomSession();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("1234567890", app.getSharedPreferences("MyPref", 0).getString("number", null));
        startedService();
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.tv_incall_name)).getText().toString());
        assertEquals("1234567890", ((TextView) overlay.findViewById(R.id.pho_no)).getText().toString());
        assertEquals("/sdcard/theme.mp4", shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getVideoPath());
        // Both buttons animate because setUp sets anim to 1.
        assertTrue(overlay.findViewById(R.id.btn_accept).getAnimation() instanceof ScaleAnimation);
        assertTrue(overlay.findViewById(R.id.btn_reject).getAnimation() instanceof ScaleAnimation);

        // Two accept clicks followed by one second of looper time yield exactly two events: first
        // a HEADSETHOOK, then an ACTION_UP. After that the overlay is gone.
        overlay.findViewById(R.id.btn_accept).performClick();
        overlay.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, hooks.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, hooks.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, hooks.get(1).getAction());
        assertTrue(overlays().isEmpty());

        // A fresh ring starts the service again to test the reject path.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        startedService();
        overlay = overlays().get(0);
        overlay.findViewById(R.id.btn_reject).performClick();
        // Reject leaves the video in the STOP state and removes the window.
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getCurrentVideoState());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void idleAndOffhookStopTheServiceAndItsOverlay() {
        // Both states must end the ringing screen the same way, so one loop checks each in turn.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            ServiceController<CallerService> service = startedService();
            assertEquals(1, overlays().size());
            phoneState(state);
            // The shadow only records the stop request. The test therefore destroys the service
            // itself and checks that the overlay goes away on destroy.
            assertEquals(CallerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            assertTrue(overlays().isEmpty());
        }
    }

    @Test
    public void themeOffIgnoresRinging() {
        // With theme_on 0, ringing neither starts the service nor stores a caller number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_on", 0).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(app.getSharedPreferences("MyPref", 0).getString("number", null));
    }

    @Test
    public void playVideoActivityShowsOverlayForUnknownNumber() {
        AARUSOFTWORDS_PlayVideoActivity activity = Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5550000")).setup().get();
        View overlay = overlays().get(0);
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.tv_incall_name)).getText().toString());
        assertEquals("5550000", ((TextView) overlay.findViewById(R.id.pho_no)).getText().toString());
        assertEquals("/sdcard/theme.mp4", shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getVideoPath());
        assertTrue(overlay.findViewById(R.id.btn_accept).getAnimation() instanceof ScaleAnimation);
        // From the activity, reject finishes the activity rather than stopping a service.
        overlay.findViewById(R.id.btn_reject).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Contacts stub for the lookup by number. When the last path segment is 5551234 it returns one
     * row holding Alice; any other number gets an empty cursor, shown as Unknown.
     * MatrixCursor.addRow needs one value per column, so the one-value row fits only a
     * single-column projection.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"Alice"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void playVideoActivityNamesAKnownCaller() {
        // Registers the stub under the com.android.contacts authority so the lookup for 5551234
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        telecomSession();
        Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5551234")).setup();
        View overlay = overlays().get(0);
        assertEquals("Alice", ((TextView) overlay.findViewById(R.id.tv_incall_name)).getText().toString());
        overlay.findViewById(R.id.btn_accept).performClick();
        overlay.findViewById(R.id.btn_accept).performClick();
        // Accepting from the activity also sends two media-button events to the telecom session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, hooks.size());
    }

    /** No notification-listener access; the hidden endCall is gone, TelecomManager.endCall works. */
    @Implements(MediaSessionManager.class)
    public static class NoListenerAccess extends ShadowMediaSessionManager {
        @Implementation @Override
        protected List<MediaController> getActiveSessions(android.content.ComponentName listener) { throw new SecurityException(); }
    }

    @Implements(TelecomManager.class)
    public static class EndCall extends ShadowTelecomManager {
        /**
         * Static count of endCall calls across the test; it is zeroed where it is used.
         */
        static int ended;
        /**
         * Counts the call and returns true, since the incremented count is always above 0 here.
         */
        @Implementation @Override
        public boolean endCall() { return ++ended > 0; }
    }

    @Test
    @Config(shadows = {NoListenerAccess.class, EndCall.class})
    public void withoutListenerAccessAcceptKeepsTheScreensAndRejectEndsTheCall() throws Exception {
        // Zeroed because the static counter outlives earlier tests in the same run.
        EndCall.ended = 0;
        TelecomHarness<CallerService> telecom = new TelecomHarness<>(CallerService.class);
        // Registers a ringing call with id 1 on the harness's in-call service, after which the
        // overlay read below is present.
        shadowOf(telecom.service).addCall(new ParcelableCall.ParcelableCallBuilder().setId("1").setState(Call.STATE_RINGING)
                .setCannedSmsResponses(Collections.emptyList()).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).createParcelableCall());
        View overlay = overlays().get(0);
        // Without listener access, accept leaves the screen up with one overlay. Reject then ends
        // the call through TelecomManager.endCall, once.
        overlay.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, overlays().size());
        overlay.findViewById(R.id.btn_reject).performClick();
        assertEquals(1, EndCall.ended);

        AudioManager audio = app.getSystemService(AudioManager.class);
        ActivityController<AARUSOFTWORDS_PlayVideoActivity> screen = Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5550000")).setup();
        // While the activity is shown the ringer is silent; destroying it below restores normal
        // ringer mode.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        overlay = overlays().get(0);
        overlay.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Accept does not finish the activity either, and reject brings the endCall count to 2.
        assertFalse(screen.get().isFinishing());
        overlay.findViewById(R.id.btn_reject).performClick();
        assertEquals(2, EndCall.ended);
        screen.destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** No draw-over-other-apps permission: overlay windows are refused. */
    @Implements(WindowManagerImpl.class)
    public static class NoOverlay extends ShadowWindowManagerImpl {
        /**
         * Only windows of type TYPE_APPLICATION_OVERLAY are refused with BadTokenException; every
         * other window still goes to the normal shadow.
         */
        @Implementation @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                throw new WindowManager.BadTokenException();
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = NoOverlay.class)
    public void withoutOverlayPermissionTheScreensDoNotCrash() {
        // No assertions: the test passes when creating and destroying both the activity and the
        // service throw nothing while overlay windows are refused.
        Robolectric.buildActivity(AARUSOFTWORDS_PlayVideoActivity.class,
                new Intent(app, AARUSOFTWORDS_PlayVideoActivity.class).putExtra("phoneno", "5550000")).setup().destroy();
        Robolectric.buildService(CallerService.class).create().destroy();
    }
}
