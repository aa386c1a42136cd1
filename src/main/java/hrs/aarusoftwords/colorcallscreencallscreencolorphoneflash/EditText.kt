/*
 * Types a dial-pad character into an EditText by mapping it to a key code and dispatching a key
 * event.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

import android.view.KeyEvent
import android.widget.EditText

fun EditText.addCharacter(c: Char) {
    dispatchKeyEvent(getKeyEvent(getCharKeyCode(c)))
}

fun getKeyEvent(code: Int): KeyEvent {
    // Only a key-down event is built, with zero down and event times and a repeat count of 0.
    return KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, code, 0)
}

private fun getCharKeyCode(c: Char): Int {
    // Any character not listed, including '#', maps to KEYCODE_POUND, so an unexpected 'a' also
    // sends the pound key.
    return when (c) {
        '0' -> KeyEvent.KEYCODE_0
        '1' -> KeyEvent.KEYCODE_1
        '2' -> KeyEvent.KEYCODE_2
        '3' -> KeyEvent.KEYCODE_3
        '4' -> KeyEvent.KEYCODE_4
        '5' -> KeyEvent.KEYCODE_5
        '6' -> KeyEvent.KEYCODE_6
        '7' -> KeyEvent.KEYCODE_7
        '8' -> KeyEvent.KEYCODE_8
        '9' -> KeyEvent.KEYCODE_9
        '*' -> KeyEvent.KEYCODE_STAR
        '+' -> KeyEvent.KEYCODE_PLUS
        else -> KeyEvent.KEYCODE_POUND
    }
}
