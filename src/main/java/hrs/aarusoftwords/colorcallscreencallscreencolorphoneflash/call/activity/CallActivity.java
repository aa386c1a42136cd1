package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk.HoldAdapter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.handler.CallCounter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.notification.BackgroundCallNotification;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.notification.IncomingCallNotification;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.CallBase;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.CallManager;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.UI;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.utils.ProximitySensor;

/**
 * The multi-call screen started by call.service.CallService. Calls reach it through CallManager;
 * every call of the session is kept in holdList, and currentCall is the one the controls act on.
 */
public class CallActivity extends CallBase implements CallManager.CallManagerObserver {

    private static final int REQUEST_CONTACT = 101;

    /**
     * The call the screen shows and the buttons act on. HoldAdapter switches it when a held call
     * is tapped.
     */
    public static Call currentCall;

    private TextView tvCallerName, tvCallState, tvCallTime;
    private Button btnAnswer, btnReject, btnEnd, btnHold, btnAddCall;
    private RecyclerView rvHoldList;
    private HoldAdapter holdAdapter;
    private ProximitySensor proximitySensor;
    private boolean inBackground;

    // Only the current call's time is shown, on screen and in its row of the hold list.
    private final CallCounter.CallCounterListener counterListener = (call, millis) -> {
        if (call == currentCall) {
            tvCallTime.setText(holdAdapter.getTimeInMinSecFormat(millis));
            holdAdapter.notifyItemChanged(holdList.indexOf(call));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        initUI();

        proximitySensor = ProximitySensor.getInstance().with(this);
        proximitySensor.activate();

        // CallService hands over its first call once it gets this broadcast, so the observer
        // must be set before it is sent.
        callManager = CallManager.getInstance().setObserver(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CallActivityInitialised"));
    }

    private void initUI() {
        tvCallerName = findViewById(R.id.tv_caller_name);
        tvCallState = findViewById(R.id.tv_call_state);
        tvCallTime = findViewById(R.id.tv_call_time);
        btnAnswer = findViewById(R.id.btn_answer);
        btnReject = findViewById(R.id.btn_reject);
        btnEnd = findViewById(R.id.btn_end);
        btnHold = findViewById(R.id.btn_hold);
        btnAddCall = findViewById(R.id.btn_add_call);
        rvHoldList = findViewById(R.id.rv_hold_list);

        holdAdapter = new HoldAdapter(this, holdList);
        rvHoldList.setLayoutManager(new LinearLayoutManager(this));
        rvHoldList.setAdapter(holdAdapter);

        btnAnswer.setOnClickListener(v -> executeAction(currentCall, ACTION_CALL_ANSWER));
        btnReject.setOnClickListener(v -> executeAction(currentCall, ACTION_CALL_REJECT));
        btnEnd.setOnClickListener(v -> executeAction(currentCall, ACTION_CALL_DISCONNECT));
        btnHold.setOnClickListener(v -> {
            if (currentCall != null && currentCall.getState() == Call.STATE_HOLDING) {
                executeAction(currentCall, ACTION_CALL_UNHOLD);
            } else {
                executeAction(currentCall, ACTION_CALL_HOLD);
            }
        });
        btnAddCall.setOnClickListener(v ->
                startActivityForResult(new Intent(this, ContactActivity.class), REQUEST_CONTACT));
    }

    // CallManager.CallManagerObserver

    /**
     * A call handed over by CallService: registered once, added to the list, then run through
     * its present state, since the callback only reports later changes.
     */
    @Override
    public void onCall(Call call) {
        String number = getNumber(call);
        if (!hasMapKey(number)) {
            call.registerCallback(callback);
            mapCall.put(number, call);
            mapCallback.put(number, callback);
        }
        if (!holdList.contains(call)) {
            holdList.add(call);
        }
        if (currentCall == null) {
            currentCall = call;
        }
        callStateChange(call);
    }

    @Override
    public void onCallRemove(Call call) {
        removeCall(call);
        refresh();
    }

    // CallBase hooks

    @Override
    public void onCallAdded(Call call) {
        currentCall = call;
    }

    @Override
    public void onCallActive(Call call) {
        currentCall = call;
        String number = getNumber(call);
        if (!mapCallCounter.containsKey(number)) {
            mapCallCounter.put(number, CallCounter.getInstance().listener(counterListener).start(call));
        }
    }

    @Override
    public void onCallDisconnected(Call call) {
        removeCall(call);
    }

    /**
     * CallBase sends each state to its hook (HOLDING has none); the screen is redrawn after
     * every change.
     */
    @Override
    public void callStateChange(Call call) {
        super.callStateChange(call);
        refresh();
    }

    /**
     * Forgets the call; another call of the list becomes current, and the screen closes with the
     * last one. Safe to run twice (DISCONNECTED state, then CallService.onCallRemoved).
     */
    private void removeCall(Call call) {
        String number = getNumber(call);
        if (hasMapKey(number)) {
            call.unregisterCallback(mapCallback.get(number));
            mapCall.remove(number);
            mapCallback.remove(number);
        }
        CallCounter counter = mapCallCounter.remove(number);
        if (counter != null) {
            counter.finish();
        }
        holdList.remove(call);
        if (call == currentCall) {
            currentCall = holdList.isEmpty() ? null : holdList.get(holdList.size() - 1);
        }
        if (holdList.isEmpty()) {
            finish();
        }
    }

    private void refresh() {
        updateUI();
        holdAdapter.notifyDataSetChanged();
        updateNotification();
    }

    private void updateUI() {
        if (currentCall == null) {
            return;
        }
        int state = currentCall.getState();
        String number = getNumber(currentCall);
        tvCallerName.setText(UI.getContactName(this, number));
        tvCallState.setText(getStateText(state));
        Long millis = CallCounter.mapCounterMillis.get(number);
        tvCallTime.setText(millis != null ? holdAdapter.getTimeInMinSecFormat(millis) : "");

        boolean ringing = state == Call.STATE_RINGING;
        btnAnswer.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btnReject.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btnEnd.setVisibility(ringing ? View.GONE : View.VISIBLE);
        btnHold.setVisibility(state == Call.STATE_ACTIVE || state == Call.STATE_HOLDING ? View.VISIBLE : View.GONE);
        btnHold.setText(state == Call.STATE_HOLDING ? "Unhold" : "Hold");
    }

    private String getStateText(int state) {
        switch (state) {
            case Call.STATE_RINGING:
                return "Incoming call";
            case Call.STATE_DIALING:
            case Call.STATE_CONNECTING:
                return "Calling...";
            case Call.STATE_ACTIVE:
                return "Active";
            case Call.STATE_HOLDING:
                return "On hold";
            case Call.STATE_DISCONNECTED:
                return "Call ended";
            default:
                return "";
        }
    }

    /**
     * Both notifications share one id: the incoming one (accept/decline) while the current call
     * rings, the ongoing one while the screen is in the background, none otherwise.
     */
    private void updateNotification() {
        if (currentCall != null && currentCall.getState() == Call.STATE_RINGING) {
            IncomingCallNotification.getInstance().with(this).setCall(currentCall).show();
        } else if (currentCall != null && inBackground) {
            BackgroundCallNotification.getInstance().with(this).show();
        } else {
            // Not BackgroundCallNotification.dismiss(): it does nothing until its own show() ran.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(271296);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        updateNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        updateNotification();
    }

    @Override
    protected void onDestroy() {
        proximitySensor.deactivate();
        super.onDestroy();
    }

    /**
     * ContactActivity returns the picked contact as the "number" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
            String number = data.getStringExtra("number");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                telecomManager.placeCall(Uri.fromParts("tel", number, null), new Bundle());
            }
        }
    }

}
