/*
 * Drives the older call screen end to end. A TelecomHarness feeds CallService fake calls while the
 * test checks notification 11, the CallActivity intent the service starts, and the requests that
 * the screen's buttons send back through the harness. The theme_on preference, written before the
 * harness exists, decides whether the screen opens at all. Each test builds at most one screen and
 * keeps it in a field, so the After method can take it through pause, stop and destroy.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.core.app.ApplicationProvider;

import com.android.internal.telecom.IInCallAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LegacyCallScreenTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Writes theme_on with commit so it is stored before the service is created. The tests show
     * that 1 opens the full screen and 0 only posts the notification.
     */
    private TelecomHarness<CallService> telecom(int themeOn) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_on", themeOn).commit();
        return new TelecomHarness<>(CallService.class);
    }

    private ActivityController<CallActivity> screen;

    /**
     * Takes the intent the service started from the application's queue and checks that it targets
     * CallActivity. It then builds the screen from that exact intent, so its extras reach
     * onCreate. If nothing was started, this throws a null pointer.
     */
    private CallActivity screen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(CallActivity.class, started).setup();
        return screen.get();
    }

    /** Stopping the screen ends its subscriptions to the static OngoingCall.state. */
    @After
    public void stopScreen() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private static void click(CallActivity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static int shown(CallActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void incomingCallIsAnsweredControlledAndHungUp() throws Exception {
        TelecomHarness<CallService> t = telecom(1);
        Call call = t.addCall("c1", Call.STATE_RINGING, "5551234");
        // The notification's content intent must be an immutable PendingIntent.
        assertTrue(shadowOf(shadowOf(nm).getNotification(11).contentIntent).isImmutable());
        CallActivity a = screen();
        // The caller text is a newline followed by the number passed to addCall.
        assertEquals("\n5551234", ((TextView) a.findViewById(R.id.callInfo)).getText().toString());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.aarusoftwords_incoming_call,
                shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());  // no theme chosen: the bundled one
        // Telecom's side also records the end of each DTMF tone.
        Object adapter = ReflectionHelpers.getField(call, "mInCallAdapter");
        IInCallAdapter telecomSide = ReflectionHelpers.getField(adapter, "mAdapter");
        // Replaces the call's adapter with a proxy. stopDtmfTone calls are logged to the harness's
        // request list as "stop <id>", and every other call passes through to the original
        // adapter. The list then shows each tone's start and end in order.
        ReflectionHelpers.setField(adapter, "mAdapter", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IInCallAdapter.class},
                (proxy, m, args) -> m.getName().equals("stopDtmfTone") ? t.requests.add("stop " + args[0]) : m.invoke(telecomSide, args)));
        assertEquals(View.VISIBLE, shown(a, R.id.answer));
        assertEquals(View.GONE, shown(a, R.id.mic));

        click(a, R.id.answer);
        // Answering only sends a request; the screen switches to in-call controls once the harness
        // reports the call active.
        t.updateCall("c1", Call.STATE_ACTIVE, "5551234");
        assertEquals(View.GONE, shown(a, R.id.answer));
        assertEquals(View.VISIBLE, shown(a, R.id.mic));
        assertEquals(View.VISIBLE, shown(a, R.id.timer));
        assertEquals("00:00", ((TextView) a.findViewById(R.id.timer)).getText().toString());

        click(a, R.id.dialpad);
        assertEquals(View.VISIBLE, shown(a, R.id.incomingLayout));
        // Speaker is pressed twice, which toggles it on and then off and gives two route requests.
        // One mic press mutes, and hangup disconnects.
        click(a, R.id.one, R.id.zero, R.id.speaker, R.id.speaker, R.id.mic, R.id.hangup);
        // Each digit is appended with a leading space, so keys 1 then 0 read " 1 0".
        assertEquals(" 1 0", ((TextView) a.findViewById(R.id.edittext)).getText().toString());
        assertEquals(Arrays.asList("answer c1", "dtmf c1 1", "stop c1", "dtmf c1 0", "stop c1", "route 8", "route 1", "mute true",
                "disconnect c1"), t.requests);
        assertTrue(a.isFinishing());

        // Once the disconnect reaches the service, notification 11 is gone.
        t.updateCall("c1", Call.STATE_DISCONNECTED, "5551234");
        assertNull(shadowOf(nm).getNotification(11));
    }

    @Test
    public void themeOffShowsOnlyTheNotification() throws Exception {
        telecom(0).addCall("c1", Call.STATE_RINGING, "5551234");
        assertNotNull(shadowOf(nm).getNotification(11));
        // With theme_on at 0, only the notification is posted and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void endedCallRemovesTheNotificationBeforeAndroidO() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to N_MR1 so the service runs as on a device older than O. The finally block
        // puts the real value back, because the field is static and shared with later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            TelecomHarness<CallService> t = telecom(0);
            t.addCall("c1", Call.STATE_RINGING, "5551234");
            assertNotNull(shadowOf(nm).getNotification(11));
            t.updateCall("c1", Call.STATE_DISCONNECTED, "5551234");
            assertNull(shadowOf(nm).getNotification(11));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void dialingShowsInCallControlsAndDisconnectedCloses() throws Exception {
        TelecomHarness<CallService> t = telecom(1);
        // A dialing call opens the screen straight into in-call controls: no answer button, no
        // timer and no video.
        t.addCall("c1", Call.STATE_DIALING, "5551234");
        CallActivity a = screen();
        assertEquals(View.GONE, shown(a, R.id.answer));
        assertEquals(View.VISIBLE, shown(a, R.id.speaker));
        assertEquals(View.GONE, shown(a, R.id.timer));
        assertEquals(View.GONE, shown(a, R.id.video_view));
        // A disconnect reported by telecom finishes the screen without any button press.
        t.updateCall("c1", Call.STATE_DISCONNECTED, "5551234");
        assertTrue(a.isFinishing());
    }
}
