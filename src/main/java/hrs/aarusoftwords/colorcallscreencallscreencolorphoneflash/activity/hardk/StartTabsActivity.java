/*
 * Hosts a three-page ViewPager2 with a title and three tab buttons, and wraps it in AdMob banner,
 * interstitial and native ads. onCreate loads the ads first, then binds the views, marks page 0 as
 * selected and attaches the pager adapter. Taps on the buttons and swipes both go through
 * updateUI, so the title and the pressed button image stay in step with the visible page. The
 * settings button and the back key show the current interstitial when it has loaded, open their
 * target screen when it closes and then replace it with a fresh one. The static checkAds flag in
 * the splash activity decides whether settings may show that ad at all.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.hardk;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.Help;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_Exit;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity.AARUSOFTWORDS_SplashActivity;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk.ViewPagerAdapter;

public class StartTabsActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    private TextView tvTitle;
    private ImageView ivCallerScreen, ivAbstract, ivWallpaper;

    /**
     * Static, so the last native ad that loaded outlives this activity instance; it is set only by
     * the loader callback in loadNativeAds.
     */
    public static UnifiedNativeAd unifiedNativeAd1;
    private AdLoader adLoader;
    private FrameLayout adContainerView;
    AdView adView;
    public static int showAds_download;
    /**
     * Replaced by a new object on every loadInterstitial call, so a listener set on an older ad is
     * dropped with it.
     */
    public InterstitialAd interstitialAd;

    /**
     * Only onPageSelected does work; it keeps the header in sync when the user swipes instead of
     * tapping a button.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            updateUI(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tabs);

        // The ads load before initUI, but updateUI and setupTabLayout must follow initUI, because
        // they use the views it looks up; otherwise they hit null fields.
        loadBanner();
        loadInterstitial();
        loadNativeAds();
        initUI();
        updateUI(0);
        setupTabLayout();
    }

    private void initUI() {
        tvTitle = findViewById(R.id.tvTitle);
        ivCallerScreen = findViewById(R.id.ivCallerScreen);
        ivAbstract = findViewById(R.id.ivAbstract);
        ivWallpaper = findViewById(R.id.ivWallpaper);
        viewPager = findViewById(R.id.viewPager);
        ImageView ivSettings = findViewById(R.id.ivSettings);

        ivCallerScreen.setOnClickListener(this);
        ivAbstract.setOnClickListener(this);
        ivWallpaper.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
    }

    private void setupTabLayout() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onClick(View v) {
        // Button ids map to fixed pages: caller screen 0, abstract 1, wallpaper 2; these must
        // match the page order of ViewPagerAdapter.
        int id = v.getId();
        if (id == R.id.ivCallerScreen) {
            viewPager.setCurrentItem(0);
            // onPageSelected also calls updateUI when the page really changes, so a tap may
            // refresh the header twice, which only sets the same resources again.
            updateUI(0);
        } else if (id == R.id.ivAbstract) {
            viewPager.setCurrentItem(1);
            updateUI(1);
        } else if (id == R.id.ivWallpaper) {
            viewPager.setCurrentItem(2);
            updateUI(2);
        } else if (id == R.id.ivSettings) {
            openSettings();
        }
    }

    private void openSettings() {
        // Any value other than 0 skips the ad and opens settings directly; WallpaperActivity
        // resets the flag to 0.
        if (AARUSOFTWORDS_SplashActivity.checkAds == 0) {
            if (interstitialAd.isLoaded()) {
                // The settings screen opens only after the ad closes, and a new interstitial is
                // requested, since this one has now been shown.
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                            Intent intent = new Intent(StartTabsActivity.this, NewSettingsActivity.class);
                            startActivity(intent);
                        loadInterstitial();
                    }
                });
                interstitialAd.show();
            } else {
                // Not loaded yet, or it failed: open settings at once rather than wait.
                startActivity(new Intent(StartTabsActivity.this, NewSettingsActivity.class));
            }
        } else {
            startActivity(new Intent(StartTabsActivity.this, NewSettingsActivity.class));
        }
    }

    /**
     * Exactly one button shows its pressed image; for example position 1 gives the pressed
     * abstract image and the normal images for the other two.
     */
    private void updateUI(int position) {
        tvTitle.setText(getTitleText(position));

        // Change image resources
        ivCallerScreen.setImageResource(position == 0 ? R.drawable.new_caller_screen_press_button : R.drawable.new_caller_screen_button);
        ivAbstract.setImageResource(position == 1 ? R.drawable.new_abstract_press_button : R.drawable.new_abstract_button);
        ivWallpaper.setImageResource(position == 2 ? R.drawable.new_wallpaper_press_button : R.drawable.new_wallpaper_button);
    }

    public String getTitleText(int position) {
        // Any position other than 0 or 1, including out-of-range values, gives "Live Wallpaper".
        if (position == 0) {
            return "Caller Screen";
        } else if (position == 1) {
            return "Abstract";
        } else {
            return "Live Wallpaper";
        }
    }

    @Override
    public void onBackPressed() {

        // Back never finishes this activity here; it always opens the exit screen, behind the
        // interstitial when one is ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(StartTabsActivity.this, AARUSOFTWORDS_Exit.class));
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(StartTabsActivity.this, AARUSOFTWORDS_Exit.class));
        }
    }

    private void loadBanner() {
        // The AdView is built in code and added to the container; its unit id must be set before
        // loadAd.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);


        adView.setAdUnitId(getString(R.string.admob_banner_start_tabs_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        View view = findViewById(R.id.layADs);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Resizes the layADs view to the value Help.convertDpToPixel returns for the adaptive
        // banner's height, so the space fits the ad before it arrives.
        layoutParams.height = (int) Help.convertDpToPixel(adSize.getHeight(), this);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {

        // Determine the screen width to use for the ad width.

        Display display = this.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts the screen width from pixels to dp, which the adaptive size needs; for example
        // 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadInterstitial() {

        // A fresh InterstitialAd each time; isLoaded stays false until this request finishes.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_start_tabs_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);

    }

    private void loadNativeAds() {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_start_tabs_id));

        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The ad is kept only once the loader has no more ads pending.
                if (!adLoader.isLoading()) {
                    unifiedNativeAd1 = unifiedNativeAd;
                }

            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("StartPage", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                adLoader.isLoading();
            }
        }).withNativeAdOptions(adOptions).build();

        // The request comes from ConsentSDK, so every ad type here loads with the same consent
        // settings.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));

    }

}
