package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils;

public class Utils {

    /**
     * Set to true when the permission screen opens.
     */
    public static boolean permission_flag;
}
