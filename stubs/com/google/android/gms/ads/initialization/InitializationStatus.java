// Stand-in for Google Mobile Ads' InitializationStatus: handed to the initialization listener;
// there are no ad adapters here, so it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
