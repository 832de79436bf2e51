// Stand-in for Google Mobile Ads' AdListener: the banner's callbacks; here only the failed load
// is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
