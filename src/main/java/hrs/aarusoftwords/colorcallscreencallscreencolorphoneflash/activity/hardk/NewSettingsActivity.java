/*
 * Settings screen with an adaptive banner ad and links to the button-style picker, sharing, rating
 * and the privacy policy. Its preview button opens the video player with the saved call video, or
 * the bundled one when none is saved. Two toggles are stored as 0/1 ints under "theme_on" and
 * "flash" in the default preferences. Each click flips the stored value, then redraws the toggle
 * image from it. Turning the service toggle on requests the default dialer role for this app;
 * turning it off sends the user to change the default.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CustomButton;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_PrivacyPolicyActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_SplashActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.dialogs.RateDialog;

public class NewSettingsActivity extends AppCompatActivity {

    private Context context;
    private RelativeLayout buttonStyleContainer, shareContainer, rateContainer, privacyContainer, previewContainer;
    private ImageView serviceToggle, flashToggle;

    /**
     * Starts at 0 per process; the preview button sets it to 1 and nothing in this class sets it
     * back. From then on, the video player's back handling considers showing interstitials.
     */
    public static int showAds = 0;

    /**
     * Request code shared by both default-dialer requests in openDefaultAppDialog.
     */
    private static final int DEFAULT_APP_REQ = 320;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_setings);
        // Must follow setContentView, because loadBanner looks up the ad container in the inflated
        // layout.
        loadBanner();
        AARUSOFTWORDS_SplashActivity.checkAds = 0;

        // Kept so the anonymous listeners below can pass the activity as a Context.
        context = this;

        initUI();

        buttonStyleContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(context, AARUSOFTWORDS_CustomButton.class));
            }
        });
        shareContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Love Video Call Ringtone");

                    String shareMessage = "Hey please check this application";
                    // Builds a store link from this app's package id; a package "a.b" gives
                    // ".../details?id=a.b".
                    shareMessage = shareMessage + "\n\n " +
                            "https://play.google.com/store/apps/details?id=" +
                            getPackageName() + "\n\n";

                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));

                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }
        });
        rateContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No completion listener is passed here, in contrast to the video player, whose
                // listener finishes that screen.
                RateDialog rateDialog = new RateDialog(NewSettingsActivity.this, null);
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateDialog.show();
            }
        });
        privacyContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(context, AARUSOFTWORDS_PrivacyPolicyActivity.class);
                startActivity(i);
            }
        });

        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before startActivity so the player's back handling sees 1.
                showAds = 1;

                // android.resource URI of the bundled raw video, used only when the apply dialog
                // has never saved "uri_path".
                String path = "android.resource://" + getPackageName() + "/" + R.raw.aarusoftwords_incoming_call;
                String uri_path = PreferenceManager.getDefaultSharedPreferences(context).getString("uri_path", path);
                Intent intent = new Intent(context, AARUSOFTWORDS_VideoPlayer.class);
                intent.putExtra("uri_path", uri_path);
                startActivity(intent);
            }
        });

        serviceToggle = findViewById(R.id.serviceToggle);
        flashToggle = findViewById(R.id.flashToggle);

        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());

        // Both toggles read as 0 (off) when their keys have never been written.
        int themeOn = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_on", 0);

        int flash = PreferenceManager.getDefaultSharedPreferences(context).getInt("flash", 0);
        System.out.println("button: " + themeOn);

        updateServiceToggle(themeOn);
        updateFlashToggle(flash);

        serviceToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int value = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_on", 0);
                // Flips the state: 0 becomes 1, and any other stored value becomes 0.
                value = value == 0 ? 1 : 0;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_on", value).apply();
                // Below Android 7.0, turning off goes through changeDialer(0), which names
                // "com.android.contacts" as the requested dialer.
                if (value == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    changeDialer(value);
                }
                updateServiceToggle(value);
                // Turning it on asks for the default dialer role. Turning it off opens the default
                // apps settings on Android 7.0 and later; on earlier versions only the
                // change-dialer request above opens.
                if (value == 1)
                {
                    openDefaultAppDialog(context);
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                        // Request code 24 is distinct from DEFAULT_APP_REQ, which the turn-on path
                        // uses.
                        startActivityForResult(intent, 24);
                    }
                }

            }
        });
        flashToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int value = PreferenceManager.getDefaultSharedPreferences(context).getInt("flash", 0);
                value = value == 0 ? 1 : 0;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("flash", value).apply();
                updateFlashToggle(value);
            }
        });
    }

    private void initUI() {
        buttonStyleContainer = findViewById(R.id.buttonStyleContainer);
        shareContainer = findViewById(R.id.shareContainer);
        rateContainer = findViewById(R.id.rateContainer);
        privacyContainer = findViewById(R.id.privacyContainer);
        previewContainer = findViewById(R.id.previewContainer);
    }

    /**
     * 1 shows the on image; any other value shows off.
     */
    private void updateServiceToggle(int enable) {
        serviceToggle.setImageResource(enable == 1 ? R.drawable.new_on_toggle : R.drawable.new_off_toggle);
    }

    private void updateFlashToggle(int enable) {
        flashToggle.setImageResource(enable == 1 ? R.drawable.new_on_toggle_2 : R.drawable.new_off_toggle_2);
    }

    /**
     * 0 requests "com.android.contacts" as the default dialer; any other value requests this app.
     * Failures from startActivity, such as no activity handling the intent, are caught and
     * printed.
     */
    private void changeDialer(int enable)
    {
        try
        {
            Intent i = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                            enable == 0 ? "com.android.contacts" : getPackageName());
            startActivity(i);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // checking dialer
    private boolean isNotDefaultDialer()
    {
        // True when another package holds the default dialer; false when this app does or no
        // TelecomManager is available.
        TelecomManager tm = getSystemService(TelecomManager.class);

        if (tm != null)
        {
            return !tm.getDefaultDialerPackage().equals(getPackageName());
        } else
        {
            return false;
        }
    }

    // open dialog
    public void openDefaultAppDialog(Context context)
    {
        // context must be an Activity, because both branches cast it to start a request for a
        // result; a non-Activity context throws, and the catch prints it.
        try
        {
            // On Android 10 and later the dialer role is always requested; earlier versions send
            // the change-dialer intent only when this app is not already the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                RoleManager roleManager = (RoleManager) context.getSystemService(ROLE_SERVICE);
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(roleRequestIntent, DEFAULT_APP_REQ);
            }
            else
            {
                TelecomManager manager = (TelecomManager) context.getSystemService(TELECOM_SERVICE);
                if (!context.getPackageName().equals(manager.getDefaultDialerPackage()))
                {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                            .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Holds the AdView created in loadBanner; the layout's ad_view_container.
     */
    private FrameLayout adContainerView;
    AdView adView;

    // Banner Ads Start
    private void loadBanner() {
        // The ad size is set before loadAd, which a banner requires; the view is added to its
        // container first.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_new_Settings_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest =
                ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp and asks for an anchored adaptive banner of that
     * width. For example, 1080 px at density 2.625 gives 411.43, which truncates to 411 dp.
     */
    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
