package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

public class LiveWallpaperService extends WallpaperService {
    /**
     * When set, onCreateEngine returns this engine instead of creating a new one.
     */
    public static WallpaperEngine wallpaperEngine;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return wallpaperEngine == null ? new WallpaperEngine() : wallpaperEngine;
    }

    public class WallpaperEngine extends Engine {
        private MediaPlayer mediaPlayer;

        public WallpaperEngine() {
            super();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            start();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            stop();
        }

        /**
         * Any previous player is released first, so each engine drives one player. The path comes
         * from the default preferences key "live_wallpaper". The video loops on the wallpaper
         * surface and starts once the synchronous prepare finishes. A path that cannot be opened
         * (unset or missing) leaves the player unprepared, and nothing plays.
         */
        public void start() {
            if(mediaPlayer != null) stop();
            String path = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("live_wallpaper", "");
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer.setSurface(getSurfaceHolder().getSurface());
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            // Does nothing when no player was created.
            if(mediaPlayer == null) return;
            mediaPlayer.release();
        }
    }
}
