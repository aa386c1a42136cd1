// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
// Ad event callbacks; the app overrides onAdClosed() and onAdFailedToLoad(int).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Reports a failed load (3: no fill) on the main thread to the listener set by then, if any. */
    static void failLater(final AdListener l) {
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToLoad(3);
                }
            });
        }
    }
}
