/*
 * Acts as the telecom InCallService: it receives calls from the system and passes them to the
 * shared CallManager. The first call, arriving while no CallManager is attached, is held in
 * parentCall while CallActivity is started. When a local "CallActivityInitialised" broadcast
 * arrives, the receiver hands the held call over. Any other call goes straight to
 * notifyCallManager, and removed calls are taken out of the manager. Unbinding unregisters the
 * receiver, drops the manager and clears the ongoing-call notification.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity.CallActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.notification.BackgroundCallNotification;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.CallManager;

public class CallService extends InCallService {

    private final String TAG = "CallService";
    private CallManager callManager;

    /**
     * Holds the first call between starting the activity and the broadcast. It is cleared after
     * hand-off so a repeated broadcast does not deliver it again.
     */
    private Call parentCall;

    // Hands the first call to the CallManager once CallActivity reports it is ready
    private final BroadcastReceiver serviceBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (parentCall != null) {
                notifyCallManager(parentCall);
                parentCall = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onUnbind, so the receiver lives only while the
        // service is bound.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(serviceBroadcast, new IntentFilter("CallActivityInitialised"));
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        super.onCallAudioStateChanged(audioState);
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        manageCall(call);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        if (callManager != null) {
            callManager.removeCall(call);
        }
    }

    @Override
    public void onConnectionEvent(Call call, String event, Bundle extras) {
        super.onConnectionEvent(call, event, extras);
        Log.d(TAG, "onConnectionEvent: " + event);
    }

    private void manageCall(Call call) {
        // With no manager and getCalls() returning only this call, the activity is launched first.
        // A second call arriving during an active call makes the size 2, so it goes directly to
        // the manager.
        if (callManager == null && getCalls().size() == 1) {
            parentCall = call;
            Intent intent = new Intent(CallService.this, CallActivity.class);
            // NEW_TASK is needed because a service is not an activity and has no task to start
            // into.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            notifyCallManager(call);
        }
    }


    public void notifyCallManager(Call call) {
        // If getCallManager returns null, the call is not delivered and callManager stays null.
        this.callManager = CallManager.getCallManager();
        if (callManager != null) {
            callManager.setCallService(this);
            callManager.setCall(call);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceBroadcast);
        // With the manager cleared, the next first call again goes through the activity-launch
        // path.
        callManager = null;
        // Cancelling id 271296 also removes any incoming-call notification, since both
        // notifications share that id.
        BackgroundCallNotification.getInstance().dismiss();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

}
