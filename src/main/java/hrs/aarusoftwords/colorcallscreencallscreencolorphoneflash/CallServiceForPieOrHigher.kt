/*
 * Runs as the telecom InCallService, copies new calls into CallManager and opens CallActivity2. A
 * ringing or dialing call records this service and a call in CallManager and may broadcast a
 * "callStatus" extra. Calls added in other states change nothing. On removal it clears the shared
 * call when that call is the one removed and cancels the call notification unless the conference
 * flag is set in preferences. It then broadcasts the removal.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RemoteViews
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
class CallServiceForPieOrHigher : InCallService() {

    var phoneNumber: String = ""
    var callerName: String = ""
    /**
     * cancel only affects a notification posted with this same id.
     */
    private val CALL_NOTIFICATION_ID = 1
    var LAYOUT_FLAG = 0
    lateinit var windowManager: WindowManager
    var fullScreenWindow: View? = null
    var pref : SharedPreferences? = null



        companion object{
            /**
             * Set in onCallAdded; reading it before any call has been added throws
             * UninitializedPropertyAccessException.
             */
            lateinit var callServiceForPieOrHigher:CallServiceForPieOrHigher
            var mainCallForConference: Call? = null
            var firstCall: Call? = null
            var secondCall: Call? = null
        }

    fun Context.getNotificationManager(): NotificationManager {
        return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    override fun onCallAdded(call: Call) {
        callServiceForPieOrHigher =this
        super.onCallAdded(call)
        // windowManager is lateinit and first set here, so removeView only works after a call has
        // been added.
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val state = call.state
        if (state == Call.STATE_RINGING ) {
            val intent = Intent("com.mycompany.myapp.SOME_MESSAGE24")
            intent.putExtra("callStatus", "onCallAdded")
            sendBroadcast(intent)
            CallManager.inCallService = this
            // Takes the first call in the service's list, not necessarily the added one, so a
            // second ringing call leaves the first as the shared call. The activity opens only
            // when it is the sole call, and a waiting call only gets the broadcast.
            CallManager.call = this.calls[0]
            if (calls.size == 1){
                val intentNext = Intent(this, CallActivity2::class.java)
                intentNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intentNext)
            }

        }
        if (state == Call.STATE_DIALING) {
            CallManager.inCallService = this
            // For an outgoing call the added call itself becomes the shared call, and the activity
            // always opens with the outgoing extra. The broadcast goes out only when another call
            // already exists.
            CallManager.call = call
            val intentNext = Intent(this, CallActivity2::class.java)
            intentNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentNext.putExtra("outgoing", true)
            startActivity(intentNext)
            if (calls.size > 1) {
                val intent = Intent("com.mycompany.myapp.SOME_MESSAGE24")
                intent.putExtra("callStatus", "dialing")
                sendBroadcast(intent)
            }
        }
    }



    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        // Reread on every removal so the conference flag below reflects the latest stored value.
        pref = getSharedPreferences(Constants2.getMyPref(), Context.MODE_PRIVATE)
        // Only the removal of the shared call itself clears it, and the service stays while other
        // calls remain.
        if (CallManager.call == call) CallManager.call = null
        if (calls.isEmpty()) CallManager.inCallService = null

        // Keep the call notification while a conference call is still active
        if (!pref!!.getBoolean("isConferenceCallActive",false)){
            getNotificationManager().cancel(CALL_NOTIFICATION_ID)
        }


        // Sent on every removal, whether or not the shared call was cleared.
        val intent = Intent("com.mycompany.myapp.SOME_MESSAGE24")
        intent.putExtra("callStatus", "onCallRemoved")
        sendBroadcast(intent)
        Log.d("Service123", "onCallRemoved")
    }



    override fun onConnectionEvent(call: Call, event: String?,extras: Bundle?) {
        super.onConnectionEvent(call, event, extras)
        Log.d("Service123",event.toString())
    }

    private fun removeView(view: View?) {
        // A null windowToken means the view is not attached, and WindowManager.removeView would
        // fail on it.
        if (view != null && view.windowToken != null) windowManager.removeView(view)
    }

    fun setText(views: RemoteViews, id: Int, text: String) {
        views.setTextViewText(id, text)
    }

    fun setVisibleIf(views: RemoteViews, id: Int, v: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes up no layout space.
        views.setViewVisibility(id, if (v) View.VISIBLE else View.GONE)
    }

}
