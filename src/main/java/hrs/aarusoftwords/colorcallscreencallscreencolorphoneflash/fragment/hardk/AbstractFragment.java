/*
 * Loads a list of file names from a server and shows them in a two-column grid. When the view is
 * created and a network is connected, a background task posts a form request and a modal progress
 * dialog is shown. When the task finishes, the dialog is dismissed. A non-null response is parsed
 * into the shared list, which is shuffled and handed to a new adapter. Destroying the view cancels
 * the task and dismisses the dialog.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk.AbstractAdapter;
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

public class AbstractFragment extends Fragment {
    private View view;
    private Context context;
    private RecyclerView rvAbstract;
    /**
     * One list object, cleared and refilled in place on each successful load, so the adapter built
     * over it sees the new contents.
     */
    ArrayList<AARUSOFTWORDS_Model_online> abstractList = new ArrayList<>();
    private AbstractAdapter adapter;
    private ProgressDialog progressDialog;
    private LoadAbstractTask loadAbstractTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept for the later network check, the progress dialog, the
        // shared-preferences lookup and the grid layout.
        context = getContext();
        return inflater.inflate(R.layout.fragment_abstract, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        initUI();
        fetchAbstract();
    }

    private void initUI() {
        rvAbstract = view.findViewById(R.id.rvAbstract);
    }

    private void fetchAbstract() {
        // With no connected network, nothing is requested and no dialog is shown, so the grid
        // never gets an adapter.
        if (isNetworkAvailable(context)) {
            loadAbstractTask = new LoadAbstractTask();
            loadAbstractTask.execute();

            // Creating the dialog after execute() works because onPostExecute runs on the main
            // thread and cannot run before this method returns, so progressDialog is set by the
            // time it is dismissed.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports itself connected; a missing active
        // network gives false.
        boolean  isAvailable = (conMgr.getActiveNetworkInfo() != null &&
                conMgr.getActiveNetworkInfo().isConnected());


        return isAvailable;
    }

    public class LoadAbstractTask extends AsyncTask<Object, Void, String> {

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

            // The request is a form POST whose package field comes from the abstract_folder string
            // resource.
            RequestBody requestBody = new FormBody.Builder()
                    .add("package", getString(R.string.abstract_folder))
                    .add("token", "123")
                    .add("password", "YOUR_SERVER_PASSWORD")
                    .build();

            // The endpoint is read from the default shared preferences under "server_url", falling
            // back to a built-in address when that key is absent.
            Request request = new Request.Builder()
                    .url(android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("server_url", "https://videos.example/getmagicalvideostatus.php"))
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // A non-2xx reply is closed and turned into an IOException, so it takes the same
                // path as a network failure: the trace is printed and null is returned.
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
            // The dialog is dismissed in every case; a null result leaves the list and grid as
            // they were.
            progressDialog.dismiss();
            if (json != null) {
                abstractList.clear();
                abstractList.addAll(getAbstractList(json));
                setRecyclerView();
            }
        }
    }

    private void setRecyclerView() {
        // The list is reshuffled on every call, so each load shows the items in a new order.
        Collections.shuffle(abstractList);
        adapter = new AbstractAdapter(abstractList,getActivity());
        adapter.isAbstract(true);

        rvAbstract.setLayoutManager(new GridLayoutManager(context,2));
        rvAbstract.setAdapter(adapter);
    }

    private ArrayList<AARUSOFTWORDS_Model_online> getAbstractList(String json) {
        ArrayList<AARUSOFTWORDS_Model_online> newAbstractList = new ArrayList<>();
        try {
            // The expected shape is {"data":{"posts":[{"file_name":...},...]}}, and each post
            // becomes one model built from its file name and true.
            JSONObject object = new JSONObject(json);
            JSONObject object1 = object.getJSONObject("data");
            if (object1 != null) {
                newAbstractList.clear();

                JSONArray jArray = object1.getJSONArray("posts");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);

                    String fileName = jsonObj.getString("file_name");
                    System.out.println("filename->:"+fileName);
                    newAbstractList.add(new AARUSOFTWORDS_Model_online(fileName,true));
                }
            }
        } catch (JSONException e) {
            // Posts parsed before a JSON error are kept. For example, if the third post lacks
            // file_name, the first two are returned.
            e.printStackTrace();
        }
        return newAbstractList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request ends with the view that waits for it; a new view starts its own.
        if (loadAbstractTask != null) loadAbstractTask.cancel(false);
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until the first successful load; after that, returning to the
        // fragment redraws the grid from the current list.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
