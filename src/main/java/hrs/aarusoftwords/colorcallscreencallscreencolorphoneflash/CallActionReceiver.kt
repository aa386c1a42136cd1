package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the accept and decline actions of the call notification and passes them to CallManager.
 */
class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACCEPT_CALL -> CallManager.accept()
            DECLINE_CALL -> CallManager.reject()
        }
    }
}
