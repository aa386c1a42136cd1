/*
 * Lists .mp4 files from a folder on external storage named after the app string, newest first, in
 * a two-column grid. onCreateView fills allVideos synchronously through getFromSdcard, then starts
 * dataloader, which sorts that same list off the main thread and then builds and attaches the
 * adapter on the main thread. The adapter is kept in a static field, so onResume refreshes
 * whichever adapter was built last.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment;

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
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.AARUSOFTWORDS_AllVideosAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeFragment extends Fragment {

    RecyclerView allVideosRecyclerView;
    public static AARUSOFTWORDS_AllVideosAdapter adapter;
    public ArrayList<File> allVideos = new ArrayList<>();
    File[] listFile = null;


    String folder_name;

    /*
     * show all videos from sd-card
     * setup all views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aarusoftwords_fragment_home, container, false);

        folder_name = getResources().getString(R.string.app_name);
        // Must run after folder_name is set, because the scanned directory path is built from it.
        getFromSdcard();

        allVideosRecyclerView = v.findViewById(R.id.allVideosRecyclerView);


        // Sorting and adapter setup finish after the view is returned, so the RecyclerView has no
        // adapter until onPostExecute runs.
        new dataloader().execute();

        return v;
    }

    /**
     * reset array and get all videos from sd card
     */
    public void getFromSdcard() {

        // Clearing first makes repeated calls replace the list instead of appending duplicates.
        allVideos.clear();

        try {
            File file = new File(Environment.getExternalStorageDirectory(), "/" + folder_name);
            // A missing folder, or a plain file with that name, fails isDirectory and leaves the
            // list empty.
            if (file.isDirectory()) {
                listFile = file.listFiles();

                for (int i = 0; i < listFile.length; i++) {
                    // This matches ".mp4" anywhere in the path, not only as the extension, so a
                    // name like clip.mp4.bak is also kept.
                    if (listFile[i].getAbsolutePath().contains(".mp4")) {
                        allVideos.add(listFile[i]);
                    }



                }

            }


        } catch (Exception e) {

        }
    }


    /*
     * update ui
     * */
    @Override
    public void onResume() {
        super.onResume();

        // adapter stays null until the first dataloader reaches onPostExecute.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /*
     * show data in another thread
     * */
    public class dataloader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sorts in place, comparing o2 against o1 for descending modification time: a file
            // modified at 2000 ms comes before one modified at 1000 ms.
            Collections.sort(allVideos, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {
                    long o1mTime = o1.lastModified();
                    return Long.valueOf(o2.lastModified()).compareTo(o1mTime);
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so touching views is allowed here; the adapter receives the
            // sorted allVideos list itself.
            adapter = new AARUSOFTWORDS_AllVideosAdapter(allVideos, getActivity());
            allVideosRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            allVideosRecyclerView.setAdapter(adapter);
        }
    }
}
