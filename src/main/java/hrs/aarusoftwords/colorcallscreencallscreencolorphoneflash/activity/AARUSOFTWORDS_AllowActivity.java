/*
 * Onboarding screen that has the user grant access in two permission steps and then
 * notification-listener access, while also asking to become the default dialer. The first button
 * requests phone, contacts and storage permissions. Its result unlocks the second button, which
 * requests call-answering permissions and then opens the notification-listener settings. On each
 * resume the activity checks the enabled-listener setting, and once this package appears there it
 * moves on to the tabs screen and finishes.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.Utils;

public class AARUSOFTWORDS_AllowActivity extends AppCompatActivity {


    AdView adView;
    ImageView ivPhoneAllow, ivCallAllow;
    /**
     * These are requested together under request code 1. The result handler reacts to that code
     * alone, not to which of these were granted.
     */
    private final String[] phonePermission = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature must come before any content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aarusoftwords_activity_allow);

        loadBanner();

        Utils.permission_flag = true;
        ivPhoneAllow = findViewById(R.id.ivPhoneAllow);
        ivCallAllow = findViewById(R.id.ivCallAllow);
        // The second button stays disabled until the first permission result arrives, so phone
        // permissions always come first.
        ivCallAllow.setEnabled(false);
        ivPhoneAllow.setOnClickListener(view -> {
            // Runtime permissions exist only from API 23, so on older versions this click does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, phonePermission, 1);
            }
        });
        ivCallAllow.setOnClickListener(view -> {
            ActivityCompat.requestPermissions(AARUSOFTWORDS_AllowActivity.this, new String[]{Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.INSTANT_APP_FOREGROUND_SERVICE}, 2);
        });
        launchSetDefaultDialerIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the listener settings opened in step two
        // advances automatically once access has been granted.
        if (hasNotificationAccess()) {
            startActivity(new Intent(getApplicationContext(), StartTabsActivity.class));
            finish();
        }
    }

    private boolean hasNotificationAccess() {
        // The setting is one string listing the enabled listener components. A substring match on
        // the package name accepts any listener of this app, and null yields false.
        String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String packageName = getPackageName();
        if (enabledListeners != null && enabledListeners.contains(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This request code is distinct from the permission codes 1 and 2 and is matched in
     * onActivityResult.
     */
    int REQUEST_CODE_SET_DEFAULT_DIALER = 1005;

    protected void launchSetDefaultDialerIntent() {
        // From Android 10 the dialer role goes through RoleManager. When the role is unavailable
        // or already held, no prompt is shown and no result arrives. Older versions always send
        // the change-default-dialer intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                if (!roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                    startActivityForResult(roleRequestIntent, REQUEST_CODE_SET_DEFAULT_DIALER);
                }
            }
        } else {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
            startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER);

        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.getInt("theme_on", 1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 moves the UI to step two whatever the grant results are: the first button shows
        // done and locks, and the second unlocks.
        if (requestCode == 1) {

            ivPhoneAllow.setImageResource(R.drawable.new_done);
            ivCallAllow.setImageResource(R.drawable.bt_allow);
            ivCallAllow.setEnabled(true);
            ivPhoneAllow.setEnabled(false);

        } else if (requestCode == 2) {
            // Code 2 marks step two as done and opens the listener settings. Any exception from
            // startActivity is printed, and the screen stays here.
            ivCallAllow.setImageResource(R.drawable.new_done);
            ivCallAllow.setEnabled(false);
            try {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("TAG", "onRequestPermissionsResult: failed");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each dialer result overwrites "theme_on", so a later refusal replaces an earlier 1 with
        // 0.
        if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER) {
            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // RESULT_OK == -1: the user has set this app as the default dialer.
            if (resultCode == RESULT_OK) {
                sp.edit().putInt("theme_on", 1).apply();
            } else {// Otherwise the default app remains unchanged.
                sp.edit().putInt("theme_on", 0).apply();
            }
        }
    }


    /**
     * The banner is built in code, added to its container, and sized before loading. The consent
     * library supplies the ad request.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_allows_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the pixel width to dp for the adaptive banner; for example, 1080 px at density
        // 3.0 gives 360. The cast drops any fraction.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
