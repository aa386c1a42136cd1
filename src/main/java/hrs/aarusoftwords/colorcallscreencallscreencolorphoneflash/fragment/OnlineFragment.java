/*
 * Fetches a JSON list of online videos with a POST request and shows their thumbnails in a
 * two-column grid. onCreateView checks connectivity and starts LoadVideoTask. Its background step
 * posts form fields to a server address read from default shared preferences. onPostExecute then
 * parses the returned text twice, into video entries and into thumbnail entries, and builds the
 * adapter from the thumbnail list. onDestroyView cancels the task, so a cancelled task goes to
 * onCancelled instead of onPostExecute and never touches a destroyed view.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.AARUSOFTWORDS_OnlineVideoAdapter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.model.AARUSOFTWORDS_Model_online;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragment extends Fragment {

    public AARUSOFTWORDS_OnlineVideoAdapter adapter;
    String destinationPath;
    RecyclerView onlineRecycler;
    public static boolean down = true;
    /**
     * Static, so every instance shares it; it is reset to 0 each time a view is created.
     */
    public static int process;
    private ProgressDialog dialog;
    private LoadVideoTask loadVideoTask;
    private String pass = "YOUR_SERVER_PASSWORD";
    /**
     * Both lists are cleared and refilled from the same response in onPostExecute, and only the
     * thumbnail list is handed to the adapter.
     */
    ArrayList<AARUSOFTWORDS_Model_online> onlineVideoArrayList = new ArrayList<>();
    ArrayList<AARUSOFTWORDS_Model_online> onlineThumbArrayList = new ArrayList<>();

    public OnlineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.aarusoftwords_fragment_online, container, false);
        onlineRecycler = view.findViewById(R.id.onlineRecycler);


        Environment.getExternalStorageDirectory().getAbsolutePath();
        String mainPath = getString(R.string.app_name);
        process = 0;


        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");


        // With no connected active network, no task starts and the grid stays empty.
        if (isNetworkAvailable(getActivity())) {

            loadVideoTask = new LoadVideoTask();
            loadVideoTask.execute();
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request ends with the view that waits for it; a new view starts its own.
        if (loadVideoTask != null) loadVideoTask.cancel(false);
    }


    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the first check
        // handles that before isConnected is called.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds one entry per post whose file_name ends in .mp4, pointing at a .webp thumbnail in a
     * subfolder named by R.string.thumbname beside the video. Entries parsed before a
     * JSONException are still returned.
     */
    private ArrayList<AARUSOFTWORDS_Model_online> getThumbList(String inJsonString) {

        ArrayList<AARUSOFTWORDS_Model_online> tempArrayList = new ArrayList<>();
        String inJsonThumbName = getString(R.string.thumbname);
        try {
            JSONObject jsonObject = new JSONObject(inJsonString);
            JSONObject jsonObjectJSON = jsonObject.getJSONObject("data");
            if (jsonObjectJSON != null) {
                tempArrayList.clear();
                JSONArray array = jsonObjectJSON.getJSONArray("posts");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject posts = array.getJSONObject(i);
                    String fileName = posts.getString("file_name");

                    if (fileName.endsWith(".mp4")) {

                        // For file_name "a/b/clip.mp4", outFileName is "clip.mp4" and outurl is
                        // "a/b/". thumbFileName becomes "clip.webp", and with thumbname "t" the
                        // path is "a/b/t/clip.webp".
                        String outFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        StringBuilder outurl = new StringBuilder(fileName.replace(outFileName, ""));
                        String thumbFileName = outFileName.replace(".mp4", ".webp");

                        String thumPath = outurl.toString() + inJsonThumbName + "/" + thumbFileName;

                        AARUSOFTWORDS_Model_online videoModel = new AARUSOFTWORDS_Model_online(thumPath, fileName, true);
                        tempArrayList.add(videoModel);
                    }
                }
            }
        } catch (JSONException e) {
        }

        return tempArrayList;
    }

    /**
     * Uses the same .mp4 filter as getThumbList, but the first model field holds the post's index
     * in the posts array as text. Indexes therefore skip posts that are not .mp4: posts 0 and 2
     * give "0" and "2".
     */
    private ArrayList<AARUSOFTWORDS_Model_online> getVideoList(String inJsonString) {

        ArrayList<AARUSOFTWORDS_Model_online> tempArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(inJsonString);
            JSONObject jsonObjectJSON = jsonObject.getJSONObject("data");
            if (jsonObjectJSON != null) {
                tempArrayList.clear();
                JSONArray array = jsonObjectJSON.getJSONArray("posts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject posts = array.getJSONObject(i);
                    String fileName = posts.getString("file_name");

                    if (fileName.endsWith(".mp4")) {
                        AARUSOFTWORDS_Model_online videoModel = new AARUSOFTWORDS_Model_online("" + i, fileName, true);
                        tempArrayList.add(videoModel);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempArrayList;
    }

    public class LoadVideoTask extends AsyncTask<Object, Void, String> {
        String onlineFolderName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background step starts; doInBackground reads the
            // same resource again for the form.
            onlineFolderName = getResources().getString(R.string.onlinefolder);
        }

        @Override
        protected String doInBackground(Object... params) {

            OkHttpClient client = new OkHttpClient();

            // The form carries the package value from R.string.onlinefolder plus fixed token and
            // password fields.
            FormBody formBody = new FormBody.Builder()
                    .add("package", getString(R.string.onlinefolder))
                    .add("token", "123")
                    .add("password", "YOUR_SERVER_PASSWORD")
                    .build();
            // The endpoint comes from the server_url preference, with a built-in default when it
            // is unset.
            Request request = new Request.Builder()
                    .url(android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getString("server_url", "https://videos.example/getmagicalvideostatus.php"))
                    .post(formBody)
                    .build();

            try {
                Response responseJSON = client.newCall(request).execute();
                // A response outside the 2xx range is closed and turned into an IOException, so it
                // ends in the same null result as a network failure.
                if (!responseJSON.isSuccessful()) {
                    responseJSON.close();
                    throw new IOException("Unexpected code " + responseJSON);
                }

                // string() reads the whole body and closes the response.
                return responseJSON.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String oString) {
            super.onPostExecute(oString);
            // null means the request failed, and then the lists and any existing adapter are left
            // as they were.
            if (oString != null) {
                onlineVideoArrayList.clear();
                onlineThumbArrayList.clear();
                onlineVideoArrayList.addAll(getVideoList(oString));
                onlineThumbArrayList.addAll(getThumbList(oString));

                // A new adapter is built on each successful load, and isWallpaper(true) is applied
                // before it is attached.
                adapter = new AARUSOFTWORDS_OnlineVideoAdapter(onlineThumbArrayList, getActivity());
                adapter.isWallpaper(true);
                onlineRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                onlineRecycler.setAdapter(adapter);
            }
        }
    }
}
