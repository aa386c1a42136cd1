/*
 * Walks the launch chain: the launcher intent comes from the package manager, each activity is
 * built from the intent that started it, and the loop follows the next started intent until there
 * is none. An optional server.url system property is copied into default preferences first, so any
 * screen reading "server_url" sees it.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start under its host, Robolectric (run by ./start, not by the normal test run): the
 * launcher from the manifest is created and resumed, then each activity it starts, until one waits
 * for the user. Prints each screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        String serverUrl = System.getProperty("server.url");
        // Only written when the property is given; otherwise the app's own default for
        // "server_url" stays in effect.
        if (serverUrl != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", serverUrl).apply();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Stops on a null intent, meaning nothing was started, and also on an intent without an
        // explicit component, which cannot be mapped to a class here.
        while (intent != null && intent.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lets three seconds of main-looper time pass so delayed posts, such as a timer that
            // opens the next screen, run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Prints a shown view that is a TextView with text, or else a clickable view with a content
     * description, then recurses into its children; a hidden view returns at once, so nothing
     * beneath it is printed.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("   " + view.getClass().getSimpleName() + ": [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
