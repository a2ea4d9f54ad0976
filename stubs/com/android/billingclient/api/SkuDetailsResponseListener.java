package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing library's listener of the same name (outside code, not to be had here). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
}
