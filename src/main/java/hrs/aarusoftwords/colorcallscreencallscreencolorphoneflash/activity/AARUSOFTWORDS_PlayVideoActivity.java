/*
 * Shows a call screen as a full-screen overlay window that loops a chosen video behind the
 * caller's number and contact name, with animated accept and reject buttons. onCreate sets the
 * lock-screen and fullscreen flags, then incomingDisplay reads the "MyPref" settings, silences the
 * ringer while saving its mode for onDestroy, sets the music volume, starts playback and adds the
 * inflated view to the WindowManager. Accept waits one second, then picks an answering path by
 * Android version: media-session key events sent to the telecom session, the Call_receive thread,
 * or answerCall1 with its broadcast fallback. Reject stops the video, calls endCall and closes the
 * activities. The public static fields hold the last created screen and its window manager.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.MyCallback;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.ServiceDemo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

public class AARUSOFTWORDS_PlayVideoActivity extends Activity implements MyCallback {
    /**
     * Static, so each incomingDisplay call replaces it for every instance; onDestroy removes
     * viewIn through whichever manager is stored here at that time.
     */
    public static WindowManager windowManager;
    String phoneno, path, video_path;
    private static Date callStartTime;
    VideoView v_view;
    /**
     * Set to this in incomingDisplay, so it points at the most recently displayed screen.
     */
    public static Activity incomingActivity;
    WindowManager.LayoutParams paramsIn;
    public static boolean isActivityOpened = true;
    TelephonyManager telephonyManager;
    View viewIn;
    /**
     * Three handles to the same audio service: audioManager saves and restores the ringer mode,
     * mAudioManager sets the music volume, and am switches to vibrate when "third_call" is 1.
     */
    AudioManager am, audioManager, mAudioManager;
    TextView name, phone_no;
    String callerName;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Ringer mode read before the ringer is silenced; onDestroy writes it back.
     */
    int mode;
    ImageView accept, reject, bg_image;
    LinearLayout oView;
    Ringtone currentRingtone;
    boolean bool, audio;
    /**
     * Copies of the "mute_on" and "full_screen_on" preferences, where 1 means the option is on.
     */
    int mute_mode, screen_mode;
    /**
     * Display size in pixels, recorded near the end of incomingDisplay.
     */
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the lock screen, wake the display and keep it on
        // while the call rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aarusoftwords_activity_play_video);
        incomingDisplay();
        Log.e("boom", "PlayVideoAct");
    }

    /**
     * Mutes the ring stream and raises music to its maximum so the video's sound replaces the
     * ringtone; flag 0 shows no volume UI.
     */
    private void setupSoundCall() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Answers by injecting a headset-hook key through a shell command. If the command cannot be
     * started (IOException) or exits with an error, it falls back to the broadcast sequence.
     */
    public void answerCall1() {
        try {
            // waitFor blocks the calling thread until the shell command exits; a non-zero exit
            // status also triggers the broadcast fallback.
            if (Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK)).waitFor() != 0)
                answerRingingCallWithIntent();
        } catch (IOException | InterruptedException e) {
            answerRingingCallWithIntent();
        }
    }

    /**
     * Imitates a wired headset by sending, in this order, a plug-in, a hook-key down, a hook-key
     * up and an unplug, so the hook press arrives while a headset appears to be present. Each is
     * an ordered broadcast that only receivers holding CALL_PRIVILEGED get; any exception is
     * printed and the method returns.
     */
    public void answerRingingCallWithIntent() {
        try {
            Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            // FLAG_RECEIVER_REGISTERED_ONLY limits the plug broadcast to receivers registered at
            // runtime, not ones declared in a manifest.
            headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPluggedIntent.putExtra("state", 1);
            headSetPluggedIntent.putExtra("microphone", 1);
            headSetPluggedIntent.putExtra("name", "Headset");
            getApplicationContext().sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");

            Intent mediaButtonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            mediaButtonDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
            getApplicationContext().sendOrderedBroadcast(mediaButtonDown, "android.permission.CALL_PRIVILEGED");

            Intent mediaButtonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            mediaButtonUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
            getApplicationContext().sendOrderedBroadcast(mediaButtonUp, "android.permission.CALL_PRIVILEGED");

            Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedIntent.putExtra("state", 0);
            headSetUnPluggedIntent.putExtra("microphone", 1);
            headSetUnPluggedIntent.putExtra("name", "Headset");
            getApplicationContext().sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MyCallback hook; here it only writes a log line.
     */
    @Override
    public void doStuff() {

        Log.e("AVYU123", "AVYU123");
    }

    /**
     * Ends the call: from Android 9 through TelecomManager (ANSWER_PHONE_CALLS), else, or when that
     * ends nothing, through the hidden ITelephony object reached by reflection. Every failure
     * (missing method, denied access, null service) is printed and ignored, so the call can keep
     * ringing.
     */
    public void endCall(Context context) {
        try {
            // A true result from TelecomManager ends the method, and false falls through to
            // reflection. A SecurityException from a missing permission is caught below, so in
            // that case reflection is not tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall())
                return;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod only finds methods declared on this exact runtime class, not
            // inherited ones. A missing method throws and lands in the catch.
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.setAccessible(true); // Make it accessible
            m.invoke(telephonyService); // invoke endCall()

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Looks up a display name through PhoneLookup and returns only the first matching row. The
     * result is "" when the cursor is null or empty, and the caller shows "Unknown" in that case.
     */
    public String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes any HOME key event that reaches this method; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    void setLayout() {
        // Scales a 220-pixel size on a 1080x1920 reference screen to the real display. On 720x1280
        // the size is 220*720/1080 = 146 wide (146.67 truncated) and 220*1280/1920 = 146 high.
        // Both buttons share one params object with weight 1, so they split the row equally.
        LinearLayout.LayoutParams positiveParam = new LinearLayout.LayoutParams(220 * getResources().getDisplayMetrics().widthPixels / 1080,
                220 * getResources().getDisplayMetrics().heightPixels / 1920);
        positiveParam.weight = 1.0f;
        positiveParam.gravity = Gravity.CENTER;
        accept.setLayoutParams(positiveParam);
        reject.setLayoutParams(positiveParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay view was added straight to the window manager, so it must be removed here or
        // it stays on screen after the activity is gone. It has no parent when addView failed.
        if (viewIn.getParent() != null)
            windowManager.removeView(viewIn);
        // The ringer mode saved in incomingDisplay is put back.
        audioManager.setRingerMode(mode);
    }

    /**
     * Builds the overlay, applies the audio and layout preferences, wires the buttons and attaches
     * the view. It runs once from onCreate, and the attach step comes last.
     */
    public void incomingDisplay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int windowType;
        // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR, which is drawn above most windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Full-size window that wakes the screen, shows over the lock screen and may extend past
        // the screen edges; TRANSLUCENT gives the window an alpha channel.
        paramsIn = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        try {
            // The current ringer mode is saved before silencing so that onDestroy can restore it;
            // any exception here is ignored and setup goes on.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                mode = audioManager.getRingerMode();
            if (this.audioManager != null)
                this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } catch (Exception e) {
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is attached to the window manager, not to the
        // activity's content view.
        viewIn = inflater.inflate(R.layout.aarusoftwords_activity_play_video_overlay, null);
        Animation animation = null;

        incomingActivity = this;
        isActivityOpened = true;

        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        v_view = viewIn.findViewById(R.id.video_view);
        // "full_screen_on" defaults to 1, which pins the video to all four edges of its parent.
        // Any other value pins only the left and right edges and adds END_OF with no anchor view.
        screen_mode = pref.getInt("full_screen_on", 1);
        if (screen_mode == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            v_view.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.END_OF);
            v_view.setLayoutParams(params);
        }

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // "mute_on" defaults to 0. A value of 1 sets music volume to 0; any other value requests
        // index 100.
        mute_mode = pref.getInt("mute_on", 0);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (mute_mode == 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
        }

        // When "third_call" is 1 (the pre-6.0 accept path stores this), music is muted and the
        // ringer switches to vibrate, overriding the mute_on choice above. Nothing in this file
        // resets it to 0.
        int third_call = pref.getInt("third_call", 0);
        if (third_call == 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }

        // The video path comes from the default shared preferences, unlike the other settings,
        // which come from "MyPref"; it defaults to "".
        video_path = PreferenceManager.getDefaultSharedPreferences(this).getString("uri_path", "");
        Log.e("video_path", video_path);
        v_view.setVideoPath(video_path);

        // VideoView holds a start request until the player is prepared, so calling start straight
        // after setVideoPath still begins playback.
        try {
            v_view.requestFocus();
            v_view.start();
            Log.e("exe", "try");
        } catch (Exception e) {
            Log.e("exe", "" + e);
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog over the
        // call screen and does not call the completion listener.
        v_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "setOnErrorListener ");
                return true;
            }
        });
        // Restarting on completion loops the video for as long as the screen stays up.
        v_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                v_view.requestFocus();
                v_view.start();
            }
        });

        reject = viewIn.findViewById(R.id.btn_reject);
        accept = viewIn.findViewById(R.id.btn_accept);
        phone_no = viewIn.findViewById(R.id.pho_no);
        name = viewIn.findViewById(R.id.tv_incall_name);

        // "anim" defaults to 3 (rotate), and the values 0 to 5 select one of six animation
        // resources. The same Animation object runs on both buttons.
        int anim_no = pref.getInt("anim", 3);
        if (anim_no == 0) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        }
        if (anim_no == 1) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        }
        if (anim_no == 2) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        }
        if (anim_no == 3) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        }
        if (anim_no == 4) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        }
        if (anim_no == 5) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake3);
        }
        accept.startAnimation(animation);
        reject.startAnimation(animation);

        // The number comes from the "phoneno" extra and is shown as given, while the contact
        // lookup supplies the name line.
        phoneno = getIntent().getStringExtra("phoneno");
        callerName = getContactName(phoneno, getApplicationContext());

        phone_no.setText(phoneno);
        if (callerName.equals("")) {
            name.setText("Unknown");
        } else {
            name.setText(callerName);
        }

        // Each tap schedules the answer one second later on the main thread. From Android 8.0 the
        // hook down and up events go to the telecom media session. Android 6.0 and 7.x use
        // Call_receive on a new thread, and older versions use answerCall1.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A first Accept or a Reject already closes the screen; another hook
                        // press would hang the answered call up.
                        if (isFinishing())
                            return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            TelecomManager telecomManager = (TelecomManager) getApplication().getSystemService(Context.TELECOM_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                                try {
                                    // getActiveSessions needs ServiceDemo to be an enabled
                                    // notification listener; without it the call throws a
                                    // SecurityException, which is printed and leaves the screen
                                    // open. Only a session owned by the telecom package gets the
                                    // key events.
                                    for (MediaController mediaController : mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), ServiceDemo.class))) {
                                        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                            finishAffinity();
                                            break;
                                        }
                                    }
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Runs off the main thread; Call_receive finishes this activity
                                // once it finds the telecom session.
                                Thread thread = new Thread(new Call_receive(AARUSOFTWORDS_PlayVideoActivity.this));
                                thread.start();
                            } else {
                                answerCall1();
                                // commit writes "third_call" synchronously, so the next call
                                // screen reads 1 and starts muted on vibrate.
                                editor.putInt("third_call", 1);
                                editor.commit();

                            }
                        }
                    }
                }, 1000);
            }
        });
        // Playback stops before the call is ended, and finishAffinity then closes this activity
        // together with the activities below it that share its affinity.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_view != null) {
                    v_view.stopPlayback();
                }
                endCall(AARUSOFTWORDS_PlayVideoActivity.this);
                finishAffinity();
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // If addView throws, for example without permission to draw over other apps, the exception
        // is swallowed and the activity stays up without the overlay.
        if (windowManager != null && viewIn != null) {
            try {
                windowManager.addView(viewIn, paramsIn);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runnable for the Android 6.0 and 7.x accept path. It sends only a hook-key UP event to the
     * telecom session, where the 8.0+ path sends DOWN then UP. Its finish() call is the enclosing
     * activity's overridden finish, made from the background thread.
     */
    class Call_receive implements Runnable {
        final AARUSOFTWORDS_PlayVideoActivity activity;

        Call_receive(AARUSOFTWORDS_PlayVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager mediaSessionManager = (MediaSessionManager) activity.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                    for (MediaController mediaController : mediaSessionManager.getActiveSessions(new ComponentName(activity.getApplicationContext(), ServiceDemo.class))) {
                        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            finish();
                            break;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

}
