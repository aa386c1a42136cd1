/*
 * Builds the app's storage paths from the external storage root and the app name, and keeps them
 * in static fields set by the constructor. An instance must be created before createFolder or the
 * getters are used, because those methods read the fields it sets.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils;

import android.content.Context;
import android.os.Environment;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

import java.io.File;

public class CreationUtils {
    public Context context;
    public static String defaultPath;
    public static String tempfiles;


    public CreationUtils(Context context) {
        this.context = context;
        defaultPath = Environment.getExternalStorageDirectory() + File.separator + this.context.getResources().getString(R.string.app_name);
        tempfiles = defaultPath + "/" + ".temp";
    }


    public static void createFolder(Context context) {
        File path = new File(defaultPath);
        if (!path.exists()) {
            path.mkdirs();
        }

    }

    public static String getDefaultPath() {
        return defaultPath + File.separator;
    }

    /**
     * Ends with a separator so callers can append a name directly.
     */
    public static String getTempfiles() {
        return tempfiles + File.separator;

    }
}
