/*
 * Runs the app's call service and call screen against TelecomHarness: a ringing call starts
 * CallActivity, and the tests answer, hold, add, switch, reject and end calls from the screen and
 * from the notification. Each test checks both the screen's texts and the exact requests sent to
 * Telecom. A contacts provider registered under the "com.android.contacts" authority serves fixed
 * rows, and reset() clears the static maps and singletons of CallManager, CallActivity, CallBase
 * and CallCounter before each test because they outlive activities. Timers advance by idling the
 * main looper, while recycler rows and the contact loader are awaited by polling with real sleeps
 * as well as looper time.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.TelecomHarness;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity.CallActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity.ContactActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.handler.CallCounter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.model.ContactsModel;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.service.CallService;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.task.Contacts;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.CallBase;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.CallManager;

@RunWith(RobolectricTestRunner.class)
public class MultiCallScreenTest {
    /**
     * The id the call service posts its notification under; tests check its presence or absence by
     * this id.
     */
    private static final int NOTIFICATION = 271296;
    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** The phone's contacts: display name, number as typed, has_phone_number; PhoneLookup filters by number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Rows cover number formatting: Ann's and Bob's same numbers with and without punctuation,
         * a second Bob number, Cy with has_phone_number 0, and Dee with no digits at all.
         */
        static final Object[][] ROWS = {{"Ann", "+1 (555) 010-2000", 1}, {"Ann", "+15550102000", 1},
                {"Bob", "555 010 3000", 1}, {"Bob", "555-010-3000", 1}, {"Bob", "5550109999", 1},
                {"Cy", "5550104000", 0}, {"Dee", "n/a", 1}};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1", "has_phone_number"});
            // A phone_lookup URI keeps only rows whose digits match the last path segment's
            // digits, so a lookup of +15550102000 matches both Ann rows since "+1 (555) 010-2000"
            // also reduces to 15550102000; any other path returns every row, and projection,
            // selection and sort are ignored.
            for (Object[] r : ROWS)
                if (!uri.getPath().startsWith("/phone_lookup") || digits(r[1]).equals(digits(uri.getLastPathSegment()))) c.addRow(r);
            return c;
        }
        /**
         * Strips every non-digit, so "n/a" becomes an empty string.
         */
        private static String digits(Object number) { return number.toString().replaceAll("\\D", ""); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() {
        // These statics keep calls, callbacks, the hold list and timers across tests; without
        // clearing them a call from an earlier test would show up in the next screen.
        CallManager.callManager = null;
        CallActivity.currentCall = null;
        CallBase.mapCall.clear();
        CallBase.mapCallback.clear();
        CallBase.mapCallCounter.clear();
        CallBase.holdList.clear();
        CallCounter.mapCounterMillis.clear();
        // Registers PhoneContacts for the contacts authority so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs what falls due; idle(0) runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Telecom's first call starts the screen, which then receives it. */
    private ActivityController<CallActivity> firstCall(TelecomHarness<CallService> t, String number) throws Exception {
        // The service is expected to start CallActivity from the application context, so the
        // intent is read from the application's shadow rather than an activity's.
        t.addCall("c1", Call.STATE_RINGING, number);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, started).setup();
        idle(0);
        return screen;
    }

    private static View row(RecyclerView rv, int position) throws Exception {
        // Waits up to 200 rounds of a 50 ms sleep plus 50 ms of looper time, about ten seconds,
        // for the row to be bound; if it never is, the return line throws a NullPointerException.
        for (int i = 0; i < 200 && rv.findViewHolderForAdapterPosition(position) == null; i++) {
            Thread.sleep(50);
            idle(50);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void callsAreAnsweredHeldAddedAndEnded() throws Exception {
        // CALL_PHONE is granted so the add-call path can place an outgoing call through
        // TelecomManager.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        SensorManager sm = app.getSystemService(SensorManager.class);
        // A proximity sensor is registered so the screen can listen to it; an event with distance
        // 0 must leave a held wake lock.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sm).addSensor(proximity);
        TelecomHarness<CallService> t = new TelecomHarness<>(CallService.class);
        ActivityController<CallActivity> screen = firstCall(t, "+15550102000");
        CallActivity a = screen.get();
        assertEquals("Ann", text(a, R.id.tv_caller_name));
        assertEquals("Incoming call", text(a, R.id.tv_call_state));
        // The notification is posted while ringing and must be gone once the call is reported
        // active.
        assertNotNull(shadowOf(nm).getNotification(NOTIFICATION));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The click only sends "answer c1"; the screen shows Active only after the harness reports
        // the new state, as Telecom would confirm it.
        click(a, R.id.btn_answer);
        t.updateCall("c1", Call.STATE_ACTIVE, "+15550102000");
        assertEquals("Active", text(a, R.id.tv_call_state));
        assertNull(shadowOf(nm).getNotification(NOTIFICATION));
        while (CallCounter.mapCounterMillis.getOrDefault("+15550102000", 0L) < 65_000) idle(500);
        assertEquals("01:05", text(a, R.id.tv_call_time));

        click(a, R.id.btn_hold);
        // The label turns to "Unhold" only after Telecom reports HOLDING, and the next click sends
        // the unhold request.
        t.updateCall("c1", Call.STATE_HOLDING, "+15550102000");
        assertEquals("Unhold", text(a, R.id.btn_hold));
        click(a, R.id.btn_hold);
        t.updateCall("c1", Call.STATE_ACTIVE, "+15550102000");

        // Stopping the screen during an active call posts an ongoing-call notification, and
        // starting it again removes it.
        screen.pause().stop();
        Notification ongoing = shadowOf(nm).getNotification(NOTIFICATION);
        assertEquals("Ongoing call...", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(ongoing.contentIntent).isImmutable());  // Android 12 rejects one without a mutability flag
        screen.start().resume();
        assertNull(shadowOf(nm).getNotification(NOTIFICATION));

        click(a, R.id.btn_add_call);
        // Add call opens the contact picker for a result, and the picker is built from that exact
        // intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        // Row 1 is Bob's 5550103000 in the deduplicated list; tapping it sets a result and
        // finishes the picker, and that result makes CallActivity place an outgoing call to the
        // digits-only number.
        row(contacts.findViewById(R.id.rvContact), 1).performClick();
        assertTrue(contacts.isFinishing());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        TelecomManager tm = app.getSystemService(TelecomManager.class);
        assertEquals("tel:5550103000", shadowOf(tm).getOnlyOutgoingCall().address.toString());

        // Telecom then reports the dialing call; the screen switches to Bob and the hold list
        // shows both calls.
        t.addCall("c2", Call.STATE_DIALING, "5550103000");
        assertEquals("Bob", text(a, R.id.tv_caller_name));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_hold_list)).getAdapter().getItemCount());
        // Ending Bob leaves Ann current and the screen open; ending Ann too finishes it.
        click(a, R.id.btn_end);
        t.updateCall("c2", Call.STATE_DISCONNECTED, "5550103000");
        assertEquals("Ann", text(a, R.id.tv_caller_name));
        assertFalse(a.isFinishing());
        click(a, R.id.btn_end);
        t.updateCall("c1", Call.STATE_DISCONNECTED, "+15550102000");
        assertTrue(a.isFinishing());
        // The outgoing call went through TelecomManager, so it is not part of this log.
        assertEquals(Arrays.asList("answer c1", "hold c1", "unhold c1", "disconnect c2", "disconnect c1"), t.requests);
        screen.pause().stop().destroy();
        // After destroy no sensor listener may remain, so the screen has to unregister its
        // proximity listener.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    /** Taps a button of the incoming-call notification. */
    private void tapNotification(int button) {
        // Inflates the notification's expanded custom view and clicks the given button in it;
        // idle(0) then runs whatever the click posted.
        Notification n = shadowOf(nm).getNotification(NOTIFICATION);
        n.bigContentView.apply(app, null).findViewById(button).performClick();
        idle(0);
    }

    @Test
    public void incomingNotificationAndScreenAnswerAndReject() throws Exception {
        TelecomHarness<CallService> t = new TelecomHarness<>(CallService.class);
        CallActivity a = firstCall(t, "+15550102000").get();
        // Accepting from the notification removes it at once, before Telecom reports the call
        // active.
        tapNotification(R.id.btAccept);
        assertNull(shadowOf(nm).getNotification(NOTIFICATION));
        t.updateCall("c1", Call.STATE_ACTIVE, "+15550102000");
        t.addCall("c2", Call.STATE_RINGING, "5550103000");
        // Declining the second ringing call sends "reject c2"; a third ringing call then reposts
        // the notification, and rejecting it from the screen removes it and leaves the first call
        // active.
        tapNotification(R.id.btDeclined);
        t.updateCall("c2", Call.STATE_DISCONNECTED, "5550103000");
        t.addCall("c3", Call.STATE_RINGING, "5550109999");
        assertNotNull(shadowOf(nm).getNotification(NOTIFICATION));
        click(a, R.id.btn_reject);
        t.updateCall("c3", Call.STATE_DISCONNECTED, "5550109999");
        assertNull(shadowOf(nm).getNotification(NOTIFICATION));
        assertEquals("Active", text(a, R.id.tv_call_state));
        assertEquals(Arrays.asList("answer c1", "reject c2", "reject c3"), t.requests);
    }

    @Test
    public void withheldNumberStillGetsTheIncomingNotification() throws Exception {
        Call call = new TelecomHarness<>(CallService.class).addCall("c1", Call.STATE_RINGING, "");
        // The handle is cleared after the call is added and before the screen is built, so the
        // screen sees a call with no number at all.
        ReflectionHelpers.setField(call.getDetails(), "mHandle", null);  // a withheld number has no handle
        Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(0);
        assertNotNull(shadowOf(nm).getNotification(NOTIFICATION));
    }

    private static String rowTime(RecyclerView rv, int position) throws Exception {
        return ((TextView) row(rv, position).findViewById(R.id.tvSecondary)).getText().toString();
    }

    @Test
    public void tappingAHeldCallMakesItCurrentAndUnholdsIt() throws Exception {
        TelecomHarness<CallService> t = new TelecomHarness<>(CallService.class);
        CallActivity a = firstCall(t, "+15550102000").get();
        // Kept so the test can check by identity that tapping the held row makes this same Call
        // current.
        Call first = t.service.getCalls().get(0);
        t.updateCall("c1", Call.STATE_HOLDING, "+15550102000");
        t.addCall("c2", Call.STATE_DIALING, "5550103000");
        RecyclerView rv = a.findViewById(R.id.rv_hold_list);
        // Row 0 is the held c1 showing "HOLD" and row 1 the dialing c2 at "00:00"; after tapping
        // row 0 the two rows swap these texts.
        assertEquals("HOLD", rowTime(rv, 0));
        assertEquals("00:00", rowTime(rv, 1));
        row(rv, 0).performClick();
        assertSame(first, CallActivity.currentCall);
        assertEquals("00:00", rowTime(rv, 0));
        assertEquals("HOLD", rowTime(rv, 1));
        row(rv, 0).performClick();
        // Across both taps exactly one request, "unhold c1", reaches Telecom, and no hold is sent
        // for c2.
        assertEquals(Arrays.asList("unhold c1"), t.requests);
    }

    @Test
    public void contactsAreNormalisedAndDeduplicated() throws Exception {
        boolean[] done = {false};
        // The loader reports completion through the callback; the loop polls up to 200 times with
        // 50 ms sleeps, draining the looper each round.
        Contacts.getInstance().with(app).execute(() -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
            idle(0);
        }
        List<String> listed = new ArrayList<>();
        for (ContactsModel m : Contacts.phoneContactList) listed.add(m.getName() + " " + m.getNumber());
        // The two Ann numbers collapse to "+15550102000" and Bob's two formatted numbers to
        // "5550103000", while Cy (has_phone_number 0) and Dee ("n/a") are absent.
        assertEquals(Arrays.asList("Ann +15550102000", "Bob 5550103000", "Bob 5550109999"), listed);
    }

    @Test
    public void callCounterAddsASecondPerTickUntilFinished() throws Exception {
        Call call = new TelecomHarness<>(CallService.class).addCall("c1", Call.STATE_ACTIVE, "5550103000");
        List<Long> ticks = new ArrayList<>();
        // The listener receives the running total in milliseconds on each tick, and the total is
        // also stored under the call's number in mapCounterMillis.
        CallCounter counter = CallCounter.getInstance().listener((c, millis) -> ticks.add(millis)).start(call);
        while (ticks.size() < 3) idle(500);
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), ticks);
        assertEquals(Long.valueOf(3000), CallCounter.mapCounterMillis.get("5550103000"));
        // After finish five more seconds of looper time add no tick, and the number's entry is
        // removed from the map.
        counter.finish();
        idle(5000);
        assertEquals(3, ticks.size());
        assertTrue(CallCounter.mapCounterMillis.isEmpty());
    }
}
