// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
// An ad request carries nothing; it only has to be handed to loadAd.
package com.google.android.gms.ads;

public class AdRequest {
    public AdRequest() {
    }
}
