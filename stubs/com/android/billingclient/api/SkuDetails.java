package com.android.billingclient.api;

/** Stand-in for the Play billing library's SkuDetails: one product that the store knows. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
