// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: called when
// MobileAds.initialize completes (one method, so callers may pass a lambda).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
