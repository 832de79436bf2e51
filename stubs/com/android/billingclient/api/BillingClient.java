// Stand-in for Play Billing's BillingClient (the 3.x-style API the app calls). There is no
// store here and it answers unpaid: the connection succeeds, product details come from
// catalogue.properties beside this file, there are no purchases, and a purchase flow takes no
// payment (it answers USER_CANCELED). Only a test's own call, putPurchaseForTest, puts a purchase
// in. Every listener is answered later on the main looper, never during the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.WeakHashMap;

public final class BillingClient {

    /**
     * Purchases put in by tests, per application Context. Robolectric gives every test a new
     * Application but keeps this class's statics, so keying by it keeps one test's purchases
     * out of the next; within one app they outlive the activity, as store purchases do.
     */
    private static final Map<Context, List<Purchase>> PURCHASES = new WeakHashMap<>();

    /** The client built last, the one putPurchaseForTest delivers to. */
    private static BillingClient liveClient;

    private final Context appContext;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST ONLY: records an unacknowledged PURCHASED purchase of {@code sku} (with a new token)
     * for the app of the client built last, and answers that client's PurchasesUpdatedListener
     * with OK and this purchase, later on the main looper. Call it after the screen under test
     * has built its client. Nothing in the app calls this; without it there are no purchases.
     */
    public static void putPurchaseForTest(String sku) {
        BillingClient client = liveClient;
        if (client == null) {
            throw new IllegalStateException("No BillingClient has been built yet");
        }
        Purchase purchase = new Purchase(sku, "test-token-" + UUID.randomUUID());
        client.purchases().add(purchase);
        client.mainHandler.post(() -> client.listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
    }

    /** Always connects: answers OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Answers OK with the details of the requested in-app ids found in catalogue.properties. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.type)) {
            Properties catalogue = readCatalogue();
            for (String sku : params.skus) {
                String price = catalogue.getProperty(sku);
                if (price != null) found.add(new SkuDetails(sku, price));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The purchases tests put in for this app (none otherwise). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases()) : new ArrayList<>();
        return new Purchase.PurchasesResult(list);
    }

    /** Marks the purchase with that token acknowledged: OK, or ITEM_NOT_OWNED when there is none. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.setAcknowledged();
                code = BillingResponseCode.OK;
            }
        }
        int responseCode = code;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(responseCode)));
    }

    /**
     * Takes no payment and buys nothing: the flow "opens" (OK is returned) and the
     * PurchasesUpdatedListener is answered USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private List<Purchase> purchases() {
        List<Purchase> list = PURCHASES.get(appContext);
        if (list == null) {
            list = new ArrayList<>();
            PURCHASES.put(appContext, list);
        }
        return list;
    }

    private static Properties readCatalogue() {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.properties")) {
            if (in == null) throw new IllegalStateException("catalogue.properties not on the class path");
            catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.properties", e);
        }
        return catalogue;
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Nothing to do: no purchase here is ever pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(context, listener);
            liveClient = client;
            return client;
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
