/*
 * Binds an InCallService through its real binder interface and installs an IInCallAdapter whose
 * overrides only append a text line to requests. Calls enter through the shadow's addCall and
 * change through the binder's updateCall, and every step drains the main looper so the service's
 * callbacks have run before the method returns. Tests then compare requests whole against an
 * expected sequence such as "answer c1", "disconnect c1".
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays Telecom's side for tests: binds an InCallService as the system does, adds and updates calls,
 * and records what the app asks of Telecom (answer, reject, disconnect, DTMF, mute, audio route).
 */
public class TelecomHarness<T extends InCallService> {
    /**
     * Built with create() only; binding happens by hand below through onBind.
     */
    public final T service;
    public final IInCallService binder;
    /**
     * One line per request the app sends, in the order sent; ids are the ones passed to addCall.
     */
    public final List<String> requests = new ArrayList<>();

    public TelecomHarness(Class<T> serviceClass) throws Exception {
        service = Robolectric.buildService(serviceClass).create().get();
        // Binding with SERVICE_INTERFACE yields the same binder Telecom would talk to, so adapter
        // and call updates reach the service through its normal path.
        binder = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        binder.setInCallAdapter(new IInCallAdapter.Default() {
            @Override public void answerCall(String id, int videoState) { requests.add("answer " + id); }
            @Override public void rejectCall(String id, boolean withMessage, String message) { requests.add("reject " + id); }
            @Override public void disconnectCall(String id) { requests.add("disconnect " + id); }
            @Override public void holdCall(String id) { requests.add("hold " + id); }
            @Override public void unholdCall(String id) { requests.add("unhold " + id); }
            @Override public void playDtmfTone(String id, char digit) { requests.add("dtmf " + id + " " + digit); }
            @Override public void mute(boolean muted) { requests.add("mute " + muted); }
            @Override public void setAudioRoute(int route, String bluetoothAddress) { requests.add("route " + route); }
        });
        // Drains the main looper so the adapter is in place before the first call arrives.
        idle();
    }

    /** Adds a call with the given id, state and number; the service's onCallAdded runs. */
    public Call addCall(String id, int state, String number) throws Exception {
        shadowOf(service).addCall(parcel(id, state, number));
        idle();
        List<Call> calls = service.getCalls();
        // Returns the last entry of the service's call list, which is the one just added as long
        // as additions are appended.
        return calls.get(calls.size() - 1);
    }

    /** Telecom reports a new state for the call. */
    public void updateCall(String id, int state, String number) throws Exception {
        // Sent through the binder like a real Telecom update, so the service's Call with this id
        // takes the new state and its callbacks fire.
        binder.updateCall(parcel(id, state, number));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ParcelableCall parcel(String id, int state, String number) {
        // Builds a call with a "tel" handle made from the number, empty lists and bundles for the
        // unused fields, and a connect time that is the current clock only for an active call and
        // 0 otherwise.
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
                .setHandle(Uri.fromParts("tel", number, null)).setHandlePresentation(TelecomManager.PRESENTATION_ALLOWED)
                .setCannedSmsResponses(Collections.emptyList()).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setIntentExtras(new Bundle()).setExtras(new Bundle())
                .setConnectTimeMillis(state == Call.STATE_ACTIVE ? System.currentTimeMillis() : 0)
                .createParcelableCall();
    }
}
