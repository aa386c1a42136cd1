/*
 * Reacts to phone-state broadcasts and, for incoming calls, shows a full-screen overlay that loops
 * a video with the caller's name and number and animated accept and reject buttons. onReceive does
 * nothing unless "theme_on" in the default preferences is 1. On RINGING it stores the number in
 * "MyPref" and starts CallerService; IDLE and OFFHOOK stop that service and take down the overlay.
 * addWindow builds the overlay and wires its buttons: accept injects a headset-hook key press, and
 * reject ends the call through reflection. addWindow and the button handlers use mContext, pref
 * and editor, which only onReceive sets, so onReceive must have run first on the same instance.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.MyCallback;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.MyPhoneStateListener;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PlayVideoActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.CallerService;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.ServiceDemo;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Acts on phone-state broadcasts only while "theme_on" in the default preferences is 1. RINGING saves the number
 * and starts CallerService; IDLE and OFFHOOK stop CallerService and remove the overlay.
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {


    /**
     * Replaced on every onReceive call. addWindow and the button handlers use whichever context
     * arrived last.
     */
    Context mContext;
    MyCallback myCallback;

    public PhoneStateBroadcastReceiver() {

    }

    int LAYOUT_FLAG;
    AudioManager am;
    int switch_button;
    SharedPreferences pref;
    String video_path;
    AARUSOFTWORDS_PlayVideoActivity playVideoActivity;
    String phoneNumber;
    public int paramX;
    public int paramY;
    WindowManager.LayoutParams params;
    WindowManager windowManager;
    VideoView videoView;
    TextView nameTV,phoneTV;
    RelativeLayout container;
    ImageView Reject,Accept;
    SharedPreferences.Editor editor;
    /**
     * Static so that it outlives individual receiver instances, which limits registration with
     * TelephonyManager to one listener per process.
     */
    static MyPhoneStateListener customPhoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.mContext = context;

        // "MyPref" holds "number", "anim" and "third_call". The theme switch and the video path
        // are read from the default preferences instead.
        pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        // One listener is registered with TelephonyManager, on the first broadcast received.
        if (customPhoneListener == null) {
            customPhoneListener = new MyPhoneStateListener();
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // A missing key reads as 0, so the receiver stays inactive until the switch has been
        // stored as 1.
        switch_button = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("theme_on", 0);
        if(switch_button==1) {


            am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


            // On API 27 and below the number comes from the "incoming_number" extra. On later
            // versions a fixed digit string is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                phoneNumber = intent.getExtras().getString("incoming_number");
            }
            else {
                phoneNumber="1234567890";
            }

            // Log.e throws on a null message, so a missing number is logged from the catch instead
            // of stopping onReceive.
            try {
                Log.e("phone", phoneNumber);
            } catch (Exception e) {
                Log.e("phone", e + "");
            }

            if (intent.getExtras() != null) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                Log.e("phone2", phoneNumber + "");

                if (state != null) {
                    Log.e("phone3", phoneNumber + "");

                    // The three checks are independent ifs, but a state string equals at most one
                    // of the constants, so only one branch runs per broadcast.
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                        Log.e("STATE", "RING");

                        // apply() writes asynchronously. The value is already visible through this
                        // preferences object when CallerService is started on the next line.
                        editor.putString("number", phoneNumber);
                        editor.apply();

                        Log.e("phone4", phoneNumber + "");

                        mContext.startService(new Intent(mContext, CallerService.class));


                    }

                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                        Log.e("STATE", "IDLE");
                        Log.e("video_path", "IDLE");

                        mContext.stopService(new Intent(mContext, CallerService.class));

                        // windowManager is non-null only if addWindow ran on this same receiver
                        // instance. Otherwise the service is stopped and nothing is removed.
                        if (windowManager != null) {
                            windowManager.removeViewImmediate(container);
                        }


                    }


                    // Answering the call ends the overlay too, exactly as IDLE does.
                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                        Log.e("STATE", "OFFHOOK");
                        Log.e("video_path", "OFFHOOK");
                        mContext.stopService(new Intent(mContext, CallerService.class));

                        if (windowManager != null) {
                            windowManager.removeViewImmediate(container);
                        }


                    }
                }
            }
        }
    }

    public void addWindow(String name, String phoneNO) {

        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on. Earlier versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The layout is inflated with no parent, so its window size comes from params at addView
        // rather than from the XML root.
        container = (RelativeLayout) inflater.inflate(R.layout.aarusoftwords_activity_play_video_overlay, null);
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        nameTV = container.findViewById(R.id.tv_incall_name);
        phoneTV = container.findViewById(R.id.pho_no);
        videoView = container.findViewById(R.id.video_view);
        Reject=container.findViewById(R.id.btn_reject);
        Accept=container.findViewById(R.id.btn_accept);

        //set the video
        video_path = PreferenceManager.getDefaultSharedPreferences(mContext).getString("uri_path", "");

        Log.e("video_path", video_path);
        videoView.setVideoPath(video_path);
        nameTV.setText(name);
        phoneTV.setText(phoneNO);
        videoView.start();

        //animation
        Animation animation = null;
        // "anim" picks the button animation by index. For example 1 loads bounce and 5 loads
        // shake3, and with no stored value it defaults to 3, which loads rotate.
        int anim=pref.getInt("anim",3);
        if(anim==0) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.blink);
        }
        if(anim==1) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        }
        if(anim==2) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
        }
        if(anim==3) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        }
        if(anim==4) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        }
        if(anim==5) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.shake3);
        }
        // The same Animation instance drives both buttons, so they move in step.
        Accept.startAnimation(animation);
        Reject.startAnimation(animation);
        // Returning true marks the error as handled, which makes VideoView skip its error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {


                Log.d("video", "setOnErrorListener ");

                return true;
            }
        });

        // Restarting on completion makes the video loop for as long as the overlay is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.start();

            }
        });

        // The window covers the whole screen, appears over the lock screen, wakes the display and
        // dismisses the keyguard. RGB_888 makes it opaque.
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.RGB_888
        );


        Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("video_path", "accept");
                // The answer attempt runs one second after the tap on a Handler bound to the
                // current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            TelecomManager tm = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MediaSessionManager manager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);

                                // Answer by sending a headset-hook press to the telecom media session
                                for (MediaController controller : manager.getActiveSessions(new ComponentName(mContext,ServiceDemo.class))) {
                                    if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                        // The overlay is removed only when a telecom session was
                                        // found. If none is active, the overlay stays up.
                                        windowManager.removeViewImmediate(container);
                                        break;
                                    }
                                }


                            }
                        }
                        else{

                            // Below API 26 the call is answered through a shell key event, and
                            // "third_call" is then written synchronously with commit().
                            answerCall1();
                            editor.putInt("third_call",1);
                            editor.commit();

                        }
                    }
                }, 1000);
            }
        });


        Reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("video_path", "reject");

                // Playback is stopped before the call is ended, so the player is released even if
                // endCall fails.
                if (videoView != null) {
                    videoView.stopPlayback();
                }

                endCall(mContext);
                windowManager.removeViewImmediate(container);

            }
        });



            Log.e("video_path", "addView");
            // addView throws if the app may not draw overlays. On success the overlay stays until
            // one of the removeViewImmediate calls.
            windowManager.addView(container, params);
        }


        /**
         * Runs "input keyevent" with the headset-hook key code. Only an IOException from starting
         * the process switches to the broadcast route, so a process that starts but fails is not
         * detected.
         */
        public void answerCall1(){
            try{
                Runtime.getRuntime().exec("input keyevent "+ Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
            }catch (IOException e){
                answerRingingCallWithIntent();
            }

        }



        /**
         * Sends four ordered broadcasts in this order: headset plugged (state 1), hook down, hook
         * up, headset unplugged (state 0). Each broadcast reaches only receivers holding
         * CALL_PRIVILEGED. Any exception is
         * printed and swallowed.
         */
        public void answerRingingCallWithIntent() {
            try {
                Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG); headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY); headSetPluggedIntent.putExtra("state", 1);
                headSetPluggedIntent.putExtra("microphone", 1); headSetPluggedIntent.putExtra("name", "Headset"); mContext . sendOrderedBroadcast (headSetPluggedIntent , "android.permission.CALL_PRIVILEGED");

                Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON); btnDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)); mContext . sendOrderedBroadcast (btnDown , "android.permission.CALL_PRIVILEGED");

                Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON); btnUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)); mContext . sendOrderedBroadcast (btnUp , "android.permission.CALL_PRIVILEGED");

                Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG); headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY); headSetUnPluggedIntent.putExtra("state", 0);
                headSetUnPluggedIntent.putExtra("microphone", 1); headSetUnPluggedIntent.putExtra("name", "Headset"); mContext . sendOrderedBroadcast (headSetUnPluggedIntent , "android.permission.CALL_PRIVILEGED");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        /**
         * Looks up the number through PhoneLookup's filter URI with the number URL-encoded. It
         * returns the display name of the first match, or "" when there is no row or the query
         * returns a null cursor. The cursor is closed before returning.
         */
        public String getContactName(String phoneNumber, Context context) {
            Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};

            String contactName = "";
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }

            return contactName;
        }

        /**
         * Gets the internal ITelephony object through the hidden getITelephony method and calls
         * its endCall by reflection. Any failure is printed and swallowed, so the reject handler
         * still goes on to remove the overlay.
         */
        public void endCall(Context context) {

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    Class c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
                    c = Class.forName(telephonyService.getClass().getName()); // Get its class
                    m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                    m.setAccessible(true);
                    m.invoke(telephonyService); // Invoke endCall() on the ITelephony object

                } catch (Exception e) {
                    e.printStackTrace();
                }
    }



}
