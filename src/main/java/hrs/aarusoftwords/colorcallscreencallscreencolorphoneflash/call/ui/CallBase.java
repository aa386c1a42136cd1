/*
 * Abstract call-screen activity that turns telecom state changes into three hooks for subclasses:
 * added, active and disconnected. The callback field is meant to be registered on a Call so that
 * each state change reaches callStateChange. Static maps and a hold list are shared by every
 * instance of every subclass, so they outlive any single activity. executeAction maps small
 * integer codes to answer, reject, disconnect, hold and unhold on a Call.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui;

import android.media.AudioManager;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.handler.CallCounter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CallBase extends AppCompatActivity {
    public static final String TAG = "CallBase";
    public static final int ACTION_CALL_ANSWER = 0;
    public static final int ACTION_CALL_REJECT = 1;
    public static final int ACTION_CALL_DISCONNECT = 2;
    public static final int ACTION_CALL_HOLD = 3;
    public static final int ACTION_CALL_UNHOLD = 4;
    public AudioManager audioManager;
    public CallManager callManager;
    /**
     * Static and keyed by a string. hasMapKey expects a key to be present here and in mapCallback
     * together.
     */
    public static HashMap<String, Call> mapCall = new HashMap<>();
    public static HashMap<String, Call.Callback> mapCallback = new HashMap<>();
    public static HashMap<String, CallCounter> mapCallCounter = new HashMap<>();
    public static ArrayList<Call> holdList = new ArrayList<>();

    /**
     * Forwards every state change from a registered call to callStateChange, after the superclass
     * handler runs.
     */
    public final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            super.onStateChanged(call, state);
            callStateChange(call);
        }
    };

    public abstract void onCallAdded(Call call);

    public abstract void onCallActive(Call call);

    public abstract void onCallDisconnected(Call call);

    /**
     * Dialing, ringing and connecting all route to onCallAdded, so a call may trigger it more than
     * once as it moves between these states. Active goes to onCallActive and disconnected goes to
     * onCallDisconnected. All other states only log.
     */
    public void callStateChange(Call call) {
        switch (call.getState()) {
            case Call.STATE_NEW:
                // getNumber may return null here, which string concatenation prints as "null".
                Log.d(TAG, "callState: STATE_NEW" + getNumber(call));
                break;
            case Call.STATE_DIALING:
                Log.d(TAG, "callState: STATE_DIALING");
                onCallAdded(call);
                break;
            case Call.STATE_RINGING:
                Log.d(TAG, "callState: STATE_RINGING");
                onCallAdded(call);
                break;
            case Call.STATE_HOLDING:
                Log.d(TAG, "callState: STATE_HOLDING");
                break;
            case Call.STATE_ACTIVE:
                Log.d(TAG, "callState: STATE_ACTIVE");
                onCallActive(call);
                break;
            case Call.STATE_DISCONNECTED:
                Log.d(TAG, "callState: STATE_DISCONNECTED");
                onCallDisconnected(call);
                break;
            case Call.STATE_SELECT_PHONE_ACCOUNT:
                Log.d(TAG, "callState: STATE_SELECT_PHONE_ACCOUNT");
                break;
            case Call.STATE_CONNECTING:
                Log.d(TAG, "callState: STATE_CONNECTING");
                onCallAdded(call);
                break;
            case Call.STATE_DISCONNECTING:
                Log.d(TAG, "callState: STATE_DISCONNECTING");
                break;
            case Call.STATE_PULLING_CALL:
                Log.d(TAG, "callState: STATE_PULLING_CALL");
                break;
            case Call.STATE_AUDIO_PROCESSING:
                Log.d(TAG, "callState: STATE_AUDIO_PROCESSING");
                break;
            case Call.STATE_SIMULATED_RINGING:
                Log.d(TAG, "callState: STATE_SIMULATED_RINGING");
                break;
        }
    }


    /**
     * True only when the key is in both mapCall and mapCallback. mapCallCounter is not consulted.
     */
    public boolean hasMapKey(String key) {
        return mapCall != null && mapCall.containsKey(key) && mapCallback.containsKey(key);
    }

    /**
     * Counts only mapCall entries, so exactly one tracked call gives true.
     */
    public boolean isSingleCall() {
        return mapCall.size() == 1;
    }

    /**
     * For a handle such as tel:5550100, the scheme-specific part is "5550100". The result is null
     * when the call or its handle is null.
     */
    public String getNumber(Call call) {
        String number = null;
        if (call != null) {
            Uri uri = call.getDetails().getHandle();
            if (uri != null) {
                number = uri.getSchemeSpecificPart();
            }
        }
        return number;
    }

    /**
     * A null call or a type code outside 0 to 4 does nothing.
     */
    public void executeAction(Call call, int type) {
        switch (type) {
            case ACTION_CALL_REJECT:
                if (call != null)
                    call.reject(false, null);
                break;
            case ACTION_CALL_ANSWER:
                if (call != null)
                    call.answer(VideoProfile.STATE_AUDIO_ONLY);
                break;
            case ACTION_CALL_DISCONNECT:
                if (call != null)
                    call.disconnect();
                break;
            case ACTION_CALL_HOLD:
                if (call != null) {
                    call.hold();
                }
                break;
            case ACTION_CALL_UNHOLD:
                if (call != null) {
                    call.unhold();
                }
                break;
        }
    }

}
