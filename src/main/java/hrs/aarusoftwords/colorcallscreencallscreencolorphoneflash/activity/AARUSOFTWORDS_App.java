/*
 * Application subclass that starts the mobile ads SDK, creates the app-open ad manager, and stores
 * the application context and itself in static fields. getInstance returns the stored instance, so
 * it is null until this onCreate has run.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.app.Application;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AARUSOFTWORDS_App extends Application {
    private static Context mContext;
    private static AARUSOFTWORDS_App app;

    private static AARUSOFTWORDS__AppOpenManager appOpenManager;
    public static int max = Integer.MAX_VALUE;
    private static volatile Equalizer equalizerInstance;
    private static volatile BassBoost bassBoostInstance;
    private static volatile Virtualizer virtualizerInstance;
    private static volatile LoudnessEnhancer loudnessEnhancerInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The empty listener means nothing here waits for the initialization status or checks it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        appOpenManager = new AARUSOFTWORDS__AppOpenManager(this);
        mContext = getApplicationContext();
        // The instance is assigned last, after the ad setup, so getInstance stays null while those
        // calls are running.
        app = this;
    }

    public static AARUSOFTWORDS_App getInstance() {
        return app;
    }
}
