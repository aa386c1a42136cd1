/*
 * Feeds a RecyclerView grid of video files, with an extra first tile for adding your own video.
 * Row 0 uses the add-theme layout and opens a system picker for any video type; every later row
 * shows the thumbnail of file position - 1 with Glide and opens the video player for it.
 * getItemCount and getItemViewType both count that first tile, so the list index is always shifted
 * by one. The "anim" value from the "MyPref" preferences goes to the player with each video.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;

import java.io.File;
import java.util.ArrayList;

public class AARUSOFTWORDS_AllVideosAdapter extends RecyclerView.Adapter<AARUSOFTWORDS_AllVideosAdapter.MyViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which it does not copy.
     */
    ArrayList<File> myList = new ArrayList<>();
    Context mContext;
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public AARUSOFTWORDS_AllVideosAdapter(ArrayList<File> arrayList, Context context) {
        myList = arrayList;
        mContext = context;

        // Only pref is read, for the "anim" value; editor is created here too.
        pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type is the layout id itself, from getItemViewType, so it can be passed
        // straight to inflate.
        if (viewType == R.layout.aarusoftwords_add_your_own_theme) {
            view = LayoutInflater.from(mContext).inflate(R.layout.aarusoftwords_add_your_own_theme, parent, false);

        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.aarusoftwords_all_video_adapter_layout, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        RequestOptions requestOptions = new RequestOptions();
        // Every video thumbnail gets rounded corners with a 36-pixel radius.
        requestOptions = requestOptions.transforms(new RoundedCorners(36));

        // Row 0 is the add tile: it has no thumbnail, only a click that opens the picker.
        if (position == 0) {
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    Activity activity = (Activity) mContext;
                    try {
                        // mContext must be an Activity for this cast; the picked video comes back
                        // as request code 24 to that activity's onActivityResult.
                        activity.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 24);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Shifted by one for the add tile; for example with 3 files there are 4 rows, and row
            // 2 shows myList.get(1).
            Glide.with(mContext)
                    .load(myList.get(position - 1).getAbsolutePath())
                    .apply(requestOptions)
                    .into(holder.thumbImage);

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The player receives the file path as "uri_path", and the saved "anim" value
                    // (0 if never set) as "position".
                    mContext.startActivity(new Intent(mContext, AARUSOFTWORDS_VideoPlayer.class).putExtra("uri_path", myList.get(position - 1).getAbsolutePath()).putExtra("position", pref.getInt("anim", 0)));

                }
            });

        }
    }

    /**
     * Only logs the picked content Uri for request 24, and only when the activity passes its
     * result on to this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 24 && data != null) {
            Log.e("PATH", String.valueOf(data.getData()));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the files, for the add tile, so an empty list still shows that tile.
        return myList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return R.layout.aarusoftwords_add_your_own_theme;
        } else {
            return R.layout.aarusoftwords_all_video_adapter_layout;
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumbImage);

            Help.setSize(thumbImage, 474, 765, false);
        }
    }
}
