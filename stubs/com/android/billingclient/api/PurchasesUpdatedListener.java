// Stand-in for Play Billing's PurchasesUpdatedListener: the answer to a purchase flow (here
// USER_CANCELED), or a purchase put in by BillingClient.putPurchaseForTest.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
