// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad ever loads.
// The status handed to OnInitializationCompleteListener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
