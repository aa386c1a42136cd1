/*
 * Declares a single no-argument callback method for implementers.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

public interface MyCallback {
    void doStuff();
}
