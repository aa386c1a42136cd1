/*
 * Holds one shared Call and the InCallService in companion fields, which the in-call service sets
 * and clears, and forwards UI actions to that call. Every action does nothing when no call is
 * held.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

import android.telecom.Call
import android.telecom.InCallService
import android.telecom.VideoProfile

class CallManager {

    companion object{
        /**
         * Single shared call, replaced when a call is added and cleared when it is itself removed.
         */
        var call: Call? = null
        var inCallService: InCallService? = null

        fun accept(){
            call?.answer(VideoProfile.STATE_AUDIO_ONLY)
        }

        fun reject(){
            if (call!=null){
                // A ringing call is declined with no text message; a call in any other state is
                // disconnected.
                if (call!!.state == Call.STATE_RINGING){
                    call?.reject(false,null)
                }else{
                    call?.disconnect()
                }
            }
        }

        fun registerCallback(callback:Call.Callback){
            call?.registerCallback(callback)
        }

        fun unregisterCallback(callback: Call.Callback){
            call?.unregisterCallback(callback)
        }

        fun getState():Int{
            // Having no call reads as STATE_DISCONNECTED.
            return call?.state ?: Call.STATE_DISCONNECTED
        }

        fun keypad(c: Char) {
            // The tone is started and stopped right away, giving one short tone per key.
            call?.playDtmfTone(c)
            call?.stopDtmfTone()
        }

        fun getCurrentTime():Long?{
            // Returns null when no call is held.
            return call?.details?.connectTimeMillis
        }

        fun getCallObject(): Call? {
            return CallManager.call
        }
    }
}
