// Stand-in for Play Billing's SkuDetails: a product id and its display price, from the
// stand-in's catalogue.properties.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** Formatted price, e.g. "R$ 4,99". */
    public String getPrice() {
        return price;
    }
}
