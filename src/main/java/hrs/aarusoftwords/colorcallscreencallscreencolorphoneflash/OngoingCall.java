package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.telecom.Call;
import android.telecom.VideoProfile;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Holds the one shared call and publishes its states on the state stream. The call and the stream
 * are static, so every instance works on the same call.
 */
public class OngoingCall {

    public static final BehaviorSubject<Integer> state = BehaviorSubject.create();

    private static Call call;

    private static final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int newState) {
            state.onNext(newState);
        }
    };

    /**
     * Moves the callback from the previous call to the new one and publishes the new call's current
     * state. Null only forgets the previous call.
     */
    public void setCall(Call value) {
        if (call != null) {
            call.unregisterCallback(callback);
        }
        if (value != null) {
            value.registerCallback(callback);
            state.onNext(value.getState());
        }
        call = value;
    }

    public void answer() {
        call.answer(VideoProfile.STATE_AUDIO_ONLY);
    }

    public void hangup() {
        call.disconnect();
    }
}
