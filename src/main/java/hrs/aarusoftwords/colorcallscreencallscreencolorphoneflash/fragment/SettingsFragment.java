/*
 * Settings screen for the call theme, with a preview row, a button-animation row and an on/off
 * switch. The preview and the switch depend on a chosen video stored under uri_path in default
 * shared preferences. With none stored, they show a toast and the switch is forced back off.
 * Turning the switch on saves theme_on as 1 and asks the system to make the app the default dialer
 * through openDefaultAppDialog. The animation index sent to the preview comes from a separate
 * private preferences file, MyPref.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CustomButton;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;

public class SettingsFragment extends Fragment {
    /**
     * Request code for the dialer request, passed to startActivityForResult, so the hosting
     * activity receives it in onActivityResult.
     */
    public static final int DEFAULT_APP_REQ = 320;
    Switch serviceToggle;

    AudioManager am;
    LinearLayout buttonAnimation;
    LinearLayout preview;
    int switch_button;

    SharedPreferences pref;
    SharedPreferences defaultPref;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aarusoftwords_fragment_settings, container, false);

        // Help.width and Help.height are set here, before the Help.setSize calls at the end of
        // this method.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        defaultPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        preview = view.findViewById(R.id.preview);
        buttonAnimation = view.findViewById(R.id.buttonAnimation);

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-string default means uri_path was never saved, so no video has been
                // chosen yet.
                if (defaultPref.getString("uri_path", "").equals("")) {
                    Toast.makeText(getActivity(), "Please select video first!", Toast.LENGTH_SHORT).show();

                } else {
                    // Passes the stored video path and the MyPref "anim" value, 0 when unset, to
                    // the player.
                    startActivity(new Intent(getActivity(), AARUSOFTWORDS_VideoPlayer.class).putExtra("uri_path", defaultPref.getString("uri_path", "")).putExtra("position", pref.getInt("anim", 0)));

                }
            }
        });
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Only a stored value of 1 shows the switch checked. The state is restored before the
        // change listener is attached below, so restoring it neither saves theme_on nor opens the
        // dialer request.
        switch_button = defaultPref.getInt("theme_on", 0);
        serviceToggle = view.findViewById(R.id.serviceToggle);
        if (switch_button == 1) {
            serviceToggle.setChecked(true);
        } else {
            serviceToggle.setChecked(false);
        }

        // This listener only warns; the checked-change listener below does the actual state
        // handling.
        serviceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (defaultPref.getString("uri_path", "").equals("")) {
                    Toast.makeText(getActivity(), "Please select video first!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        serviceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (defaultPref.getString("uri_path", "").equals("")) {
                    Toast.makeText(getActivity(), "Please select video first!", Toast.LENGTH_SHORT).show();
                    // Unchecking re-enters this listener with isChecked false. Since uri_path is
                    // still empty, it shows the toast and calls setChecked(false) again, which
                    // changes nothing this time, so the recursion stops.
                    serviceToggle.setChecked(false);
                } else {
                    // Both on and off save "theme_on"; only turning it on opens the default-dialer
                    // request.
                    if (isChecked) {
                        defaultPref.edit().putInt("theme_on", 1).apply();
                        openDefaultAppDialog(getActivity());
                    } else {
                        defaultPref.edit().putInt("theme_on", 0).apply();
                    }
                }
            }
        });
        buttonAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               startActivity(new Intent(getActivity(),AARUSOFTWORDS_CustomButton.class));

            }
        });
        RelativeLayout relativeLayout = view.findViewById(R.id.servicelayout);
        Help.setSize(preview, 1054, 171, true);
        Help.setSize(buttonAnimation, 1054, 171, true);

        Help.setSize(relativeLayout, 1054, 171, true);


        Help.setSize(serviceToggle, 128, 77, true);
        return view;
    }

    /**
     * context is cast to Activity to start the request, so it must be an Activity. Another kind of
     * context throws ClassCastException, which the catch below only prints.
     */
    public static void openDefaultAppDialog(Context context) {
        try {
            // API 29 and higher ask for the dialer role through RoleManager. API 28 and below use
            // the change-default-dialer intent, and only when the app is not already the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and higher the role request is sent even when the app already holds
                // the dialer role.
                RoleManager roleManager = context.getSystemService(RoleManager.class);
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                TelecomManager systemService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                boolean isAlreadyDefaultDialer = context.getPackageName().equals(systemService.getDefaultDialerPackage());
                if (!isAlreadyDefaultDialer) {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
                    return;
                }
            }


        } catch (Exception e) {
            // Any failure here, such as the cast or a missing system service, is only logged, and
            // the switch stays on.
            e.printStackTrace();
        }
    }





    /**
     * Works like openDefaultAppDialog but uses request code 77. It asks only when a TelecomManager
     * is available and the current default dialer package is not com.android.contacts.
     */
    private void changeDialer(Context context){
        // The manager is taken from getActivity(), while the later calls use the context argument,
        // so the fragment must be attached when this runs.
        TelecomManager manager = getActivity().getSystemService(TelecomManager.class);
        if (manager != null &&!manager.getDefaultDialerPackage().equals("com.android.contacts")) {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = context.getSystemService(RoleManager.class);
                 intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity)context).startActivityForResult(intent, 77);

            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                TelecomManager systemService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                boolean isAlreadyDefaultDialer = context.getPackageName().equals(systemService.getDefaultDialerPackage());
                if (!isAlreadyDefaultDialer) {
                     intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
                    ((Activity)context).startActivityForResult(intent, 77);
                    return;
                }
            }


        }
    }
}
