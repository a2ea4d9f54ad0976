package com.android.billingclient.api;

/** Stand-in for the Play billing library's listener of the same name (outside code, not to be had here). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
