/*
 * Process-wide holder that links the call service to whichever observer is set. Call additions and
 * removals are forwarded to that observer. getInstance creates the single instance lazily, while
 * getCallManager only returns what already exists. The service must be set before getCalls is
 * used.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.util.Log;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.service.CallService;

import java.util.List;

public class CallManager {

    public CallService callService;
    public final String TAG = "CallService";
    // Constants for bundles, extras, and intents
    public static final String EXTRA_CALL_STATE = "call_state";
    public static final String EXTRA_STATE_DISCONNECTED = "state_disconnected";
    public static final String EXTRA_CALLER_NUMBER = "caller_number";
    /**
     * Null until getInstance is first called; getCallManager returns it as is and never creates
     * it.
     */
    public static CallManager callManager;
    private CallManagerObserver observer;

    public static CallManager getInstance() {
        if (callManager == null) {
            callManager = new CallManager();
        }
        return callManager;
    }

    public static CallManager getCallManager() {
        return callManager;
    }

    /**
     * Only one observer is kept, so a later call replaces the earlier one.
     */
    public CallManager setObserver(CallManagerObserver observer) {
        this.observer = observer;
        return this;
    }

    public void setCallService(CallService callService) {
        this.callService = callService;
    }

    public CallService getCallService() {
        return this.callService;
    }

    /**
     * Needs setCallService to have run first; isServiceNotNull lets callers check.
     */
    public List<Call> getCalls() {
        return callService.getCalls();
    }

    /**
     * Stores nothing; it only passes the call to the observer, if one is set.
     */
    public void setCall(Call call) {
        if (observer != null) {
            observer.onCall(call);
        }
    }

    public void removeCall(Call call) {
        if (observer != null) {
            observer.onCallRemove(call);
        }
    }

    public boolean isServiceNotNull() {
        return callService != null;
    }

    public interface CallManagerObserver {
        public void onCall(Call call);

        public void onCallRemove(Call call);
    }

    /**
     * Only logs the route; routes other than these four produce no log line.
     */
    public void audioStateChanged(CallAudioState audioState) {
        switch (audioState.getRoute()) {
            case CallAudioState.ROUTE_EARPIECE:
                Log.d(TAG, "onCallAudioStateChanged: EARPIECE");
                break;
            case CallAudioState.ROUTE_SPEAKER:
                Log.d(TAG, "onCallAudioStateChanged: SPEAKER");
                break;
            case CallAudioState.ROUTE_BLUETOOTH:
                Log.d(TAG, "onCallAudioStateChanged: BLUETOOTH");
                break;
            case CallAudioState.ROUTE_WIRED_HEADSET:
                Log.d(TAG, "onCallAudioStateChanged: WIRED HEADSET");
                break;
        }
    }


}
