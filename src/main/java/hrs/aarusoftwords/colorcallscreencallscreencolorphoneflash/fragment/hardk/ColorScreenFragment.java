/*
 * Builds a screen with two grids: one for two bundled videos and one for videos listed by a
 * server. On view creation, it writes preference flags, switches the host window to fullscreen,
 * and records the display size in Help. On first run only, it opens a vendor permission-editor
 * screen. If a network is connected, a background task posts a form request under a modal progress
 * dialog; the response is parsed into video and thumbnail lists, and the online grid gets a new
 * adapter. Tapping a bundled video may show an interstitial ad before the player opens. Static
 * helpers ask the system to make this app the default dialer.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_SplashActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS__AppOpenManager;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.AARUSOFTWORDS_OnlineVideoAdapter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk.StaticAdapter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.model.AARUSOFTWORDS_Model_online;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorScreenFragment extends Fragment {
    /**
     * File name and key of the preferences where onViewCreated stores "true" under nameKey each
     * time the view is created.
     */
    public static final String mypreference = "mypref";
    public static final String Name = "nameKey";
    SharedPreferences sharedpreferences;
    /**
     * Request code that openDefaultAppDialog passes to startActivityForResult, so the host
     * activity can match the result of the dialer-role request.
     */
    public static final int DEFAULT_APP_REQ = 320;
    RecyclerView onlineRecycler, staticRecycler;
    public AARUSOFTWORDS_OnlineVideoAdapter adapter;
    private Context context;
    public StaticAdapter staticAdapter;
    private View view;
    /**
     * These lists are filled in place by LoadVideoTask; the online adapter is built over the
     * thumbnail list.
     */
    ArrayList<AARUSOFTWORDS_Model_online> onlineVideoArrayList = new ArrayList<>();
    ArrayList<AARUSOFTWORDS_Model_online> onlineThumbArrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private LoadVideoTask loadVideoTask;
    ImageView one,two2;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        return inflater.inflate(R.layout.fragment_color_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;


        sharedpreferences = context.getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(Name, "true");
        editor.apply();
        // This adds the fullscreen flag to the host activity's window, so it applies to the whole
        // activity and not only to this fragment.
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getActivity().getWindow();
        window.addFlags(flag);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The screen size is stored in Help's static fields, where other code can read it.
        Help.width = metrics.widthPixels;
        Help.height = metrics.heightPixels;

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.editor = pref.edit();

        // The "otherPer" flag in "MyPref" makes the permission screen open only on the first view
        // creation. The flag is stored even when the launch fails, because showOnLock catches its
        // own exceptions.
        boolean perData = pref.getBoolean("otherPer", false);

        if (perData == false) {
            showOnLock(context);
            this.editor.putBoolean("otherPer", true);
            this.editor.apply();
        }

        AARUSOFTWORDS__AppOpenManager.needToShow = false;

        onlineRecycler = view.findViewById(R.id.onlineRecycler);
        staticRecycler = view.findViewById(R.id.staticRecycler);

        onlineRecycler.setNestedScrollingEnabled(false);
        staticRecycler.setNestedScrollingEnabled(false);


        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String myDir = root + "/" + getString(R.string.app_name);

        // Without a connected network, no request or dialog is made, and the online grid keeps the
        // empty adapter set below.
        if (isNetworkAvailable(context)) {
            loadVideoTask = new LoadVideoTask();
            loadVideoTask.execute();
            // The dialog can be created after execute() because onPostExecute runs on the main
            // thread only after this method returns.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        staticAdapter = new StaticAdapter(getContext());
        staticRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        staticRecycler.setAdapter(staticAdapter);
        staticAdapter.setListener(new StaticAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // the two bundled videos, addressed by raw resource id
                String magical1 = "android.resource://" + context.getPackageName() + "/" + R.raw.aarusoftwords_incoming_call;
                // Position 0 opens the first bundled video, and any other position opens the
                // second.
                String magical2 = "android.resource://" + context.getPackageName() + "/" + R.raw.aarusoftwords_incoming_call_2;

                // The interstitial path is taken only when checkAds is 0 and an ad is already
                // loaded; otherwise the player opens directly. The casts require the host activity
                // to be StartTabsActivity.
                if (AARUSOFTWORDS_SplashActivity.checkAds == 0) {
                    if (((StartTabsActivity) context).interstitialAd.isLoaded()) {
                        ((StartTabsActivity) context).interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // The player starts only once the ad is closed, and a new
                                // interstitial is loaded for the next tap.
                                Intent intent = new Intent(context, AARUSOFTWORDS_VideoPlayer.class);
                                intent.putExtra("uri_path", position == 0 ? magical1 : magical2);
                                startActivity(intent);
                                ((StartTabsActivity) context).loadInterstitial();
                            }
                        });
                        ((StartTabsActivity) context).interstitialAd.show();
                    } else {
                        Intent intent = new Intent(context, AARUSOFTWORDS_VideoPlayer.class);
                        intent.putExtra("uri_path", position == 0 ? magical1 : magical2);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, AARUSOFTWORDS_VideoPlayer.class);
                    intent.putExtra("uri_path", position == 0 ? magical1 : magical2);
                    startActivity(intent);
                }
            }
        });

        // An adapter over the still-empty thumbnail list is set now and replaced by a new one when
        // the task delivers data.
        adapter = new AARUSOFTWORDS_OnlineVideoAdapter(onlineThumbArrayList, getActivity());
        onlineRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        onlineRecycler.setAdapter(adapter);

    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and is connected.
        boolean isAvailable = (conMgr.getActiveNetworkInfo() != null &&
                conMgr.getActiveNetworkInfo().isConnected());

        return isAvailable;
    }


    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + resourceId).toString();
    }

    private ArrayList<AARUSOFTWORDS_Model_online> getThumbList(String json) {
        ArrayList<AARUSOFTWORDS_Model_online> newOnlineVideoArrayList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONObject object1 = object.getJSONObject("data");
            if (object1 != null) {
                newOnlineVideoArrayList.clear();

                JSONArray jArray = object1.getJSONArray("posts");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);

                    String fileName = jsonObj.getString("file_name");
                    // Only entries ending in ".mp4" get a thumbnail. The thumbnail path is the
                    // file's directory, then "thumbs/", then the file name with ".mp4" replaced by
                    // ".webp". For example, "a/b/clip.mp4" becomes "a/b/thumbs/clip.webp", and
                    // "clip.mp4" with no slash becomes "thumbs/clip.webp".
                    if (fileName.endsWith(".mp4")) {
                        String replaceTx = fileName.substring(fileName.lastIndexOf("/") + 1);
                        String thumbName = fileName.replace(replaceTx, "") + "thumbs/" + replaceTx.replace(".mp4", ".webp");
                        newOnlineVideoArrayList.add(new AARUSOFTWORDS_Model_online(thumbName, fileName, true));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newOnlineVideoArrayList;
    }

    private ArrayList<AARUSOFTWORDS_Model_online> getVideoList(String json) {
        ArrayList<AARUSOFTWORDS_Model_online> newOnlineVideoArrayList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONObject object1 = object.getJSONObject("data");
            if (object1 != null) {
                newOnlineVideoArrayList.clear();

                JSONArray jArray = object1.getJSONArray("posts");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);

                    String fileName = jsonObj.getString("file_name");
                    if (fileName.endsWith(".mp4")) {
                        // The first constructor value is the post's index in the full posts array,
                        // so skipped non-.mp4 posts leave gaps. For example, posts [x.jpg, y.mp4]
                        // give "1".
                        newOnlineVideoArrayList.add(new AARUSOFTWORDS_Model_online("" + i, fileName, true));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newOnlineVideoArrayList;
    }




    public class LoadVideoTask extends AsyncTask<Object, Void, String> {

        String onlineFolderName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final Resources resources = getResources();
            onlineFolderName = resources.getString(R.string.onlinefolder);
        }

        @Override
        protected String doInBackground(Object... strings) {
            OkHttpClient client = new OkHttpClient();

            // The form's package field comes from the onlinefolder string resource.
            RequestBody requestBody = new FormBody.Builder()
                    .add("package", getString(R.string.onlinefolder))
                    .add("token", "123")
                    .add("password", "YOUR_SERVER_PASSWORD")
                    .build();

            // The endpoint comes from "server_url" in the default shared preferences, falling back
            // to a built-in address.
            Request request = new Request.Builder()
                    .url(android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("server_url", "https://videos.example/getmagicalvideostatus.php"))
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // A non-2xx reply is closed and rethrown as an IOException, so every failure ends
                // with null being returned.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // The dialog is dismissed whether or not the request succeeded; a null result leaves
            // both lists unchanged.
            progressDialog.dismiss();
            if (json != null) {

                onlineVideoArrayList.clear();
                onlineThumbArrayList.clear();

                onlineVideoArrayList.addAll(getVideoList(json));
                onlineThumbArrayList.addAll(getThumbList(json));

                // The two lists are shuffled separately, so position i in one does not generally
                // match position i in the other.
                Collections.shuffle(onlineVideoArrayList);
                Collections.shuffle(onlineThumbArrayList);

                adapter = new AARUSOFTWORDS_OnlineVideoAdapter(onlineThumbArrayList, getActivity());
                onlineRecycler.setLayoutManager(new GridLayoutManager(context, 2));
                onlineRecycler.setAdapter(adapter);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request ends with the view that waits for it; a new view starts its own.
        if (loadVideoTask != null) loadVideoTask.cancel(false);
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * On Android Q and later, it always requests the dialer role through RoleManager. On earlier
     * versions, it fires the change-default-dialer intent only when this package is not already
     * the default dialer. The context must be an Activity, since the result comes back to it under
     * DEFAULT_APP_REQ; any exception, including a failed cast, is caught and printed.
     */
    public static void openDefaultAppDialog(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
            } else {
                final TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (!context.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like openDefaultAppDialog but uses request code 77 and does not catch exceptions. It
     * runs only when the current default dialer package is not com.android.contacts.
     */
    private void changeDialer(Context context) {
        TelecomManager telecomManager = context.getSystemService(TelecomManager.class);
        // Only asks for the dialer role when the system contacts app is not the default dialer.
        if (telecomManager != null && !telecomManager.getDefaultDialerPackage().equals("com.android.contacts")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(intent, 77);
            } else {
                final TelecomManager telecomManager1 = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (!context.getPackageName().equals(telecomManager1.getDefaultDialerPackage())) {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, 77);
                }
            }
        }
    }



    public void showOnLock(Context context) {
        try {

            // This explicit intent names one vendor's permission-editor activity and passes this
            // package under extra_pkgname. Where that activity does not exist, startActivity
            // throws, and the catch below swallows the error.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed when starting from a non-activity context. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the opened screen out of the back stack and the recents
            // list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
