/*
 * Counts how long a call has lasted, in one-second steps, and reports each step. start() saves the
 * call and posts the runnable one second later. Each run adds 1000 ms, stores the total in the
 * static mapCounterMillis under the call's number ("Conference" when the call has no handle),
 * calls the listener and posts itself again. finish() removes that map entry, cancels the pending
 * run and nulls handler and runnable, so a later start() on the same instance posts nothing.
 * getInstance builds a new counter on every call, so each counter keeps its own total while all of
 * them share the map.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.handler;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.util.Log;

import java.util.HashMap;

public class CallCounter {

    private Call call;
    private long totalMillis;
    public static final String TAG = "CallCounter";
    public static final HashMap<String, Long> mapCounterMillis = new HashMap<>();
    private CallCounterListener listener;
    /**
     * The handler runs the ticks on the looper of the thread that created this counter.
     */
    public Handler handler = new Handler(Looper.myLooper());

    public static CallCounter getInstance() {
        return new CallCounter();
    }

    public CallCounter listener(CallCounterListener listener) {
        this.listener = listener;
        return this;
    }

    public CallCounter start(Call call) {
        this.call = call;
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, 1000);
        }
        return this;
    }

    public void finish() {

        String number = getNumber(call);
        if (number == null) {
            number = "Conference";
        }
        // The key is rebuilt the same way run() builds it, so it matches the entry that the ticks
        // wrote.
        mapCounterMillis.remove(number);
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
    }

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

    public interface CallCounterListener {
        void onTick(Call call, long millis);
    }

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String number = getNumber(call);
            if (number == null) {
                number = "Conference";
            }
            // For example, after three ticks totalMillis is 3000, and that value is what the map
            // and the listener receive.
            totalMillis = totalMillis + 1000;

            if (null != mapCounterMillis) {
                mapCounterMillis.put(number, totalMillis);
            }

            if (listener != null) {
                listener.onTick(call, totalMillis);
            } else {
                Log.d(TAG, "run: counter listener null");
            }

            // Posting itself again keeps the one-second rhythm until finish() removes the pending
            // callback.
            handler.postDelayed(runnable, 1000);
        }
    };

}
