/*
 * Robolectric tests that drive CallActivity2 through a TelecomHarness around
 * CallServiceForPieOrHigher. The harness adds and updates calls, and its requests list holds what
 * the app asked of them, as strings such as "answer call-1". ring adds a ringing call, and open
 * takes the activity the service started, checks it is CallActivity2 and sets it up. Every
 * controller goes into screens so that tearDown destroys it. setUp first clears the static call
 * and service fields, which would otherwise carry one test's calls into the next.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Telecom delivers calls to CallServiceForPieOrHigher, which opens CallActivity2. */
@RunWith(RobolectricTestRunner.class)
public class CallActivity2Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final List<ActivityController<CallActivity2>> screens = new ArrayList<>();
    private TelecomHarness<CallServiceForPieOrHigher> telecom;

    @Before
    public void setUp() throws Exception {
        // These companion fields are static and outlive each test, so they are reset before a new
        // harness is built.
        CallManager.Companion.setCall(null);
        CallManager.Companion.setInCallService(null);
        CallServiceForPieOrHigher.Companion.setFirstCall(null);
        CallServiceForPieOrHigher.Companion.setSecondCall(null);
        telecom = new TelecomHarness<>(CallServiceForPieOrHigher.class);
    }

    @After
    public void tearDown() {
        for (ActivityController<CallActivity2> screen : screens) screen.destroy();  // stops the call timer
    }

    private CallActivity2 ring(String id, String number) throws Exception {
        telecom.addCall(id, Call.STATE_RINGING, number);
        return open();
    }

    private CallActivity2 open() {
        // getNextStartedActivity takes the next recorded start request, so each open consumes one
        // start by the service.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity2.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before any assertion.
        screens.add(Robolectric.buildActivity(CallActivity2.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Each click is followed by an idle step before the caller asserts.
        TelecomHarness.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(CallActivity2 a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads which drawable resource the ImageView was set from, so a test can check the chosen
     * button style.
     */
    private static int resId(CallActivity2 a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingCallIsAnsweredControlledAndEnded() throws Exception {
        // The applied video path and anim style 2 are stored before the call rings, so the screen
        // sees them when it is created. The asserts below expect that path and the new_button_3
        // pair.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("uri_path", "/sdcard/DCIM/theme.mp4").commit();
        app.getSharedPreferences("MyPref", 0).edit().putInt("anim", 2).commit();
        CallActivity2 a = ring("call-1", "5551234");
        View root = a.getWindow().getDecorView();
        assertEquals("5551234", text(root, R.id.number));
        assertEquals("Unknown", text(root, R.id.name));
        assertEquals(app.getString(R.string.is_calling), text(root, R.id.call_status_label));
        assertEquals("/sdcard/DCIM/theme.mp4", shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(R.drawable.new_button_3, resId(a, R.id.call_accept));
        assertEquals(R.drawable.new_button_3_1, resId(a, R.id.call_decline));
        assertTrue(shown(a, R.id.incoming_call_holder));

        click(root, R.id.call_accept);
        // The harness moves the call to ACTIVE after the answer request. The screen then swaps the
        // incoming holder for the ongoing one.
        telecom.updateCall("call-1", Call.STATE_ACTIVE, "5551234");
        assertTrue(shown(a, R.id.ongoing_call_holder));
        assertFalse(shown(a, R.id.incoming_call_holder));
        // Polls up to 100 times at 50 ms, about 5 s, until the status label becomes a timer. The
        // match then allows 1 to 3 counted seconds.
        for (int i = 0; i < 100 && !text(root, R.id.call_status_label).startsWith("00:0"); i++) {
            Thread.sleep(50);  // the timer ticks on its own thread every second
            TelecomHarness.idle();
        }
        assertTrue(text(root, R.id.call_status_label).matches("00:0[1-3]"));

        click(root, R.id.call_toggle_microphone);
        click(root, R.id.call_toggle_speaker);
        click(root, R.id.call_dialpad);
        assertTrue(shown(a, R.id.dialpad_wrapper));
        click(root, R.id.dialpad_5);
        assertEquals("5", text(root, R.id.dialpad_input));
        // Requests are recorded in click order: answer, mute on, the route request from the
        // speaker click, and one DTMF tone for the 5 key.
        assertEquals(Arrays.asList("answer call-1", "mute true", "route 8", "dtmf call-1 5"), telecom.requests);

        click(root, R.id.call_end);
        // Index 4 is the request that follows the four listed above.
        assertEquals("disconnect call-1", telecom.requests.get(4));
        assertTrue(a.isFinishing());
    }

    @Test
    public void outgoingCallShowsAbstractImageAndClosesWhenDisconnected() throws Exception {
        File image = tmp.newFile("abstract.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 3x5 PNG lets the intrinsic size asserts prove that this exact file was decoded.
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With an abstract image path stored, the screen shows ivAbstract and hides the video
        // view.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("abstract_uri_path", image.getPath()).commit();
        telecom.addCall("call-1", Call.STATE_DIALING, "5550000");
        CallActivity2 a = open();
        View root = a.getWindow().getDecorView();
        ImageView abstractImage = a.findViewById(R.id.ivAbstract);
        assertTrue(shown(a, R.id.ivAbstract));
        assertFalse(shown(a, R.id.video_view));
        assertEquals(3, abstractImage.getDrawable().getIntrinsicWidth());
        assertEquals(5, abstractImage.getDrawable().getIntrinsicHeight());
        assertEquals(app.getString(R.string.dialing), text(root, R.id.call_status_label));
        assertTrue(shown(a, R.id.ongoing_call_holder));
        assertEquals("5550000", text(root, R.id.number));

        // Disconnecting the only call must finish the screen and leave no notification posted.
        telecom.updateCall("call-1", Call.STATE_DISCONNECTED, "5550000");
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void torchIsOnWhileRingingOnlyWithFlashSetting() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The torch starts off, so the first assert shows that ringing alone does not switch it
        // on.
        cameras.setTorchMode("0", false);
        CallActivity2 a = ring("call-1", "5551234");
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        click(a.getWindow().getDecorView(), R.id.call_decline);
        telecom.updateCall("call-1", Call.STATE_DISCONNECTED, "5551234");

        // With the flash preference at 1, ringing turns the torch on and going ACTIVE turns it
        // off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("flash", 1).commit();
        ring("call-2", "5551234");
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        telecom.updateCall("call-2", Call.STATE_ACTIVE, "5551234");
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void closedScreenGivesTheCameraBackOnAndroid6() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 6, where the flash helper holds a Camera in its camera
        // field. The finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            Camera camera = ReflectionHelpers.getField(ring("call-1", "5551234").getFlash(), "camera");
            // The controller is removed from screens before it is destroyed, so tearDown does not
            // destroy it a second time.
            screens.remove(0).destroy();
            assertTrue(shadowOf(camera).isReleased());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Shared setup: the first call is answered and active, then a second call rings. It must not
     * start another activity; the banner in the same screen shows its number instead.
     */
    private CallActivity2 secondCallRinging() throws Exception {
        CallActivity2 a = ring("call-1", "5551234");
        click(a.getWindow().getDecorView(), R.id.call_accept);
        telecom.updateCall("call-1", Call.STATE_ACTIVE, "5551234");
        telecom.addCall("call-2", Call.STATE_RINGING, "5559999");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shown(a, R.id.secondCallerLayout));
        assertEquals("5559999", text(a.getWindow().getDecorView(), R.id.secondCallerNumber));
        return a;
    }

    @Test
    public void secondCallBannerAcceptAnswersItAndMakesItCurrent() throws Exception {
        CallActivity2 a = secondCallRinging();
        // Index 1 is the second call added to the service.
        Call second = telecom.service.getCalls().get(1);
        click(a.getWindow().getDecorView(), R.id.secondCallerAccept);
        assertEquals("answer call-2", telecom.requests.get(1));
        assertSame(second, CallManager.Companion.getCall());
        assertEquals("5559999", text(a.getWindow().getDecorView(), R.id.number));
        assertFalse(shown(a, R.id.secondCallerLayout));
        // When the first caller hangs up, no further request is sent and the answered second call
        // stays current.
        telecom.updateCall("call-1", Call.STATE_DISCONNECTED, "5551234");  // the first caller hangs up
        assertEquals(2, telecom.requests.size());  // the answered call goes on
        assertSame(second, CallManager.Companion.getCall());
    }

    @Test
    public void withheldFirstCallerStaysAfterTheSecondCallEnds() throws Exception {
        CallActivity2 a = secondCallRinging();
        // Clearing the first call's handle makes it a withheld caller. Ending the accepted second
        // call is recorded as a reject of call-2. The screen must then stay open and show the
        // unknown-caller text.
        ReflectionHelpers.setField(telecom.service.getCalls().get(0).getDetails(), "mHandle", null);  // no handle: withheld
        click(a.getWindow().getDecorView(), R.id.secondCallerAccept);
        click(a.getWindow().getDecorView(), R.id.call_end);
        assertEquals("reject call-2", telecom.requests.get(2));
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.unknown_caller), text(a.getWindow().getDecorView(), R.id.number));
    }

    @Test
    public void secondCallBannerRejectAndScreenClosesWhenNoCallIsLeft() throws Exception {
        CallActivity2 a = secondCallRinging();
        // After the banner reject, call-2's disconnect leaves call-1 current and controllable.
        // Only call-1's own disconnect closes the screen.
        click(a.getWindow().getDecorView(), R.id.secondCallerReject);
        assertEquals("reject call-2", telecom.requests.get(1));
        assertFalse(shown(a, R.id.secondCallerLayout));

        telecom.updateCall("call-2", Call.STATE_DISCONNECTED, "5559999");
        assertFalse(a.isFinishing());
        click(a.getWindow().getDecorView(), R.id.call_toggle_speaker);  // the remaining call stays controllable
        assertEquals("route 8", telecom.requests.get(2));
        assertSame(telecom.service.getCalls().get(0), CallManager.Companion.getCall());
        telecom.updateCall("call-1", Call.STATE_DISCONNECTED, "5551234");
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void callTimerCountsOneSecondPerSecondAfterHoldAndEndedConferenceStaysQuiet() throws Exception {
        CallActivity2 a = ring("call-1", "5551234");
        long start = System.nanoTime();
        // Goes ACTIVE, HOLDING, then ACTIVE again. After about 3.2 s the label must not run ahead
        // of the elapsed whole seconds, which a timer started twice would do.
        for (int state : new int[]{Call.STATE_ACTIVE, Call.STATE_HOLDING, Call.STATE_ACTIVE}) telecom.updateCall("call-1", state, "5551234");
        Thread.sleep(3200);
        TelecomHarness.idle();
        String shown = text(a.getWindow().getDecorView(), R.id.call_status_label);
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;
        // Both sides are zero-padded 00:SS strings, so comparing them as text orders them by
        // seconds. Against an elapsed 3 s, a label of 00:03 passes and 00:06 fails.
        assertTrue(shown, shown.compareTo(String.format("00:%02d", seconds)) <= 0);  // one tick a second, not two
        click(a.getWindow().getDecorView(), R.id.call_end);
        telecom.updateCall("call-1", Call.STATE_DISCONNECTED, "5551234");

        // With isConferenceCallActive set, ending the call finishes the screen at once. The later
        // DISCONNECTED update must then go through, and the disconnect request is still recorded.
        app.getSharedPreferences("MyPref", 0).edit().putBoolean("isConferenceCallActive", true).commit();
        CallActivity2 c = ring("call-2", "5559999");
        click(c.getWindow().getDecorView(), R.id.call_end);
        assertTrue(c.isFinishing());
        telecom.updateCall("call-2", Call.STATE_DISCONNECTED, "5559999");  // no task on the cancelled conference timer
        assertTrue(telecom.requests.contains("disconnect call-2"));
    }

    @Test
    public void notificationAcceptAndDeclineReachTheCurrentCall() throws Exception {
        CallActivity2 a = ring("call-1", "5551234");
        // Notification 1 carries the ringing call. It must be ongoing, and its content intent must
        // be immutable.
        Notification n = shadowOf(notifications).getNotification(1);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(n.contentIntent).isImmutable());  // Android 12 rejects one without a mutability flag
        // Applying the RemoteViews and clicking its buttons must reach the current call as answer,
        // then reject.
        View ringing = n.contentView.apply(a, new FrameLayout(a));
        click(ringing, R.id.notification_accept_call);
        click(ringing, R.id.notification_decline_call);
        assertEquals(Arrays.asList("answer call-1", "reject call-1"), telecom.requests);

        telecom.updateCall("call-1", Call.STATE_ACTIVE, "5551234");
        // Once the call is active, the refreshed notification hides accept, and its decline button
        // disconnects instead of rejecting.
        View active = shadowOf(notifications).getNotification(1).contentView.apply(a, new FrameLayout(a));
        assertFalse(active.findViewById(R.id.notification_accept_call).getVisibility() == View.VISIBLE);
        click(active, R.id.notification_decline_call);
        assertEquals("disconnect call-1", telecom.requests.get(2));
    }
}
