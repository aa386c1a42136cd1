/*
 * Lists online call-screen themes in a RecyclerView. Each row shows a thumbnail that Glide loads
 * from the item's remote path, plus a download or an edit button, chosen by whether a file of the
 * same name already sits under DCIM/ColorCallScreenTheme. A download click builds two remote
 * sources (the theme and a Vendor_Content companion) and two local targets, then hands them to
 * Downloading, whose progress, completion and failure callbacks are posted back to the UI thread.
 * Completion and edit clicks both end in startPreview, which opens AbstractActivity with the two
 * local paths. The instance fields path and contentPath are overwritten by binds and clicks, so
 * the callbacks rely on their own local values instead.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CircularProgressBar;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.AbstractActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.model.AARUSOFTWORDS_Model_online;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.Downloading;

import java.io.File;
import java.util.ArrayList;

public class AbstractAdapter extends RecyclerView.Adapter<AbstractAdapter.MyViewHolder> {
    Activity activity;
    private boolean isAbstract;
    ArrayList<AARUSOFTWORDS_Model_online> myList;
    /**
     * Local theme path; every bind points it at that row's expected DCIM file and every download
     * click sets it again, so it holds whichever row was touched last.
     */
    public String path;
    /**
     * Local companion path under CallContent, set only by a download click.
     */
    public String contentPath;
    /**
     * Set to true on each edit click, before the file check, so it is true even when the toast is
     * shown instead of a preview.
     */
    public static Boolean running_down;
    /**
     * Static, so it is shared by every instance and overwritten by each bind with the file that
     * bind checked.
     */
    public static File file = null;



    public void isAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear once the caller notifies
     * the adapter.
     */
    public AbstractAdapter(ArrayList<AARUSOFTWORDS_Model_online> myData, Activity activity) {
        this.activity = activity;
        myList=myData;

    }

    @NonNull
    @Override
    public AbstractAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.aarusoftwords_all_video_adapter_layout, parent, false);
        return new AbstractAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The remote path serves both as the Glide thumbnail source and as the source of the local
        // file name.
        String part2 = myList.get(position).getStrpath();
        System.out.println("path: " + part2);

        String path = myList.get(position).getStrpath();
        // The local name is everything after the last slash: dir/sub/theme.mp4 gives theme.mp4,
        // and a path with no slash gives -1 + 1 = 0, so the whole string is kept.
        int st2 = path.lastIndexOf("/");
        String part = path.substring(st2 + 1);
        this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/" + part;
        // An already downloaded theme shows the edit button instead of the download button
        file = new File(this.path);
        if (file.exists()) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
            holder.progressBg.setVisibility(View.GONE);
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
            holder.progressBg.setVisibility(View.VISIBLE);
        }
        // DiskCacheStrategy.ALL keeps both the fetched original and the transformed image in
        // Glide's disk cache, so rebinding a scrolled row need not fetch again.
        Glide.with(activity).load(part2).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbImage);

        // The ring is hidden on every bind because a recycled holder may still show the ring from
        // an earlier row's download.
        holder.circularProgressBar1.setProgressWidth(5);
        holder.circularProgressBar1.setVisibility(View.GONE);
        // The listener captures this bind's position; each callback below compares it with
        // getBindingAdapterPosition so that a holder reused for another row is left untouched.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = myList.get(position).getStrpath();
                // The companion source inserts Vendor_Content before the file name: dir/sub/x.mp4
                // gives host dir/sub and dir/sub/Vendor_Content/x.mp4.
                int st = path.lastIndexOf("/");
                String host = path.substring(0, st);
                String filename = path.substring(st + 1);
                String contentFilePath = host + "/Vendor_Content/" + filename;

                System.out.println("file:" + path);


                System.out.println("host:" + host);

                System.out.println("contentFilePath:" + contentFilePath);

                // Both local folders are created before the download starts, so the output files
                // have a parent to be written into; mkdirs also creates any missing parent such as
                // DCIM.
                String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme";
                String contentFolderPath = folderPath + "/CallContent";
                // These shared fields are read right away by the Downloading call below. A later
                // click on another row overwrites them, which is why onComplete uses its own File
                // arguments.
                AbstractAdapter.this.path = folderPath + "/" + filename;
                contentPath = contentFolderPath + "/" + filename;
                File myDir = new File(folderPath);
                if (!myDir.exists()) {
                    boolean b = myDir.mkdirs();
                    if (b) {
                        System.out.println("main directory created");
                    }
                }

                File myDirContent = new File(contentFolderPath);
                if (!myDirContent.exists()) {
                    boolean b = myDirContent.mkdirs();
                    if (b) {
                        System.out.println("content directory created");
                    }
                }

                // The theme and its companion are requested together, and onComplete receives both
                // written files.
                Downloading.getInstance()
                        .input(path)
                        .contentInput(contentFilePath)
                        .output(new File(AbstractAdapter.this.path))
                        .contentOutput(new File(contentPath))
                        .execute(new Downloading.DownloadingListener() {
                            @Override
                            public void onProgress(int progress) {
                                // View changes are posted with runOnUiThread, so they run on the
                                // main thread whichever thread Downloading reports from.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Positions are never negative, so a holder detached with
                                        // NO_POSITION also fails this check and is skipped along
                                        // with holders rebound to other rows.
                                        if (holder.getBindingAdapterPosition() != position) return;
                                        holder.circularProgressBar1.setProgress(progress);
                                        holder.circularProgressBar1.setVisibility(View.VISIBLE);
                                        holder.circularProgressBar1.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                                        holder.download.setVisibility(View.GONE);

                                    }
                                });


                            }

                            @Override
                            public void onComplete(File output, File contentOutput) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A holder rebound to another row meanwhile is left as that row is.
                                        if (holder.getBindingAdapterPosition() == position) {
                                            holder.edit.setVisibility(View.VISIBLE);
                                            holder.progressBg.setVisibility(View.GONE);
                                            holder.circularProgressBar1.setVisibility(View.GONE);
                                        }
                                        // This opens the files this download wrote, whatever a
                                        // later bind or click on another row left in the fields.
                                        startPreview(output.getPath(), contentOutput.getPath());
                                    }
                                });

                            }

                            @Override
                            public void onFailed(Exception e) {
                                // Failure is printed and the row offers the download again.
                                e.printStackTrace();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.getBindingAdapterPosition() != position) return;
                                        holder.circularProgressBar1.setVisibility(View.GONE);
                                        holder.download.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
            }
        });



        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                running_down=true;
                String remotePath = myList.get(position).getStrpath();
                int st = remotePath.lastIndexOf("/");
                String fileName = remotePath.substring(st + 1);
                Log.e("part211", fileName);
                // The DCIM path is rebuilt from this row's item instead of reading this.path,
                // which a later bind may have pointed at a different row.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/" + fileName;

                File file = new File(path);
                if (file.exists()) {
                    // The companion file is this theme's own, under CallContent.
                    startPreview(path, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/CallContent/" + fileName);
                } else {
                    Toast.makeText(activity, "not available", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Casts the activity to StartTabsActivity, so the adapter must be hosted there or a
     * ClassCastException follows. If an interstitial is loaded, the listener is attached before
     * show(), so closing the ad starts AbstractActivity and asks the host to load the next ad.
     * Otherwise the preview opens at once. Both branches pass the uri_path and content_path
     * extras.
     */
    private void startPreview(String path,String contentPath) {
        if (((StartTabsActivity) activity).interstitialAd.isLoaded()){
            ((StartTabsActivity) activity).interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    activity.startActivity(new Intent(activity,AbstractActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("uri_path", path)
                            .putExtra("content_path", contentPath)
                    );
                    ((StartTabsActivity) activity).loadInterstitial();
                }
            });
            ((StartTabsActivity) activity).interstitialAd.show();
        } else {
            activity.startActivity(new Intent(activity,AbstractActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("uri_path", path)
                    .putExtra("content_path", contentPath)
            );
        }
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    /**
     * Holds the row's views. Help.setSize runs once per created holder rather than on each bind,
     * and the card uses the same 478 by 606 figures as StaticAdapter's thumbnail.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage, imageViewPlayThumb,edit,download;
        CardView cardView;
        RelativeLayout progressBg;
        AARUSOFTWORDS_CircularProgressBar circularProgressBar1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.ivVideoThumb1);
            cardView = itemView.findViewById(R.id.cardView);
            edit = itemView.findViewById(R.id.edit);
            download = itemView.findViewById(R.id.dwIV);
            progressBg=itemView.findViewById(R.id.progressBg);
            imageViewPlayThumb = itemView.findViewById(R.id.imageViewPlayThumb);
            circularProgressBar1 = itemView.findViewById(R.id.circularProgress);
            Help.setSize(download, 160, 160, false);
            Help.setSize(edit, 160, 160, false);
            Help.setSize(progressBg, 160, 160, false);
            Help.setSize(circularProgressBar1, 150, 150, false);
            Help.setSize(imageViewPlayThumb, 478, 606, false);
            Help.setSize(cardView, 478, 606, false);


        }


    }
}
