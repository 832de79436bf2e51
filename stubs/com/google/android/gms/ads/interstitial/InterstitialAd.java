// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad network here, so load always
// answers onAdFailedToLoad, posted on the main looper, and no InterstitialAd is ever created.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    private InterstitialAd() {
    }

    /**
     * Answers the callback with a LoadAdError later on the main looper, never during this call.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad network here: no ad for " + adUnitId)));
    }

    public abstract void show(Activity activity);
}
