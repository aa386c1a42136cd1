/*
 * Lists online call-screen themes, each row showing a thumbnail and a download or an edit control.
 * The choice depends on whether a file named after the last segment of the theme's strpath already
 * exists under DCIM/ColorCallScreenTheme. A download click hands that strpath to Downloading, and
 * its listener callbacks are posted to the UI thread to drive the row's progress ring. Finishing a
 * download, or clicking edit on a stored theme, calls startPreview. That either opens the target
 * screen at once or first shows StartTabsActivity's interstitial, depending on the static flags
 * StartTabsActivity.showAds_download and AARUSOFTWORDS_SplashActivity.checkAds.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_CircularProgressBar;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_SplashActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_VideoPlayer;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.NewSettingsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.StartTabsActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk.WallpaperActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.model.AARUSOFTWORDS_Model_online;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.utils.Downloading;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds AARUSOFTWORDS_Model_online items to MyViewHolder rows; the static fields below are shared
 * by every instance and overwritten on each bind or click.
 */
public class AARUSOFTWORDS_OnlineVideoAdapter extends RecyclerView.Adapter<AARUSOFTWORDS_OnlineVideoAdapter.MyViewHolder> {

    /**
     * Set to true by every edit click and never reset or read in this class.
     */
    public static Boolean running_down;
    public static File file;
    /**
     * Holds the target file path of the most recently bound row or clicked download, so its value
     * reflects whichever of those ran last.
     */
    public static String path;
    public static MyViewHolder abc;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Activity activity;
    ArrayList<AARUSOFTWORDS_Model_online> myList;
    /**
     * Defaults to false, so the video player opens unless isWallpaper(true) has been called before
     * a row is clicked.
     */
    private boolean isWallpaper;

    /**
     * Keeps the caller's list reference as is, so getItemCount and every bind see later changes
     * the caller makes to it.
     */
    public AARUSOFTWORDS_OnlineVideoAdapter(ArrayList<AARUSOFTWORDS_Model_online> myList, Activity activity) {
        this.activity = activity;
        this.myList = myList;
    }

    public void isWallpaper(boolean isWallpaper) {

        this.isWallpaper = isWallpaper;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false for attachToRoot lets the parent's layout params apply while leaving the
        // attaching of the row to the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.aarusoftwords_all_video_adapter_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // After these repeated splits, part1 ends up as the text after the last '/', for example
        // "a/b/clip.mp4" gives "clip.mp4". Strpath must contain a '/': with none, lastIndexOf
        // gives -1 and substring(0, -1) throws.
        String part1 = myList.get(position).getStrpath();

        int x1 = part1.lastIndexOf("/");

        part1 = part1.substring(0, x1);

        part1 = myList.get(position).getStrpath();

        int x = part1.lastIndexOf("/");

        part1 = part1.substring(x + 1, part1.length());

        Log.e("myyyyyy", part1);

        part1 = myList.get(position).getStrpath();

        x = part1.lastIndexOf("/");

        part1 = part1.substring(0, x);

        part1 = myList.get(position).getStrpath();

        x = part1.lastIndexOf("/");

        part1 = part1.substring(x + 1, part1.length());

        Log.e("part211", part1);

        // Builds the local copy's location from the external storage root, then DCIM, then
        // ColorCallScreenTheme, then the file name. The download and edit handlers rebuild the
        // same path.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/" + part1;


        file = new File(path);

        // An existing file means the theme is already stored, so the row shows the active border
        // and the edit control, and showAds_download is cleared. This runs on every bind, so
        // scrolling can reset a flag set by a download click.
        if (file.exists()) {
            StartTabsActivity.showAds_download = 0;
            holder.imageViewPlayThumb.setImageResource(R.drawable.active_theme_border);
            holder.edit.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
            holder.progressBg.setVisibility(View.GONE);
        } else {

            holder.imageViewPlayThumb.setImageResource(R.drawable.theme_border);
            holder.download.setVisibility(View.VISIBLE);
            holder.progressBg.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
        }


        // DiskCacheStrategy.DATA caches the fetched source bytes on disk, and memory caching stays
        // on, so rebinding a scrolled row reuses the thumbnail instead of fetching it again.
        Glide.with(activity)
                .load(myList.get(position).getThumb())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)

                .into(holder.thumbImage);


        // The ring starts hidden on every bind and only becomes visible once onProgress reports
        // for this row.
        holder.circularProgressBar1.setProgressWidth(5);
        holder.circularProgressBar1.setVisibility(View.GONE);

        // Marks the flow as a download so that startPreview shows the interstitial when one is
        // loaded.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StartTabsActivity.showAds_download = 1;

                String part = myList.get(position).getStrpath();

                int x = part.lastIndexOf("/");

                part = part.substring(x + 1);

                // This assigns the static path; startPreview at completion opens the file this
                // download wrote, not the field as it stands then.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/" + part;

                // Creates the theme directory if it is absent; the mkdirs result is not checked,
                // so a failure to create it only shows up later in the download.
                String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme";

                if (!new File(directory).exists()) {

                    new File(directory).mkdirs();
                }
                // Downloading is driven as a chain: input takes the remote strpath, output takes
                // the local target, and execute starts the transfer with the listener. Each
                // callback wraps its view changes in runOnUiThread so they run on the main thread.
                Downloading.getInstance().input(myList.get(position).getStrpath()).output(new File(path)).execute(new Downloading.DownloadingListener() {
                    @Override
                    public void onComplete(File sourceFile, File targetFile) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A holder rebound to another row meanwhile is left as that row is.
                                if (holder.getBindingAdapterPosition() == position) {
                                    holder.edit.setVisibility(View.VISIBLE);
                                    holder.progressBg.setVisibility(View.GONE);
                                    holder.circularProgressBar1.setVisibility(View.GONE);
                                }


                                startPreview(sourceFile.getPath());

                            }
                        });


                    }

                    @Override
                    public void onProgress(final int progress) {

                        // A recycled holder now bound to another position returns early, so
                        // progress from this download never paints over a different theme's row.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (holder.getBindingAdapterPosition() != position) return;
                                holder.circularProgressBar1.setProgress(progress);
                                holder.circularProgressBar1.setVisibility(View.VISIBLE);
                                holder.circularProgressBar1.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                                holder.download.setVisibility(View.GONE);

                            }


                        });

                    }

                    @Override
                    public void onFailed(Exception exp) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The flag and the toast are handled before the position check, so
                                // the user is told of the failure even after the row has scrolled
                                // away.
                                StartTabsActivity.showAds_download = 0;
                                Toast.makeText(activity, "Download failed", Toast.LENGTH_LONG).show();
                                if (holder.getBindingAdapterPosition() != position) return;
                                holder.circularProgressBar1.setVisibility(View.GONE);
                                holder.download.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

            }
        });

        // Opens an already stored theme, checking again that the file exists, since it may have
        // been removed after the row was bound.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                running_down = true;

                String part = myList.get(position).getStrpath();

                int x1 = part.lastIndexOf("/");

                part = part.substring(0, x1);

                part = myList.get(position).getStrpath();

                int x = part.lastIndexOf("/");

                part = part.substring(x + 1, part.length());

                Log.e("part211", part);

                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/ColorCallScreenTheme/" + part;


                // When the file is missing, the click only shows a toast and opens no screen.
                if (new File(path).exists()) {

                    startPreview(path);

                } else {

                    Toast.makeText(activity, "not available", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Chooses between WallpaperActivity and AARUSOFTWORDS_VideoPlayer based on isWallpaper, and
     * always passes the file under the "uri_path" extra with FLAG_ACTIVITY_NEW_TASK. Both ad
     * branches cast activity to StartTabsActivity, so the adapter must be hosted there whenever
     * either flag leads to an ad.
     */
    private void startPreview(final String path) {

        /**** Add open class name ****/
        Class intentClose = null;
        NewSettingsActivity.showAds = 0;


        // Two routes can lead to an ad: a finished download with showAds_download set to 1, or
        // otherwise checkAds being 0. Any other case opens the screen directly.
        if (StartTabsActivity.showAds_download == 1) {

            // When the ad is ready, the screen opens only from onAdClosed, after which
            // loadInterstitial is called to prepare the next ad. When no ad is ready, the screen
            // opens immediately.
            if (((StartTabsActivity) activity).interstitialAd.isLoaded()) {

                ((StartTabsActivity) activity).interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        Class intentOpen = null;

                        if (isWallpaper) {
                            intentOpen = WallpaperActivity.class;
                        } else {
                            intentOpen = AARUSOFTWORDS_VideoPlayer.class;
                        }

                        Intent intent = new Intent(activity, intentOpen);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("uri_path", path);

                        activity.startActivity(intent);

                        ((StartTabsActivity) activity).loadInterstitial();
                    }
                });

                ((StartTabsActivity) activity).interstitialAd.show();
            } else {


                // Fallback for an ad that has not loaded: the screen opens right away and no new
                // ad load is requested from here.
                if (isWallpaper) {
                    intentClose = WallpaperActivity.class;
                } else {
                    intentClose = AARUSOFTWORDS_VideoPlayer.class;
                }
                Intent intent = new Intent(activity, intentClose);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uri_path", path);

                activity.startActivity(intent);
            }


        } else {

            // This route covers an edit click, or a download completion after a bind has cleared
            // showAds_download. Here checkAds of 0 allows an ad.
            if (AARUSOFTWORDS_SplashActivity.checkAds == 0) {

                if (((StartTabsActivity) activity).interstitialAd.isLoaded()) {

                    ((StartTabsActivity) activity).interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Class intentOpen = null;

                            if (isWallpaper) {
                                intentOpen = WallpaperActivity.class;
                            } else {
                                intentOpen = AARUSOFTWORDS_VideoPlayer.class;
                            }

                            Intent intent = new Intent(activity, intentOpen);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("uri_path", path);

                            activity.startActivity(intent);

                            ((StartTabsActivity) activity).loadInterstitial();
                        }
                    });


                    ((StartTabsActivity) activity).interstitialAd.show();


                } else {

                    if (isWallpaper) {
                        intentClose = WallpaperActivity.class;
                    } else {
                        intentClose = AARUSOFTWORDS_VideoPlayer.class;
                    }
                    Intent intent = new Intent(activity, intentClose);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uri_path", path);

                    activity.startActivity(intent);

                }
            } else {

                // No interstitial is involved on this route, so StartTabsActivity is never cast
                // and any hosting Activity works.
                if (isWallpaper) {
                    intentClose = WallpaperActivity.class;
                } else {
                    intentClose = AARUSOFTWORDS_VideoPlayer.class;
                }
                Intent intent = new Intent(activity, intentClose);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uri_path", path);

                activity.startActivity(intent);
            }
        }

    }

    @Override
    public int getItemCount() {

        // The row count follows the shared list's current size.
        return myList.size();
    }

    /**
     * Holds the views looked up once per inflated row and gives them fixed sizes through
     * Help.setSize.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        ImageView download;
        ImageView edit;

        RelativeLayout progressBg;
        CardView cardView;

        ImageView imageViewPlayThumb;

        AARUSOFTWORDS_CircularProgressBar circularProgressBar1;


        public MyViewHolder(View view) {

            super(view);
            thumbImage = view.findViewById(R.id.ivVideoThumb1);
            imageViewPlayThumb = view.findViewById(R.id.imageViewPlayThumb);
            progressBg = view.findViewById(R.id.progressBg);
            cardView = view.findViewById(R.id.cardView);
            edit = view.findViewById(R.id.edit);
            download = view.findViewById(R.id.dwIV);

            circularProgressBar1 = view.findViewById(R.id.circularProgress);

            // The download, edit and progress-background views share 160 by 160, while the ring
            // gets 150 by 150 so that it sits inside that background.
            Help.setSize(download, 160, 160, false);
            Help.setSize(edit, 160, 160, false);
            Help.setSize(progressBg, 160, 160, false);
            Help.setSize(circularProgressBar1, 150, 150, false);
            // The play-thumb frame and the card get the same 478 by 606 so that the border
            // drawable matches the card.
            Help.setSize(imageViewPlayThumb, 478, 606, false);
            Help.setSize(cardView, 478, 606, false);

        }
    }
}
