// Stand-in for Google Mobile Ads' LoadAdError: the error every ad load answers with here, since
// there is no ad network.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** No ad was available to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
