package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen-size helpers. Sizes are given for a 1080x1920 design and scaled to the screen size held in
 * width and height, which start as the display's size and may be overwritten by screens.
 */
public class Help {

    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Sets the view's layout size from a 1080x1920 design size. The width follows the screen
     * width. With keepAspect the height follows the screen width too, so the shape is kept;
     * otherwise it follows the screen height.
     */
    public static void setSize(View view, int w, int h, boolean keepAspect) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = width * w / 1080;
        if (keepAspect) {
            params.height = width * h / 1080;
        } else {
            params.height = height * h / 1920;
        }
        view.setLayoutParams(params);
    }

    /**
     * Converts dp to pixels with the context's screen density, for example 50 dp at density 3.0
     * gives 150.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
