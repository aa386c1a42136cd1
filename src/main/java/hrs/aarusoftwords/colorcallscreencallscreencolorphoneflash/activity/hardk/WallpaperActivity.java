/*
 * Plays a chosen video on a loop as a preview and, on apply, saves its path as the live wallpaper
 * and asks the system to use this app's wallpaper service. The previous path is read when the
 * screen opens, so a cancelled or failed change can put it back in onActivityResult. Opening this
 * screen also resets the splash activity's checkAds flag to 0, which StartTabsActivity reads
 * before showing an ad.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_SplashActivity;

public class WallpaperActivity extends Activity {

    private VideoView videoView;
    /**
     * newWallpaper is the path passed in as "uri_path"; oldWallpaper is the "live_wallpaper" value
     * saved when the screen opened, empty if there was none.
     */
    private String newWallpaper, oldWallpaper = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wallpaper);

        AARUSOFTWORDS_SplashActivity.checkAds = 0;

        videoView = findViewById(R.id.videoView);

        newWallpaper = getIntent().getStringExtra("uri_path");
        oldWallpaper = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("live_wallpaper", "");

        videoView.setVideoPath(newWallpaper);

        // Restarting on completion makes the preview loop; the prepared listener starts the first
        // play.
        videoView.setOnCompletionListener(mp -> videoView.start());

        videoView.setOnPreparedListener(mp -> videoView.start());

        ImageView apply = findViewById(R.id.apply);
        ImageView back = findViewById(R.id.ivBack);

        back.setOnClickListener(v -> onBackPressed());

        apply.setOnClickListener(v -> setLiveWallpaper());
    }

    private void setLiveWallpaper() {
        // The new path is written before the picker opens; onActivityResult writes back
        // oldWallpaper unless the change comes back RESULT_OK.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("live_wallpaper", newWallpaper)
                .apply();
        try {
            // Ask the system to apply this app's wallpaper service directly
            ComponentName componentName = new ComponentName(
                    getPackageName(),
                    getPackageName() + ".service.LiveWallpaperService");

            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(intent, 100);

        } catch (ActivityNotFoundException e1) {

            // Fall back to the generic live wallpaper chooser
            try {
                // Without the direct-change screen, fall back to the general chooser, under the
                // same request code 100.
                startActivityForResult(
                        new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 100);
            } catch (ActivityNotFoundException e2) {

                try {

                    // This last fallback uses startActivity, so no result comes back and the new
                    // path stays saved.
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(intent);

                } catch (ActivityNotFoundException e3) {
                    Toast.makeText(this, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK counts as applied.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Set successfully", Toast.LENGTH_SHORT).show();
        } else {
            // Every other outcome, cancel included, restores the path saved at launch.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putString("live_wallpaper", oldWallpaper)
                    .apply();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            // Back stops playback fully, not just a pause as in onPause, since the screen is
            // leaving.
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }
}
