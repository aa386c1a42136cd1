// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
// A native ad; none is ever made, so its listener is never called.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
