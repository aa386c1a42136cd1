/*
 * Checks under Robolectric that the package's launcher activity hands off to
 * AARUSOFTWORDS_AllowActivity. It resolves the launch intent, builds that activity by its class
 * name, advances the main looper, and then reads the next activity it started.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_AllowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensAllowActivity() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line then throws instead of failing an assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the paused main looper by five simulated seconds, so any delayed handoff posted
        // during setup runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AARUSOFTWORDS_AllowActivity.class.getName(), next.getComponent().getClassName());
    }
}
