/*
 * Answers each call at once on the calling thread from static state that tests set, whereas the
 * real client works asynchronously. When a launch succeeds here, the purchase listener has already
 * been called before launchBillingFlow returns; the real one reports only after the user acts.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play billing library's client, whose library is not to be had here. It is a
 * store that answers unpaid: by default it knows no product and holds no purchase, so a launched
 * purchase ends as cancelled by the user. Only a test's own calls to the static setters give it
 * products, purchases or failing response codes. Listeners are called as the real client calls
 * them, on the calling thread.
 */
public class BillingClient {
    private static final Set<String> products = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, Integer> codes = new HashMap<>();
    private static Purchase toDeliver;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the product ids that the store knows. */
    public static void setProducts(String... ids) {
        Collections.addAll(products, ids);
    }

    /** Test only: purchases that the user already owns. */
    public static void setOwnedPurchases(Purchase... purchases) {
        Collections.addAll(owned, purchases);
    }

    /** Test only: the purchase that the next purchase flow completes with. */
    public static void setPurchaseToDeliver(Purchase purchase) {
        toDeliver = purchase;
    }

    /** Test only: the response code of one call: "setup", "purchase", "acknowledge" or "consume". */
    public static void setResponseCode(String call, int code) {
        codes.put(call, code);
    }

    /** Test only: back to the unpaid default. */
    public static void reset() {
        products.clear();
        owned.clear();
        codes.clear();
        toDeliver = null;
    }

    /**
     * The context is ignored here, and the builder's enablePendingPurchases keeps no setting.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return state;
    }

    /**
     * Connects synchronously, never passes through a connecting state and never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        int code = codes.getOrDefault("setup", BillingResponseCode.OK);
        state = code == BillingResponseCode.OK ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(code, "setup"));
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /**
     * skuType is ignored: every owned purchase comes back whatever type is asked for, unlike the
     * real query, which returns only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result("query"), new ArrayList<>(owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.contains(sku)) found.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(result("query"), found);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (products.contains(product.productId)) found.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(result("query"), found);
    }

    /** Starts the flow; its end reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String product = params.skuDetails != null ? params.skuDetails.getSku()
                : params.productDetailsParamsList.get(0).productDetails.getProductId();
        BillingResult launch = result("launch");
        if (launch.getResponseCode() == BillingResponseCode.OK && !products.contains(product)) {
            launch = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + product);
        }
        if (launch.getResponseCode() != BillingResponseCode.OK) {
            return launch;
        }
        BillingResult end = result("purchase");
        if (end.getResponseCode() != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(end, null);
        } else if (toDeliver == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
        } else {
            Purchase purchase = toDeliver;
            toDeliver = null;
            owned.add(purchase);
            listener.onPurchasesUpdated(end, Collections.singletonList(purchase));
        }
        return launch;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ownedResult("acknowledge", params.purchaseToken, false));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(ownedResult("consume", params.purchaseToken, true), params.purchaseToken);
    }

    private BillingResult ownedResult(String call, String token, boolean remove) {
        BillingResult result = result(call);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(token)) {
                if (remove) it.remove();
                return result;
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    private BillingResult result(String call) {
        if (state != ConnectionState.CONNECTED) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        return new BillingResult(codes.getOrDefault(call, BillingResponseCode.OK), call);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The real class also has CONNECTING, which this one lacks.
     */
    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }
}
