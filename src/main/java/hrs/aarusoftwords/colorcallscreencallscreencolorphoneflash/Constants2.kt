/*
 * Supplies the SharedPreferences file name and the accept and decline action strings.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

class Constants2 {
    companion object {
        /**
         * Readers must use this same name to see flags such as isConferenceCallActive.
         */
        private const val MyPref = "MyPref"

        fun getMyPref(): String {
            return MyPref
        }
    }
}

private const val PATH = "com.fentatix.colorcallflash.action."

/**
 * Action strings are built from PATH, giving com.fentatix.colorcallflash.action.accept_call.
 */
const val ACCEPT_CALL = PATH + "accept_call"
/**
 * Same prefix, ending in decline_call.
 */
const val DECLINE_CALL = PATH + "decline_call"
