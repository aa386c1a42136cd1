/*
 * Walks AARUSOFTWORDS_AllowActivity through its steps. First comes a dialer role request whose
 * result sets theme_on. Then the phone-state and answer-calls permissions are unlocked one after
 * the other, followed by the notification listener settings. The screen opens the main tabs once
 * ServiceDemo is an enabled listener. The role manager shadow keeps static state, so tearDown
 * resets it to stop available and held roles from leaking between tests.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_AllowActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_App;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service.ServiceDemo;

/** The permission screen the launcher opens, up to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * The role manager's shadow, used to make ROLE_DIALER available or already held before the
     * screen is built.
     */
    private final ShadowRoleManager roles = Shadow.extract(ctx.getSystemService(RoleManager.class));

    @After
    public void tearDown() {
        ShadowRoleManager.reset();
    }

    private ActivityController<AARUSOFTWORDS_AllowActivity> allow() {
        // setup runs create, start and resume, so any role prompt is already queued when this
        // returns.
        return Robolectric.buildActivity(AARUSOFTWORDS_AllowActivity.class,
                new Intent(ctx, AARUSOFTWORDS_AllowActivity.class)).setup();
    }

    private int themeOn() {
        // A value of -1 means theme_on was never written.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("theme_on", -1);
    }

    /** Delivers the last permission request's result (granted), as the system does. */
    private static void grant(Activity a, int code) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted. The request code is checked only after
        // delivery, so the activity sees the result even when the code is wrong.
        int[] res = new int[r.requestedPermissions.length];
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
        assertEquals(code, r.requestCode);
    }

    @Test
    public void permissionsInOrderDialerRoleThenTabsOnceListenerEnabled() {
        // The application context and AARUSOFTWORDS_App.getInstance must be the same object.
        assertSame(ctx, AARUSOFTWORDS_App.getInstance());
        roles.addAvailableRole(RoleManager.ROLE_DIALER);
        ActivityController<AARUSOFTWORDS_AllowActivity> c = allow();
        AARUSOFTWORDS_AllowActivity a = c.get();

        ShadowActivity.IntentForResult role = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.intent.getAction());
        // Accepting the role stores theme_on as 1.
        shadowOf(a).receiveResult(role.intent, Activity.RESULT_OK, null);
        assertEquals(1, themeOn());

        View phone = a.findViewById(R.id.ivPhoneAllow), call = a.findViewById(R.id.ivCallAllow);
        // Only the phone button is enabled at first. Each grant disables its own button and
        // enables the next one.
        assertFalse(call.isEnabled());
        phone.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        grant(a, 1);
        assertTrue(call.isEnabled());
        assertFalse(phone.isEnabled());
        call.performClick();
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        grant(a, 2);
        assertFalse(call.isEnabled());
        // After both grants, the screen sends the user to the notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Back from the listener settings with ServiceDemo enabled.
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(ctx, ServiceDemo.class).flattenToString());
        // Pause then resume stands in for coming back from settings. On resume the screen sees
        // ServiceDemo enabled, opens the tabs and finishes itself.
        c.pause().resume();
        assertEquals(StartTabsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dialerRefusedOrHeldAndNoListenerAccess() {
        roles.addAvailableRole(RoleManager.ROLE_DIALER);
        ActivityController<AARUSOFTWORDS_AllowActivity> c = allow();
        AARUSOFTWORDS_AllowActivity a = c.get();
        // Cancelling the role prompt still writes theme_on, as 0, instead of leaving it unset at
        // -1.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, themeOn());
        // No listener access: resuming stays on this screen.
        shadowOf(a).clearNextStartedActivities();
        // Earlier starts are cleared, so a null below means resuming started nothing.
        c.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Role already held: no prompt.
        roles.addHeldRole(RoleManager.ROLE_DIALER);
        // A new screen built while the role is already held queues no role request.
        assertNull(shadowOf(allow().get()).getNextStartedActivityForResult());
    }
}
