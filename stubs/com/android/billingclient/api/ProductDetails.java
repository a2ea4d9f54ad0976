package com.android.billingclient.api;

/** Stand-in for the Play billing library's ProductDetails: one product that the store knows. */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
