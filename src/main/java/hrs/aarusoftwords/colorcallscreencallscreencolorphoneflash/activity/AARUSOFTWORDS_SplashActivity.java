package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;

/**
 * Launcher screen. After a second it opens the permission screen and closes itself.
 */
public class AARUSOFTWORDS_SplashActivity extends AppCompatActivity {

    /**
     * Read by the screens that offer interstitials, which show one only while it is 0.
     */
    public static int checkAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AARUSOFTWORDS_SplashActivity.this, AARUSOFTWORDS_AllowActivity.class));
                finish();
            }
        }, 1000);
    }
}
