/*
 * Checks whether the user holds a pre-registration purchase. startRegisterCheck builds a fresh
 * client, connects and queries in-app purchases. Each purchase without an order id is handed to
 * the callback, while an empty result saves a preference flag and closes the connection. The
 * client is kept in a field so the caller can read its state or end it later.
 */
package billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import util.PreferenceStore;
import util.Logger;

import java.util.List;

public class PreRegisterChecker {
    public BillingClient billingClient;
    /**
     * Does nothing, so purchase updates from this client are dropped; only the query result is
     * used.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        }
    };

    public void startRegisterCheck(final Context context, final PreRegisterCallback callback) {
        // Each call builds a new client and overwrites the field without ending the previous one.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesListener).build();
        int connectState = billingClient.getConnectionState();
        // The state is read from the client just built, before any connection has been started on
        // it.
        if (connectState != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Logger.log("check register billing disconnect");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.log("check register billing setup finish");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        // Purchases with an order id are skipped silently, and
                                        // when the list is not empty the connection stays open for
                                        // the caller to end.
                                        if (purchases.size() > 0) {
                                            for (Purchase purchase : purchases) {
                                                if (TextUtils.isEmpty(purchase.getOrderId())) {
                                                    // isPreRegister is always true here.
                                                    callback.onPurchaseFound(true, purchase);
                                                }
                                            }
                                        } else {
                                            // The flag is stored only when no purchase is owned at
                                            // all.
                                            PreferenceStore.putBoolean(context, "check_pre_register", true);
                                            billingClient.endConnection();
                                            Logger.logAll(new Object[]{"不是预注册用户"});
                                        }
                                    }
                                });
                    } else {
                        // The connection is closed before the failure is reported.
                        billingClient.endConnection();
                        callback.onSetupFailed();
                        Logger.log("check register billing setup fail");
                    }
                }
            });

        }
    }

    public int getConnectionState2() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        // Returns 0 when no client exists, which equals
        // BillingClient.ConnectionState.DISCONNECTED, unlike the -1 the billing managers return.
        return 0;
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public interface PreRegisterCallback {
        public void onSetupFailed();

        public void onPurchaseFound(boolean isPreRegister, Purchase purchase);
    }

}
