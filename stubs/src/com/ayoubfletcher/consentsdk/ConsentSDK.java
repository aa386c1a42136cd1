// Stand-in for the ConsentSDK helper (ad consent for the Google Mobile Ads SDK), which no registry
// here serves: it only hands out a plain ad request; no consent form, no ad ever loads.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    private ConsentSDK() {
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
