// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
// Ad event callbacks; the app overrides onAdClosed() and onAdFailedToLoad(int).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
