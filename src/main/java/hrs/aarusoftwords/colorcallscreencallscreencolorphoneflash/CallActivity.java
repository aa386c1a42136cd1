/*
 * Shows a full-screen call screen over the lock screen, styled by a stored animation choice and a
 * looping, muted background video. onCreate builds the views and reads the caller's number from
 * the intent data. onStart subscribes to OngoingCall.state: each emitted state reshapes the
 * controls through updateUi, and a second subscription finishes the screen one second after the
 * first disconnected state. Answer and hang-up go through OngoingCall. Speaker, mute and keypad
 * tones use the static Call and InCallService that CallService stores, so they work only after
 * CallService has received a call. The proximity sensor dims the screen while it is registered,
 * between onResume and onPause.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class CallActivity extends AppCompatActivity implements SensorEventListener {
    private static final int SENSOR_SENSITIVITY = 4;
    TextView one, two, three, four, five, six, seven, eight, nine, zero;
    EditText edittext;
    int positionFromCustomButton;
    CountDownTimer countDownTimer;
    ImageView accept, reject, imageView, speaker, dialpad, mic, dialpadDismiss;
    ConstraintLayout incomingLayout;
    Chronometer timer;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private OngoingCall ongoingCall;
    private CompositeDisposable disposables;
    /**
     * Replaced in onCreate by the intent's handle or the unknown-caller text before updateUi can
     * run, so this first value is never shown.
     */
    private String number = "1234567890";
    PowerManager.WakeLock proximityWakeLock;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Animation shake = null;
    Context mContext;
    AudioManager audioManager;
    boolean isSpeakerOn, isMuteOn;
    TextView callInfo;
    VideoView video_view;
    String video_path;
    /**
     * Holds the digits typed on the in-call keypad, each with a space in front. Pressing 5 and
     * then 2 gives " 5 2".
     */
    String finalNumber = "";
    SharedPreferences.Editor editormyy;
    SharedPreferences prefmy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_call);
        reject = findViewById(R.id.hangup);
        accept = findViewById(R.id.answer);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        mContext = this;
        // Stored values 0 to 5 each select one animation and a matching pair of accept and reject
        // icons. With nothing stored, the default 3 selects the rotate animation and the fourth
        // icon set.
        int animType = pref.getInt("anim", 3);


        if (animType == 0) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.blink);
            accept.setImageResource(R.drawable.reciver_1);
            reject.setImageResource(R.drawable.reject_1);
        }

        if (animType == 1) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
            accept.setImageResource(R.drawable.reciver_2);
            reject.setImageResource(R.drawable.reject_2);
        }

        if (animType == 2) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
            accept.setImageResource(R.drawable.reciver_3);
            reject.setImageResource(R.drawable.reject_3);
        }
        if (animType == 3) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            accept.setImageResource(R.drawable.reciver_4);
            reject.setImageResource(R.drawable.reject_4);
        }

        if (animType == 4) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            accept.setImageResource(R.drawable.reciver_5);
            reject.setImageResource(R.drawable.reject_5);
        }

        if (animType == 5) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.shake3);
            accept.setImageResource(R.drawable.reciver_6);
            reject.setImageResource(R.drawable.reject_6);
        }


        imageView = findViewById(R.id.imageView);
        speaker = findViewById(R.id.speaker);
        dialpad = findViewById(R.id.dialpad);
        mic = findViewById(R.id.mic);
        timer = findViewById(R.id.timer);
        dialpadDismiss = findViewById(R.id.dialpadDismiss);
        incomingLayout = findViewById(R.id.incomingLayout);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);
        five = findViewById(R.id.five);
        six = findViewById(R.id.six);
        seven = findViewById(R.id.seven);
        eight = findViewById(R.id.eight);
        nine = findViewById(R.id.nine);
        zero = findViewById(R.id.zero);
        edittext = findViewById(R.id.edittext);



        // Both buttons run the same Animation object loaded above.
        accept.startAnimation(shake);
        reject.startAnimation(shake);


        callInfo = findViewById(R.id.callInfo);

        video_view = findViewById(R.id.video_view);
        // The path is read from the default preferences, where the Apply dialog stores it. If
        // nothing is stored, the bundled theme plays.
        video_path = PreferenceManager.getDefaultSharedPreferences(this).getString("uri_path", "android.resource://" + getPackageName() + "/" + R.raw.aarusoftwords_incoming_call);
        video_view.setVideoPath(video_path);
        Log.e("video_path", video_path);
        // Once the video is ready it starts, and its volume is set to 0 on both channels so it
        // plays silently.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                video_view.start();
                mp.setVolume(0, 0);
            }
        });


        ongoingCall = new OngoingCall();
        disposables = new CompositeDisposable();
        // These flags let the call screen appear over the keyguard, turn the display on when the
        // activity starts, and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // For a "tel:5551234" handle this yields "5551234". If the intent has no data (a withheld
        // number), getData() returns null and the exception is swallowed; the number then reads
        // "Unknown caller".
        try {
            number = getIntent().getData().getSchemeSpecificPart();
        } catch (Exception e) {
            number = getString(R.string.unknown_caller);
        }
        // Answering only tells OngoingCall to answer. The controls change later, when the state
        // stream emits the active state.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ongoingCall.answer();
            }
        });
        // After hanging up, finishAffinity closes this activity together with the activities
        // beneath it in the same task.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    ongoingCall.hangup();
                    finishAffinity();


            }
        });
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Restarting on completion makes the background video loop for as long as the screen shows
        // it.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video_view.start();
            }
        });


    }

    private void initProximitySensor() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.simplemobiletools.dialer.pro:wake_lock");
        proximityWakeLock.acquire(100000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens here and removal in
        // onPause, so the sensor only runs while the screen is in front.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every emitted state is passed to updateUi. onStop clears these subscriptions, and
        // onStart adds them again whenever the screen returns.
        disposables.add(OngoingCall.state.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                updateUi(integer);
            }
        }));

        // Only a disconnected state passes the filter. After a one-second delay, firstElement lets
        // finish run once, even if more disconnected states arrive.
        disposables.add(OngoingCall.state.filter(new Predicate<Integer>() {
            @Override
            public boolean test(Integer integer) throws Exception {
                return integer == Call.STATE_DISCONNECTED;
            }
        }).delay(1, TimeUnit.SECONDS)
                .firstElement().subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        finish();
                    }
                }));

        // isSpeakerOn starts false, so the first tap routes audio to the speaker and the next tap
        // routes it back to the earpiece. This uses the InCallService that CallService stored in
        // onCallAdded.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSpeakerOn) {
                    isSpeakerOn = true;
                    CallService.inCallService.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                    speaker.setImageResource(R.drawable.ic_volume_up_black_24dp);
                } else {
                    isSpeakerOn = false;
                    CallService.inCallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
                    speaker.setImageResource(R.drawable.ic_volume_off_black_24dp);
                }
            }
        });
        // Mute works the same way: the first tap mutes the microphone through the stored
        // InCallService, and the next tap unmutes it.
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMuteOn) {
                    isMuteOn = true;
                    CallService.inCallService.setMuted(true);
                    mic.setImageResource(R.drawable.ic_mic_off_black_24dp);
                } else {
                    isMuteOn = false;
                    CallService.inCallService.setMuted(false);
                    mic.setImageResource(R.drawable.ic_mic_black_24dp);
                }
            }
        });
        // The dialpad button shows the keypad panel (incomingLayout), and dialpadDismiss hides it
        // again.
        dialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomingLayout.setVisibility(View.VISIBLE);
            }
        });
        dialpadDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomingLayout.setVisibility(View.GONE);
            }
        });
        // Each digit key passes its own value to setNumber. Listeners are set again on each
        // onStart, and each call replaces the previous listener, so one tap never fires twice.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(1);
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(2);
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(3);

            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(4);

            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(5);

            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(6);

            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(7);

            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(8);

            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(9);

            }
        });
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumber(0);

            }
        });
    }

    /**
     * Adds the digit to the displayed text and sends its DTMF tone on the latest call that
     * CallService stored.
     */
    private void setNumber(int number) {
        finalNumber = finalNumber + " " + number;
        edittext.setText(finalNumber);
        // DTMF expects the digit character, not its numeric value
        CallService.myCall.playDtmfTone((char) ('0' + number));
        // Stopping right after starting makes each key tap send one short tone.
        CallService.myCall.stopDtmfTone();
    }

    /**
     * Refreshes the caller line on every state, then changes which controls are visible for
     * dialing, ringing, active and disconnected. Any other state, such as holding, only refreshes
     * the caller text.
     */
    private Consumer<? super Integer> updateUi(Integer state) {
        // Runs a contacts lookup on every state change. When the number has no contact, the name
        // is empty and the first line is blank.
        callInfo.setText(getContactName(number, this) + "\n" + number);
        Log.e("asdf123", String.valueOf(state));
        // An outgoing call shows the in-call controls at once, but no timer until it becomes
        // active.
        if (state == Call.STATE_DIALING) {

            imageView.setVisibility(View.VISIBLE);
            mic.setVisibility(View.VISIBLE);
            speaker.setVisibility(View.VISIBLE);
            dialpad.setVisibility(View.VISIBLE);
            accept.setVisibility(View.GONE);
            reject.setVisibility(View.VISIBLE);
            reject.clearAnimation();
            video_view.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            if (video_view!=null){
                video_view.pause();
            }

        } else if (state == Call.STATE_DISCONNECTED) {

                imageView.setVisibility(View.VISIBLE);
                if (video_view!=null){
                    video_view.pause();
                }
                if (timer!=null){
                    timer.stop();
                }


                // Closes the task right away. The delayed finish from onStart is a second way this
                // screen ends.
                finishAffinity();



        } else if (state == Call.STATE_RINGING) {
            imageView.setVisibility(View.GONE);
            mic.setVisibility(View.GONE);
            speaker.setVisibility(View.GONE);
            dialpad.setVisibility(View.GONE);
            accept.setVisibility(View.VISIBLE);
            reject.setVisibility(View.VISIBLE);
            timer.setVisibility(View.GONE);

        } else if (state == Call.STATE_ACTIVE) {
            imageView.setVisibility(View.VISIBLE);
            mic.setVisibility(View.VISIBLE);
            speaker.setVisibility(View.VISIBLE);
            dialpad.setVisibility(View.VISIBLE);
            accept.setVisibility(View.GONE);
            reject.setVisibility(View.VISIBLE);
            timer.setVisibility(View.VISIBLE);
            reject.clearAnimation();
            accept.clearAnimation();
            video_view.setVisibility(View.GONE);
            if (video_view!=null){
                video_view.pause();
            }
            // The timer restarts from zero each time an active state arrives. A call that goes
            // back to active after a hold shows 00:00 again.
            setTimer();

        }
        return null;
    }

    /**
     * Setting the base to the current elapsed time makes the chronometer count up from 00:00.
     */
    private void setTimer() {

        timer.setBase(SystemClock.elapsedRealtime());

        timer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes the current subscriptions but leaves the composite usable, so onStart can
        // add new ones.
        disposables.clear();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller here is a service, not an activity. The
     * call's handle, for example "tel:5551234", travels as the intent data that onCreate reads.
     */
    public static void start(Context context, Call call) {
        context.startActivity(new Intent(context, CallActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(call.getDetails().getHandle()));
    }

    /**
     * Looks the number up through the PhoneLookup filter URI, with the number URI-encoded. Returns
     * the first matching display name, or an empty string when nothing matches or the query
     * returns a null cursor.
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
    public void onSensorChanged(SensorEvent event) {
        // A reading of 0.0 means an object is near, so brightness drops to 0. Any other reading
        // sets -1, which hands brightness back to the system setting. FLAG_KEEP_SCREEN_ON
        // keeps the window awake either way.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {

            } else if (event.values[0] == 0.0f) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                getWindow().setAttributes(layoutParams);

            } else {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(layoutParams);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
