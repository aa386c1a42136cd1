@file:JvmName("Constants2Kt")

package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

private const val PATH = "com.fentatix.colorcallflash.action."

/**
 * Action strings are built from PATH, giving com.fentatix.colorcallflash.action.accept_call.
 */
const val ACCEPT_CALL = PATH + "accept_call"
const val DECLINE_CALL = PATH + "decline_call"
