/*
 * Tracks the phone's call state in a static flag that other code can read. Ringing sets it true,
 * while idle and off-hook clear it. On ringing it also schedules a log of the incoming number half
 * a second later.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Static, so all instances share it; it is false until the first ringing callback arrives.
     */
    public static Boolean phoneRinging = false;

    public MyPhoneStateListener() {
    }

    @Override
    public void onCallStateChanged(int state,final String incomingNumber){
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("DEBUG", "IDLE");
                phoneRinging = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("DEBUG", "OFFHOOK");
                phoneRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("DEBUG", "RINGING");

                phoneRinging = true;
                // new Handler() binds to the calling thread's Looper, so the callback must arrive
                // on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i( "TAG", "onCallStateChanged: HARSHINCOMING"+ incomingNumber);
                    }
                }, 500);

                break;
        }
    }
}
