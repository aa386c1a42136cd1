/*
 * Shows a full-screen looping video overlay with accept and reject buttons while the system has
 * this in-call service bound. onCreate reads the number saved under "number" in "MyPref", looks up
 * a contact name below Android 9, and calls addWindow, which builds the overlay, wires both
 * buttons and adds it to the window manager. Accept sends a headset-hook press after one second:
 * on Android 8 and later through the telecom media session, earlier through a shell input command
 * with headset broadcasts as the fallback. Reject stops the video, ends the call and removes the
 * overlay. The fields windowManager, container and params are set in addWindow and then used by
 * the click handlers and onDestroy, so addWindow must run before any of them.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.receiver.PhoneStateBroadcastReceiver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Runs as the app's InCallService, so the system binds it for calls and onCreate runs when that
 * binding starts the service.
 */
public class CallerService extends InCallService {
    WindowManager windowManager;
    View container;
    Context mContext;
    String name;
    private LayoutInflater inflate;
    TextView nameTV, phoneTV;
    VideoView videoView;
    String video_path;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ImageView Reject,Accept;
    /**
     * Public coordinates that no method shown here reads or writes.
     */
    public int paramX;
    public int paramY;
    WindowManager.LayoutParams params;
    int LAYOUT_FLAG;
    /**
     * Stays null until onTaskRemoved creates it, and both places that unregister it check for null
     * first.
     */
    PhoneStateBroadcastReceiver phoneStateBroadcastReceiver;
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        Log.i("TAG", "onCallAdded: ");
        if (call != null && call.getDetails() != null && call.getDetails().getHandle() != null) {
            Log.i("TAG", "onCallAdded:ROBINCALL "+call.getDetails().getHandle().getSchemeSpecificPart());
        } else {
            Log.i("TAG", "onCallAdded:ROBINCALL failed to get number");
        }

    }
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // From Android 9 the caption is always "Unknown". Below that, getContactName returns ""
        // when no contact matches, so the name line is left blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = "Unknown";
        }else {
            name = getContactName(pref.getString("number", "1234567890"), mContext);
        }
        addWindow(name, pref.getString("number", "1234567890"));
    }
    /**
     * Views are found and listeners attached before the final addView, so the overlay is fully
     * wired before it can be touched.
     */
    public void addWindow(String name, String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        inflate = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        container = inflate.inflate(R.layout.aarusoftwords_activity_play_video_overlay, null);
        nameTV = container.findViewById(R.id.tv_incall_name);
        phoneTV = container.findViewById(R.id.pho_no);
        videoView = container.findViewById(R.id.video_view);
        Reject = container.findViewById(R.id.btn_reject);
        Accept = container.findViewById(R.id.btn_accept);
        // Reads from the default preferences, not from "MyPref". An unset key gives an empty path,
        // and the error listener below then handles the failure.
        video_path = PreferenceManager.getDefaultSharedPreferences(this).getString("uri_path","");
        Log.e("video_path",video_path);
        videoView.setVideoPath(video_path);
        nameTV.setText(name);
        phoneTV.setText(number);
        // Playback can only start after the asynchronous prepare, so start is called from here and
        // not right after setVideoPath.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(1000, 1000);
                videoView.start();
            }
        });
        // Selects one animation from the stored index: 0 is blink, 1 bounce, 2 fadein, 3 rotate, 4
        // shake and 5 shake3. For example, a stored 4 loads shake. When no value is stored, the
        // default of 3 picks rotate.
        int anim = pref.getInt("anim",3);
        Animation animation = null;
        if(anim==0){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.blink);
        }
        if(anim==1){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        }
        if(anim==2){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
        }
        if(anim==3){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        }
        if(anim==4){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        }
        if(anim==5){
             animation = AnimationUtils.loadAnimation(mContext, R.anim.shake3);
        }
        // Both buttons run the same Animation instance, so they move in step.
        Accept.startAnimation(animation);
        Reject.startAnimation(animation);
        // Returning true tells VideoView the error was handled, so it shows no error dialog of its
        // own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "setOnErrorListener ");
                return true;
            }
        });
        // Restarting on completion makes the video loop for as long as the overlay is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
                // Play again
            }

        });
        // MATCH_PARENT for both width and height makes the overlay cover the screen. The
        // show-when-locked, turn-screen-on and dismiss-keyguard flags let it appear over the lock
        // screen.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSLUCENT);
        Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video_path", "accept");
                // The Handler is created inside onClick on the UI thread, so the answer attempt
                // runs on that thread one second (1000 ms) after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A first Accept or a Reject already removed the overlay; another hook
                        // press would hang the answered call up.
                        if (container.getParent() == null)
                            return;
                        // From Android 8 on, the call is answered only through media sessions. The
                        // shell and broadcast route below is used only on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MediaSessionManager m = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
                                List<MediaController> controllers;
                                try {
                                    // getActiveSessions throws SecurityException unless the named
                                    // component has notification-listener access. In that case the
                                    // tap does nothing and the overlay stays.
                                    controllers = m.getActiveSessions(
                                        new ComponentName(mContext, ServiceDemo.class));
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // Answer by sending a headset hook press to the telecom media session
                                for (MediaController mediaController : controllers) {
                                    // Only the session owned by the telecom package receives the
                                    // press. If no such session is active, nothing is sent and the
                                    // overlay is not removed.
                                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                        windowManager.removeViewImmediate(container);
                                        break;
                                    }
                                }
                            }
                        }else {
                            answerCall1();
                            // This flag is written only on the pre-Android 8 path. commit writes
                            // it synchronously before the runnable ends.
                            editor.putInt("third_call", 1);
                            editor.commit();
                        }
                    }
                }, 1000);
            }
        });

        Reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video_path","reject");
                // Playback is stopped before the view is removed, so the video does not keep
                // playing once the overlay is gone.
                if (videoView!=null)
                {
                    videoView.stopPlayback();
                }

                endCall(mContext);
                windowManager.removeViewImmediate(container);

            }
        });
        Log.e("video_path", "addView");

        // addView throws without the draw-over-other-apps permission; the call then goes on
        // without the overlay.
        try {
            windowManager.addView(container, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shell command is "input keyevent 79", where 79 is KEYCODE_HEADSETHOOK. waitFor blocks
     * the UI thread until the command exits.
     */
    public void answerCall1() {
        try {
            // The broadcast route is tried when the process cannot start (IOException) or the
            // command exits with an error.
            if (Runtime.getRuntime().exec("input keyevent "
                    + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK)).waitFor() != 0)
                answerRingingCallWithIntent();
        }
        catch (IOException | InterruptedException e) {
            answerRingingCallWithIntent();
        }
    }
    /**
     * Imitates a wired headset by sending, in order, a plug event, a hook-button down and up, and
     * an unplug event. All four are ordered broadcasts that reach only receivers holding
     * CALL_PRIVILEGED. Any exception is printed and the remaining broadcasts are skipped.
     */
    public void answerRingingCallWithIntent()
    {
        try {
            {
                Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
                // FLAG_RECEIVER_REGISTERED_ONLY keeps the plug and unplug events away from
                // receivers declared in manifests.
                headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetPluggedIntent.putExtra("state", 1);
                headSetPluggedIntent.putExtra("microphone", 1);
                headSetPluggedIntent.putExtra("name", "Headset");
                getApplicationContext().sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");

                Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                btnDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                mContext.sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");

                Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                btnUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                mContext.sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");

                Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedIntent.putExtra("state", 0);
                headSetUnPluggedIntent.putExtra("microphone", 1);
                headSetUnPluggedIntent.putExtra("name", "Headset");
                mContext.sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches the number through PhoneLookup's filter URI, with the number URI-encoded so
     * characters such as '+' survive in the path. Returns the display name of the first row, or ""
     * when the cursor is null or empty. The cursor is closed on both of those paths.
     */
    public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME };
        String contactName="";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }
    public void endCall(Context context)
    {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From Android 9, TelecomManager ends the call (ANSWER_PHONE_CALLS).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall())
                return;
            // Else, or when that ends nothing, reaches the hidden getITelephony and then endCall
            // through reflection. Any failure, such as a missing method or a denied access, is
            // only printed and leaves the call as it is.
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephony); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.setAccessible(true); // Make it accessible
            m.invoke(telephonyService); // invoke endCall()
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(container);
            }
        }catch (Exception e){}
        if (phoneStateBroadcastReceiver != null)
            unregisterReceiver(phoneStateBroadcastReceiver);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("Serviceclass", "onTaskRemoved called");
        // Shows a short "Removed" toast through a Handler on the calling thread's looper.
        new Handler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Removed",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        // After the task is swiped away, a PHONE_STATE receiver is registered on this service's
        // context, in place of an earlier one, until onDestroy.
        IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        if (phoneStateBroadcastReceiver != null)
            unregisterReceiver(phoneStateBroadcastReceiver);
        phoneStateBroadcastReceiver = new PhoneStateBroadcastReceiver();
        registerReceiver(phoneStateBroadcastReceiver, phoneStateFilter);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // InCallService's binder is how the system hands over the calls.
        return super.onBind(intent);
    }
}
