/*
 * Runs the full-screen in-call screen for the call that CallManager holds, and keeps its layouts,
 * timers, camera flash and ongoing notification in step with that call's telecom state. onCreate
 * registers callCallback with CallManager, and every state change goes through updateCallState.
 * That method switches between the incoming and ongoing layouts, starts the call timer, turns the
 * flash on or off and rebuilds the notification. A receiver listens for a local broadcast whose
 * "callStatus" extra drives the second-call panel and closes the screen once the service's call
 * list is empty. The code shares state through CallManager.call (the current call),
 * CallServiceForPieOrHigher's calls list and its firstCall and secondCall slots, and the
 * "isConferenceCallActive" flag in the app's named SharedPreferences.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.VideoProfile
import android.text.InputType
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.fentatix.colorcallflash.utils.SdkHelper

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.Flash

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class CallActivity2 : AppCompatActivity() {
    /**
     * setupNotification posts under this id, and afterEndCall and the receiver cancel it, so each
     * rebuild replaces one notification instead of adding another.
     */
    private val CALL_NOTIFICATION_ID = 1

    var mContext: Context? = null
    /**
     * Flipped by toggleMicrophone on each press; the new value goes both to AudioManager and to
     * the in-call service, so the two stay in step with this flag.
     */
    private var isMicrophoneOn = true
    /**
     * Flipped by toggleSpeaker; false means the route set is the earpiece.
     */
    private var isSpeakerOn = false
    /**
     * Created and acquired by initProximitySensor. endCall, afterEndCall and onDestroy each
     * release it only if it is still held, so a lock that has already timed out is not released
     * twice.
     */
    private var proximityWakeLock: PowerManager.WakeLock? = null
    /**
     * callTimer counts seconds for a single call through callDuration; callTimerForConference
     * instead derives the time from the first call's connect time.
     */
    private var callTimer = Timer()
    private var callTimerForConference = Timer()
    // Each timer gets one tick task; a later active state (after hold, or with a second call)
    // keeps the running one.
    private var isCallTimerScheduled = false
    private var isConferenceTimerScheduled = false
    var shake: Animation? = null
    var flash: Flash? = null

    private var callContactAvatar: Bitmap? = null
    /**
     * Set true on STATE_HOLDING and false on STATE_ACTIVE; while it is true the tick task skips
     * its increment, so time spent on hold is not counted.
     */
    var pauseTimer = false
    /**
     * Counted in whole ticks, not read from the clock. For example, 75 unpaused ticks make the
     * label read 01:15.
     */
    private var callDuration = 0
    var pref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * Set at the end of endCall's single-call branch, so a tick already posted to the UI thread
     * does not rewrite the label afterwards.
     */
    private var isCallEnded = false
    /**
     * Guards registerReceiver against a second registration and tells onDestroy whether there is
     * anything to unregister.
     */
    var myReceiverIsRegistered = false
    /**
     * Written by updateOtherPersonsInfo and swapCalls, and read by setupNotification to refill the
     * on-screen number and name. An empty value shows the unknown_caller string.
     */
    var phoneNumber = ""
    var callerName = ""
    var isHold = false

    /**
     * Loaded from preferences in onCreate, so a conference that another screen started carries
     * over. It is written back as false when call_end ends a conference and when the receiver sees
     * no calls left.
     */
    var isConferenceCallActive = false

    /**
     * Registered on whichever call CallManager currently holds. The second-call accept handler and
     * endCall move it when the current call changes, so state changes from the held call are not
     * reported here.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call?, state: Int) {
            super.onStateChanged(call, state)
            updateCallState(state)
        }
    }

    /**
     * Handles three "callStatus" values: onCallAdded shows the waiting-caller panel, dialing
     * records the dialed call as secondCall, and onCallRemoved hides the panel and closes the
     * screen if no calls remain. Any exception inside is caught, so a failed step leaves the UI as
     * it was.
     */
    val callBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                if (intent?.action == "com.mycompany.myapp.SOME_MESSAGE24") {
                    if (intent?.getStringExtra("callStatus") == "onCallAdded") {

                        showSecondCallerLayout()
                    } else if (intent?.getStringExtra("callStatus") == "dialing") {
                        Log.d("secondCall", "secondCall123")

                        addSecondCall()
                    } else if (intent?.getStringExtra("callStatus") == "onCallRemoved") {
                        // Only logs the handles of the calls that are still active; it changes no
                        // state.
                        for (call in CallServiceForPieOrHigher.callServiceForPieOrHigher.calls) {
                            if (call.state == Call.STATE_ACTIVE) {
                                val callDetails: Call.Details = call.details
                                val handle = callDetails.handle
                                Log.d("actiove123", handle?.schemeSpecificPart)
                            }
                        }
                        // Once the last call is gone, this branch cancels the notification and the
                        // conference timer, stores the conference flag as false and finishes.
                        // hideSecondCallLayout below still runs in both cases.
                        if (CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size == 0) {

                            getNotificationManager(this@CallActivity2).cancel(
                                CALL_NOTIFICATION_ID
                            )
                            callTimerForConference.cancel()
                            isConferenceCallActive = false
                            editor!!.putBoolean("isConferenceCallActive", isConferenceCallActive)
                            editor!!.apply()
                            finish()
                        }

                        hideSecondCallLayout()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun getAudioManager(context: Context): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * The order matters. The layout comes first because every later step looks up views.
     * Preferences must load before updateCallState reads isConferenceCallActive. The callback is
     * registered before the initial CallManager.getState() read, so no later change is missed.
     * updateOtherPersonsInfo sets phoneNumber before setupNotification uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_call2)

        mContext = applicationContext
        registerReceiver()

        // These flags let the screen appear over the lock screen, turn the display on and keep it
        // on while the call is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        pref = getSharedPreferences(Constants2.getMyPref(), MODE_PRIVATE)
        editor = pref!!.edit()

        isConferenceCallActive = pref!!.getBoolean("isConferenceCallActive", false)
        // Audio is switched to MODE_IN_CALL here and set back to MODE_NORMAL only in endCall when
        // exactly one call remains.
        getAudioManager(this).mode = AudioManager.MODE_IN_CALL
        flash = Flash()
        // The camera is prepared once per screen; flashing() only toggles it, and onDestroy
        // releases it.
        flash?.initializeCamera(this)
        CallManager.registerCallback(callCallback)
        initButtons()
        updateOtherPersonsInfo()
        updateCallState(CallManager.getState())
        // An outgoing call shows a still image from "abstract_uri_path"; an incoming one plays a
        // looping video from "uri_path". Both fall back to the same resource URI when the
        // preference is missing.
        if (intent.getBooleanExtra("outgoing", false)) {
            // raw resource id of the default theme
            val DefaultUri =
                "android.resource://" + packageName + "/2131820544"
            val uriPath =
                PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("abstract_uri_path", DefaultUri)
            findViewById<ImageView>(R.id.ivAbstract).beVisible()
            findViewById<VideoView>(R.id.video_view).beGone()

            findViewById<ImageView>(R.id.ivAbstract).setImageURI(Uri.parse(uriPath))
        } else {
            // raw resource id of the default theme
            val DefaultUri = "android.resource://" + packageName + "/2131820544"
            val uriPath = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("uri_path", DefaultUri)
            findViewById<VideoView>(R.id.video_view).setVideoPath(uriPath)
            findViewById<VideoView>(R.id.video_view)
                .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        // Volume 0 on both channels, so the background video plays muted.
                        mp.setVolume(0f, 0f)
                        findViewById<VideoView>(R.id.video_view).start()
                    }
                })

            findViewById<VideoView>(R.id.video_view).setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                // Restarting on completion makes the video loop for as long as the screen is
                // shown.
                override fun onCompletion(mp: MediaPlayer?) {

                    findViewById<VideoView>(R.id.video_view).start()


                }
            })
        }
        // Values 0 to 5 each pick an animation and matching button images for both the main and
        // second-caller buttons; any other value keeps the layout's own images and leaves shake
        // null.
        val animNo = pref!!.getInt("anim", 0)

        // A TextView must be selected for marquee scrolling to run, so a long name can scroll if
        // the layout enables it.
        findViewById<TextView>(R.id.name).setSelected(true)
        if (animNo == 0) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.blink)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_1)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_1)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_1_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_1_1)


        }
        if (animNo == 1) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.bounce)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_2)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_2)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_2_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_2_1)

        }
        if (animNo == 2) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.fadein)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_3)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_3)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_3_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_3_1)
        }
        if (animNo == 3) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.rotate)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_4)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_4)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_4_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_4_1)
        }
        if (animNo == 4) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_5)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_5)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_5_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_5_1)
        }
        if (animNo == 5) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.shake3)
            findViewById<ImageView>(R.id.call_accept).setImageResource(R.drawable.new_button_6)
            findViewById<ImageView>(R.id.secondCallerAccept).setImageResource(R.drawable.new_button_6)
            findViewById<ImageView>(R.id.call_decline).setImageResource(R.drawable.new_button_6_1)
            findViewById<ImageView>(R.id.secondCallerReject).setImageResource(R.drawable.new_button_6_1)
        }

    }

    /**
     * Called once from onCreate with the current state and then from callCallback on each change.
     * It first applies the layout and flash for the state, then cancels the timer once the calls
     * end, sets the status text, applies conference handling and finally rebuilds the
     * notification.
     */
    private fun updateCallState(state: Int) {
        Log.d("size123", state.toString())
        when (state) {
            Call.STATE_RINGING -> {
                callRinging()
                flashing(true)
            }
            Call.STATE_ACTIVE -> {
                findViewById<View>(R.id.blackLayout).beVisible()
                flashing(false)
                callStarted()
                pauseTimer = false
            }
            Call.STATE_DISCONNECTED -> endCall()
            Call.STATE_DIALING -> initOutgoingCallUI()
            Call.STATE_CONNECTING -> initOutgoingCallUI()
            // Only pauses the single-call counter; the conference task works from wall-clock time
            // and keeps running.
            Call.STATE_HOLDING -> pauseTimer = true
        }

        // A java.util.Timer cannot be scheduled again once cancelled, so every later
        // scheduleAtFixedRate on callTimer throws IllegalStateException; the try/catch blocks
        // around those calls absorb it. While another call remains, the timer goes on counting.
        if ((state == Call.STATE_DISCONNECTED || state == Call.STATE_DISCONNECTING) && CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size <= 1) {
            callTimer.cancel()
        }

        // Only ringing and dialing have a fixed label; other states keep the previous text, which
        // the tick task replaces each second once the call is active.
        val statusTextId = when (state) {
            Call.STATE_RINGING -> R.string.is_calling
            Call.STATE_DIALING -> R.string.dialing
            else -> 0
        }

        if (statusTextId != 0) {
            findViewById<TextView>(R.id.call_status_label).text = getString(statusTextId)
        }

        // This runs on every state change while a conference is active. Only the first run adds
        // a task to callTimerForConference, so the state changes after endConferenceCall has
        // cancelled it schedule nothing. That first run needs at least one call in the service
        // list.
        if (isConferenceCallActive) {
            if (!isConferenceTimerScheduled) {
                callTimerForConference.scheduleAtFixedRate(
                    getCallTimerUpdateTaskForConference(CallServiceForPieOrHigher.callServiceForPieOrHigher.calls[0]), 1000, 1000
                )
                isConferenceTimerScheduled = true
            }

            findViewById<ConstraintLayout>(R.id.incoming_call_holder).setVisibility(View.GONE)
            findViewById<TextView>(R.id.number).setVisibility(View.GONE)

            findViewById<ConstraintLayout>(R.id.ongoing_call_holder).setVisibility(View.VISIBLE)
        }

        // Rebuilt on every state change, so the notification's accept button follows the current
        // call's state.
        setupNotification()

    }

    /**
     * Reads "flash" from the default preferences, not from the named file held in pref. A value of
     * 0 disables flashing; any other value lets ringing turn the light on and other states turn it
     * off.
     */
    private fun flashing(turnOn: Boolean) {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val flashSetting = pref.getInt("flash", 0)
        if (flashSetting == 0) {
            return
        } else {
            if (turnOn) {
                flash?.turnOn()
            } else {
                flash?.turnOff()
            }
        }
    }


    /**
     * Wires the call controls, stops the dialpad field from raising the soft keyboard or a
     * text-selection menu, and maps each dialpad key to a character.
     */
    private fun initButtons() {

        findViewById<ImageView>(R.id.call_decline).setOnClickListener {
            endCall()
        }


        findViewById<ImageView>(R.id.call_accept).setOnClickListener {
            acceptCall()
        }


        findViewById<ImageView>(R.id.call_toggle_microphone).setOnClickListener {
            toggleMicrophone()
        }

        findViewById<ImageView>(R.id.call_toggle_speaker).setOnClickListener {
            toggleSpeaker()
        }


        findViewById<ImageView>(R.id.call_dialpad).setOnClickListener {
            toggleDialpadVisibility()
        }



        findViewById<ImageView>(R.id.dialpad_close).setOnClickListener {
            findViewById<RelativeLayout>(R.id.dialpad_wrapper).beGone()
            findViewById<ImageView>(R.id.call_toggle_microphone).beVisible()
            findViewById<ImageView>(R.id.call_toggle_speaker).beVisible()
            findViewById<ImageView>(R.id.call_dialpad).beVisible()
        }

        findViewById<ImageView>(R.id.close_dialpad123).setOnClickListener {
            findViewById<RelativeLayout>(R.id.dialpad_wrapper).beGone()
            findViewById<ImageView>(R.id.close_dialpad123).beGone()
            findViewById<ImageView>(R.id.call_toggle_microphone).beVisible()
            findViewById<ImageView>(R.id.call_toggle_speaker).beVisible()
            findViewById<ImageView>(R.id.call_dialpad).beVisible()
        }

        // A conference ends every call in the service list and clears the stored flag; otherwise
        // endCall picks its branch by how many calls remain.
        findViewById<ImageView>(R.id.call_end).setOnClickListener {

            if (isConferenceCallActive) {
                endConferenceCall()
                editor!!.putBoolean("isConferenceCallActive", false)
                editor!!.apply()
            } else {
                endCall()
            }

        }

        // disableSoftInputFromAppearing runs first; the focus and input-type settings below then
        // keep taps on the field from opening the keyboard, while keys still add text through
        // dialpadPressed.
        disableSoftInputFromAppearing(findViewById(R.id.dialpad_input))
        findViewById<EditText>(R.id.dialpad_input).setShowSoftInputOnFocus(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<EditText>(R.id.dialpad_input).focusable = View.NOT_FOCUSABLE
        }

        findViewById<EditText>(R.id.dialpad_input).inputType = InputType.TYPE_NULL
        // keeps the copy/paste menu away from the dialpad input
        findViewById<EditText>(R.id.dialpad_input).customSelectionActionModeCallback =
            object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

                override fun onDestroyActionMode(mode: ActionMode?) {
                }
            }

        // The array position is the digit: index 0 is the zero holder and gives '0', and index 7
        // gives '7' through Character.forDigit(index, 10).
        arrayOf(
            findViewById<RelativeLayout>(R.id.dialpad_0_holder),
            findViewById<TextView>(R.id.dialpad_1),
            findViewById<TextView>(R.id.dialpad_2),
            findViewById<TextView>(R.id.dialpad_3),
            findViewById<TextView>(R.id.dialpad_4),
            findViewById<TextView>(R.id.dialpad_5),
            findViewById<TextView>(R.id.dialpad_6),
            findViewById<TextView>(R.id.dialpad_7),
            findViewById<TextView>(R.id.dialpad_8),
            findViewById<TextView>(R.id.dialpad_9),
        ).forEachIndexed { index, number ->
            number.setOnClickListener {
                val pressedChar = Character.forDigit(index, 10)
                dialpadPressed(pressedChar)
            }
        }

        // Returning true consumes the long press, so holding zero sends '+' and the ordinary click
        // that would add '0' does not follow.
        findViewById<RelativeLayout>(R.id.dialpad_0_holder).setOnLongClickListener {
            dialpadPressed('+')
            true
        }

        findViewById<TextView>(R.id.dialpad_asterisk).setOnClickListener { dialpadPressed('*') }
        findViewById<TextView>(R.id.dialpad_hashtag).setOnClickListener { dialpadPressed('#') }

    }

    private fun toggleHold() {
        if (isConferenceCallActive) {
            Toast.makeText(applicationContext, "Can't hold", Toast.LENGTH_SHORT).show()
        } else {
            if (isHold) {
                CallManager.call!!.unhold()
                isHold = false
            } else {
                CallManager.call!!.hold()
                isHold = true
            }
        }
    }

    /**
     * Sets the route both on AudioManager and through the in-call service's setAudioRoute,
     * choosing speaker when on and earpiece when off.
     */
    private fun toggleSpeaker() {
        isSpeakerOn = !isSpeakerOn
        val drawable = if (isSpeakerOn) R.drawable.volume_unpressed else R.drawable.volume_pressed
        findViewById<ImageView>(R.id.call_toggle_speaker).setImageDrawable(getDrawable(drawable))
        getAudioManager(this).isSpeakerphoneOn = isSpeakerOn
        val newRoute = if (isSpeakerOn) CallAudioState.ROUTE_SPEAKER else CallAudioState.ROUTE_EARPIECE
        CallManager.inCallService?.setAudioRoute(newRoute)
    }

    /**
     * Mutes through both AudioManager and the in-call service; the flag holds the opposite of
     * "muted", hence the negations.
     */
    private fun toggleMicrophone() {
        isMicrophoneOn = !isMicrophoneOn
        val drawable = if (isMicrophoneOn) R.drawable.mute_pressed else R.drawable.mute_unpressed
        findViewById<ImageView>(R.id.call_toggle_microphone).setImageDrawable(getDrawable(drawable))
        getAudioManager(this).isMicrophoneMute = !isMicrophoneOn
        val isMuted = !isMicrophoneOn
        CallManager.inCallService?.setMuted(isMuted)
    }


    /**
     * Opening the dialpad makes the three controls INVISIBLE rather than GONE, so they keep their
     * space; closing it, here or through either close button, shows them again.
     */
    private fun toggleDialpadVisibility() {
        val view = findViewById<RelativeLayout>(R.id.dialpad_wrapper)
        if (view.isVisible()) {
            view.beGone()
            findViewById<ImageView>(R.id.close_dialpad123).beGone()
            findViewById<ImageView>(R.id.call_toggle_microphone).beVisible()
            findViewById<ImageView>(R.id.call_toggle_speaker).beVisible()
            findViewById<ImageView>(R.id.call_dialpad).beVisible()
        } else {
            view.beVisible()
            findViewById<ImageView>(R.id.close_dialpad123).beVisible()
            findViewById<ImageView>(R.id.call_toggle_microphone).beInvisible()
            findViewById<ImageView>(R.id.call_toggle_speaker).beInvisible()
            findViewById<ImageView>(R.id.call_dialpad).beInvisible()
        }
    }

    /**
     * Does nothing when CallManager has no call. A conference shows both handles joined by " , "
     * and needs secondCall to be set; any exception, such as a missing handle, is caught and
     * leaves the labels as they were.
     */
    private fun updateOtherPersonsInfo() {
        if (CallManager.call == null) {
            return
        }
        try {
            if (isConferenceCallActive) {
                val handle = CallManager.call!!.details.handle
                findViewById<TextView>(R.id.number).text = handle.schemeSpecificPart + " , " + CallServiceForPieOrHigher.secondCall!!.details.handle.schemeSpecificPart
                findViewById<TextView>(R.id.name).text = "Conference Call"
            } else {
                val callDetails: Call.Details = CallManager.call!!.details
                val handle = callDetails.handle
                // A call with no handle gives an empty number, which the label shows as
                // unknown_caller and the contact lookup resolves to "Unknown".
                phoneNumber = handle?.schemeSpecificPart ?: ""
                findViewById<TextView>(R.id.number).text =
                    if (phoneNumber.isNotEmpty()) phoneNumber else getString(R.string.unknown_caller)
                findViewById<TextView>(R.id.name).text =
                    getContactName(phoneNumber, applicationContext)

                // Copies whatever the label now shows, so it is "Unknown" when no contact matched.
                callerName = findViewById<TextView>(R.id.name).text.toString()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and returns the first row's
     * display name. It returns "Unknown" when there is no match, the query returns null, or any
     * exception is thrown.
     */
    fun getContactName(phoneNumber: String?, context: Context): String {
        var contactName = "Unknown"
        try {
            val uri: Uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            val projection = arrayOf(
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )
            val cursor: Cursor? =
                context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                contactName = if (cursor.moveToFirst()) {
                    cursor.getString(0)
                } else {
                    "Unknown"
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }
        return contactName
    }

    private fun acceptCall() {

        findViewById<View>(R.id.blackLayout).beVisible()
        findViewById<TextView>(R.id.call_status_label).beVisible()
        
        // Leaves CallManager.call pointing at the last call in the service list; with calls [A,
        // B], B is the one accepted.
        for (call in CallServiceForPieOrHigher.callServiceForPieOrHigher.calls) {
            CallManager.call = call

        }
        CallManager.accept()

    }

    /**
     * Used for both DIALING and CONNECTING: it shows the ongoing controls straight away and arms
     * the proximity lock.
     */
    private fun initOutgoingCallUI() {
        initProximitySensor()
        findViewById<ConstraintLayout>(R.id.incoming_call_holder).beGone()
        findViewById<ConstraintLayout>(R.id.ongoing_call_holder).beVisible()
    }

    private fun callRinging() {

        findViewById<ConstraintLayout>(R.id.incoming_call_holder).beVisible()
    }

    /**
     * Runs each time the call becomes active, including after hold. The flag check means only the
     * first active state schedules the tick, and a conference gets no single-call tick because it
     * uses its own timer.
     */
    private fun callStarted() {
        initProximitySensor()
        findViewById<ConstraintLayout>(R.id.incoming_call_holder).beGone()
        findViewById<ConstraintLayout>(R.id.ongoing_call_holder).beVisible()

        try {
            if (!isConferenceCallActive && !isCallTimerScheduled) {
                callTimer.scheduleAtFixedRate(getCallTimerUpdateTask(), 1000, 1000)
                isCallTimerScheduled = true
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Runs on the Timer's background thread: the counter changes there, and only the label write
     * is posted to the UI thread.
     */
    private fun getCallTimerUpdateTask() = object : TimerTask() {
        override fun run() {
            if (!pauseTimer) {
                callDuration++
                runOnUiThread {
                    if (!isCallEnded) {
                        findViewById<TextView>(R.id.call_status_label).text =
                            callDuration.getFormattedDuration()
                    }
                }
            }
        }
    }

    /**
     * Works from the call's connect time rather than counting ticks. For example, 125000 ms after
     * connect the label shows 125 seconds as 02:05, and hold has no effect on it.
     */
    private fun getCallTimerUpdateTaskForConference(call: Call) = object : TimerTask() {
        override fun run() {
            val duration = ((System.currentTimeMillis() - call.details.connectTimeMillis) / 1000).toInt()
            runOnUiThread {
                findViewById<TextView>(R.id.call_status_label).text =
                    duration.getFormattedDuration()
            }
        }
    }

    /**
     * Disconnects every call in the service list, stops the conference timer and closes the
     * screen.
     */
    fun endConferenceCall() {
        for (call in CallServiceForPieOrHigher.callServiceForPieOrHigher.calls) {
            call.disconnect()
        }
        callTimerForConference.cancel()
        finish()
    }

    /**
     * The branch is chosen by how many calls the service still lists after CallManager.reject: one
     * call is disconnected and the screen closes, more than one moves the screen to secondCall,
     * and none just finishes.
     */
    private fun endCall() {

        flashing(false)
        Log.d("Endcall123", "Endcall123")

        // The callback comes off the ending call before any branch, so that call's later
        // DISCONNECTED state does not re-enter endCall through updateCallState.
        CallManager.reject()
        CallManager.unregisterCallback(callCallback)

        if (CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size == 1) {
            callTimer.cancel()

            var remainingCall: Call? = null
            // With exactly one call in the list, the loop leaves remainingCall pointing at that call.
            for (call in CallServiceForPieOrHigher.callServiceForPieOrHigher.calls) {
                remainingCall = call
            }
            remainingCall!!.disconnect()
            // Cancels the notification and releases the proximity lock before finish, so neither
            // outlives the call.
            afterEndCall()
            try {
                getAudioManager(this).mode = AudioManager.MODE_NORMAL
            } catch (e: Exception) {
            }
            finish()
            // finish only schedules destruction, so the release check still runs here.
            if (proximityWakeLock != null && proximityWakeLock!!.isHeld) {
                proximityWakeLock!!.release()
            }
            isCallEnded = true
        } else if (CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size > 1) {
            // The other call becomes current and gets the callback, then the labels and
            // notification are refreshed for it.
            CallManager.call = CallServiceForPieOrHigher.secondCall
            CallManager.registerCallback(callCallback)
            Log.d("call123", CallManager.call!!.details.handle?.schemeSpecificPart)
            updateOtherPersonsInfo()
            setupNotification()

            // If the waiting-caller panel is still up, the incoming controls and video come back
            // so that call can be answered; otherwise the single-call tick starts if it has not
            // already.
            if (findViewById<ConstraintLayout>(R.id.secondCallerLayout).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.incoming_call_holder).beVisible()
                findViewById<VideoView>(R.id.video_view).beVisible()
                findViewById<ConstraintLayout>(R.id.ongoing_call_holder).beGone()
                findViewById<View>(R.id.blackLayout).beGone()
                findViewById<TextView>(R.id.call_status_label).beGone()
            } else {
                try {
                    if (!isConferenceCallActive && !isCallTimerScheduled) {
                        callTimer.scheduleAtFixedRate(getCallTimerUpdateTask(), 1000, 1000)
                        isCallTimerScheduled = true
                    }
                } catch (e: Exception) {
                }
            }

        } else {
            finish()
        }

    }

    /**
     * Passes the key to CallManager.keypad and also appends it to the visible input field.
     */
    private fun dialpadPressed(char: Char) {
        CallManager.keypad(char)
        findViewById<EditText>(R.id.dialpad_input).addCharacter(char)
    }

    fun View.beInvisible() {
        visibility = View.INVISIBLE
    }

    fun View.beVisible() {
        visibility = View.VISIBLE
    }

    fun View.beGone() {
        visibility = View.GONE
    }

    fun View.isVisible() = visibility == View.VISIBLE

    /**
     * Takes a count of seconds. For 3725: hours 1, minutes 2, seconds 5, giving "01:02:05". For 65
     * there is no hour part, giving "01:05". With forceShowHours, 65 gives "0:01:05", and that
     * hour is not padded.
     */
    fun Int.getFormattedDuration(forceShowHours: Boolean = false): String {
        val sb = StringBuilder(8)
        val hours = this / 3600
        val minutes = this % 3600 / 60
        val seconds = this % 60

        if (this >= 3600) {
            sb.append(String.format(Locale.getDefault(), "%02d", hours)).append(":")
        } else if (forceShowHours) {
            sb.append("0:")
        }

        sb.append(String.format(Locale.getDefault(), "%02d", minutes)).append(":")
        sb.append(String.format(Locale.getDefault(), "%02d", seconds))
        return sb.toString()
    }


    /**
     * Cancelling a Timer that is already cancelled has no effect, so both timers can be cancelled
     * here whatever state the call left them in. The receiver is unregistered only when the flag
     * says it was registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        callTimer.cancel()
        callTimerForConference.cancel()
        CallManager.unregisterCallback(callCallback)
        if (proximityWakeLock != null && proximityWakeLock!!.isHeld) {
            proximityWakeLock!!.release()
        }
        flash?.release()
        if (myReceiverIsRegistered) {
            try {
                unregisterReceiver(callBroadcastReceiver)
            } catch (e: Exception) {
            }
            myReceiverIsRegistered = false
        }
    }


    /**
     * Removes the ongoing notification and frees the proximity lock if it is still held; endCall
     * calls it before finishing.
     */
    fun afterEndCall() {
        getNotificationManager(this).cancel(CALL_NOTIFICATION_ID)
        if (proximityWakeLock != null && proximityWakeLock!!.isHeld) {
            proximityWakeLock!!.release()
        }

    }

    /**
     * Works only with exactly two calls. It holds the current call, resumes secondCall and swaps
     * the two slots through firstCall: with current A and second B, it ends with current B,
     * secondCall A and firstCall A. The labels then show the new current call.
     */
    fun swapCalls() {
        if (CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size == 2) {
            CallManager.call!!.hold()
            CallServiceForPieOrHigher.secondCall!!.unhold()
            CallServiceForPieOrHigher.firstCall=CallManager.call!!
            CallManager.call = CallServiceForPieOrHigher.secondCall
            CallServiceForPieOrHigher.secondCall=CallServiceForPieOrHigher.firstCall!!

            val callDetails: Call.Details = CallManager.call!!.details
            val handle = callDetails.handle
            phoneNumber = handle.schemeSpecificPart
            findViewById<TextView>(R.id.number).text =
                if (phoneNumber.isNotEmpty()) phoneNumber else getString(R.string.unknown_caller)
            findViewById<TextView>(R.id.name).text =
                getContactName(phoneNumber, applicationContext)

            getCallTimerUpdateTask()
        } else {
            Toast.makeText(applicationContext, "Can't swap calls", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On Oreo and later the channel is created on every call; creating a channel with an existing
     * id does not add a second one. The channel and the builder both turn sound off, so rebuilding
     * the notification on each state change makes no noise.
     */
    private fun setupNotification() {
        val callState = CallManager.call?.state
        if (SdkHelper.isOreoPlus()) {
            val channelId = "simple_dialer_call"
            val channelName = "call_notification_channel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            NotificationChannel(channelId, channelName, importance).apply {
                setSound(null, null)

                getNotificationManager(this@CallActivity2).createNotificationChannel(this)
            }
        }


        val openAppIntent = Intent(this, CallActivity2::class.java)
        openAppIntent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        // The two broadcast intents differ in action and request code, and FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent with the same key on each rebuild.
        val openAppPendingIntent = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE)

        val acceptCallIntent = Intent(this, CallActionReceiver::class.java)
        acceptCallIntent.action = ACCEPT_CALL
        val acceptPendingIntent = PendingIntent.getBroadcast(this, 0, acceptCallIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val declineCallIntent = Intent(this, CallActionReceiver::class.java)
        declineCallIntent.action = DECLINE_CALL
        val declinePendingIntent =
            PendingIntent.getBroadcast(this, 1, declineCallIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Besides the notification, this also refills the on-screen number and name from
        // phoneNumber, except during a conference, whose combined labels would be overwritten.
        if (!isConferenceCallActive) {
            findViewById<TextView>(R.id.number).text =
                if (phoneNumber.isNotEmpty()) phoneNumber else getString(R.string.unknown_caller)
            findViewById<TextView>(R.id.name).text =
                getContactName(phoneNumber, applicationContext)

        }

        val channelId = "simple_dialer_call"

        val collapsedView = RemoteViews(packageName, R.layout.call_notification).apply {
            // Accept shows only while the current call is ringing; a null state, when there is no
            // call, hides it like any other state.
            setVisibleIf(R.id.notification_accept_call, callState == Call.STATE_RINGING)
            setOnClickPendingIntent(R.id.notification_decline_call, declinePendingIntent)
            setOnClickPendingIntent(R.id.notification_accept_call, acceptPendingIntent)
        }

        // Ongoing and in the call category, so the user cannot swipe it away while the call lasts;
        // tapping it brings this screen back.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_baseline_call_24)
            .setContentIntent(openAppPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setCustomContentView(collapsedView)
            .setOngoing(true)
            .setSound(null)
            .setChannelId(channelId)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())

        val notification = builder.build()
        getNotificationManager(this).notify(CALL_NOTIFICATION_ID, notification)

    }

    fun RemoteViews.setText(id: Int, text: String) = setTextViewText(id, text)

    /**
     * Uses GONE, not INVISIBLE, so a hidden button takes no room in the notification layout.
     */
    fun RemoteViews.setVisibleIf(id: Int, beVisible: Boolean) {
        setViewVisibility(id, if (beVisible) View.VISIBLE else View.GONE)
    }

    /**
     * A new lock is made only when none is held, so repeated active or dialing states do not stack
     * locks. It turns the screen off while the proximity sensor is covered and releases itself
     * after ten minutes.
     */
    private fun initProximitySensor() {
        if (proximityWakeLock == null || !proximityWakeLock!!.isHeld) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            proximityWakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "com.simplemobiletools.dialer.pro:wake_lock"
            )
            proximityWakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        }
    }


    /**
     * Takes the first entry of the service's call list as the dialed second call. An empty list
     * throws, and the receiver's catch absorbs it.
     */
    private fun addSecondCall() {
        CallServiceForPieOrHigher.secondCall =
            CallServiceForPieOrHigher.callServiceForPieOrHigher.calls[0]
        Log.d(
            "Exe123",
            CallServiceForPieOrHigher.secondCall!!.details.handle.schemeSpecificPart.toString()
        )
    }

    /**
     * The flag is set before registering, so a failed registration is not retried. Unregistering
     * first removes any earlier registration of the same receiver. RECEIVER_NOT_EXPORTED keeps
     * other apps from sending to it.
     */
    fun registerReceiver() {
        if (!myReceiverIsRegistered) {
            myReceiverIsRegistered = true
            try {
                try {
                    unregisterReceiver(callBroadcastReceiver)
                } catch (ex: Exception) {
                    // not registered yet
                }
                ContextCompat.registerReceiver(
                    this,
                    callBroadcastReceiver,
                    IntentFilter("com.mycompany.myapp.SOME_MESSAGE24"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            } catch (ex: Exception) {
                ex.stackTrace
            }
        }
    }

    /**
     * Treats the last call in the service list as the waiting one; with calls [A, B], B is shown.
     * Both button listeners are set again on each call, replacing the previous ones.
     */
    fun showSecondCallerLayout() {
        findViewById<ConstraintLayout>(R.id.secondCallerLayout).visibility = View.VISIBLE
        CallServiceForPieOrHigher.secondCall =CallServiceForPieOrHigher.callServiceForPieOrHigher.calls[
                    CallServiceForPieOrHigher.callServiceForPieOrHigher.calls.size - 1
                ]
        val callDetails: Call.Details = CallServiceForPieOrHigher.secondCall!!.details
        val handle = callDetails.handle
        val secondCallerNumber = handle?.schemeSpecificPart
        val secondCallerName = getContactName(secondCallerNumber, applicationContext)
        findViewById<TextView>(R.id.secondCallerName).text = secondCallerName
        findViewById<TextView>(R.id.secondCallerNumber).text = secondCallerNumber
        Log.d("Exe123", CallServiceForPieOrHigher.secondCall!!.state.toString())
        findViewById<ImageView>(R.id.secondCallerAccept).setOnClickListener {

            // On accept, the current call is kept as firstCall and also stored as secondCall. The
            // new call becomes current and is answered with audio only; the screen's callback
            // moves to it, so the held call ending does not end the screen's call.
            CallServiceForPieOrHigher.firstCall = CallManager.call!!
            CallManager.unregisterCallback(callCallback)
            CallManager.call = CallServiceForPieOrHigher.secondCall
            CallServiceForPieOrHigher.secondCall=CallServiceForPieOrHigher.firstCall!!
            CallManager.call?.answer(VideoProfile.STATE_AUDIO_ONLY)
            CallManager.registerCallback(callCallback)
            updateOtherPersonsInfo()
            hideSecondCallLayout()
            try {
                if (!isConferenceCallActive && !isCallTimerScheduled) {
                    callTimer.scheduleAtFixedRate(getCallTimerUpdateTask(), 1000, 1000)
                    isCallTimerScheduled = true
                }
            } catch (e: Exception) {
                Log.d("Exe123", e.toString())
            }


        }

        // A ringing call is rejected without a text reply; a call in any other state is
        // disconnected. The panel hides either way, even when no second call is set.
        findViewById<ImageView>(R.id.secondCallerReject).setOnClickListener {
            if (CallServiceForPieOrHigher.secondCall != null) {
                if (CallServiceForPieOrHigher.secondCall!!.state == Call.STATE_RINGING) {
                    CallServiceForPieOrHigher.secondCall!!.reject(false, null)
                } else {
                    CallServiceForPieOrHigher.secondCall!!.disconnect()
                }

            }
            hideSecondCallLayout()
        }
    }

    private fun hideSecondCallLayout() {
        findViewById<ConstraintLayout>(R.id.secondCallerLayout).visibility = View.GONE
    }

    /**
     * Sets the raw input type without swapping the key listener and keeps the text selectable;
     * initButtons then narrows the field further.
     */
    fun disableSoftInputFromAppearing(editText: EditText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.setTextIsSelectable(true)
    }


}
