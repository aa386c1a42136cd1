/*
 * Empty class that declares only the type itself.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

public class OnCallNotificationService {
}
