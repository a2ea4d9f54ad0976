/*
 * Wraps a Play Billing client built on the SKU-details API for one-off and subscription purchases.
 * An init call builds the client once, stores the activity and callback, and connects; after a
 * successful setup, in-app purchases that are still owned are verified and consumed.
 * querySkuDetails looks up one SKU and opens the purchase screen. The outcome returns through
 * onPurchasesUpdated, which verifies, acknowledges if needed, reports payment and then consumes.
 * Every step shares the client, activity, callback, developerId and signature-check flag, so an
 * init call must come before querySkuDetails and the callback must be set before any purchase
 * arrives.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldenia.sdk.SPGameSdk;

import security.SignatureVerifier;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LegacyBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Built only by the first init call and reused afterwards; setListener(this) sends every
     * purchase update from this client to onPurchasesUpdated.
     */
    public BillingClient billingClient;
    /**
     * Null-checked on the setup and lookup paths, but onPurchasesUpdated, consumePurchase and
     * handlePurchase call it directly.
     */
    public BillingCallback listener;
    public Activity activity;
    public String developerId;

    /**
     * When false, verifySignature accepts every purchase without fetching the key.
     */
    public boolean signatureCheckEnabled = true;

    /**
     * Always turns verification on. The activity and callback are replaced on each call, but the
     * client is built only once, so a later call reconnects the existing client instead of making
     * a new one.
     */
    public BillingClient initBillingClient(Activity activity, BillingCallback iBillingListener) {
        signatureCheckEnabled = true;
        this.activity = activity;
        this.listener = iBillingListener;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    /**
     * Returns -1 to mean no client has been built yet, a value outside BillingClient's connection
     * states.
     */
    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return -1;
    }

    /**
     * Works like initBillingClient, except the flag is stored exactly as passed: true enables
     * signature checks and false skips them.
     */
    public BillingClient initBillingClientWithCheck(Activity activity, BillingCallback iBillingListener, boolean isNoCheckRSA) {
        signatureCheckEnabled = isNoCheckRSA;
        this.activity = activity;
        this.listener = iBillingListener;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On success the callback is told first and then still-owned in-app purchases are swept;
        // any other result reports code 0 to the callback.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                listener.onInitBillingSuccess();
            }
            Logger.log("google初始化成功");
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // A null result or null list ends the sweep with no callback.
                    if (billingResult == null) {
                        return;
                    }
                    if (purchases == null) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        Logger.log("google查询到商品");
                        // Purchases that fail verification stay owned. Those that pass are
                        // consumed directly, skipping acknowledgement and onResultPaySuccessData,
                        // so the callback only sees onResultSuccessData for them.
                        boolean verifyPurchase = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
                        if (verifyPurchase) {
                            consumePurchase(purchase, purchase.getDeveloperPayload());
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFail(0, "google初始化失败");
                Logger.log("google初始化失败");
            }
        }
    }

    /**
     * No reconnect is attempted here; only another init call starts the connection again.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a list sends each purchase through handlePurchase; OK with a null list means
        // there is nothing to handle and calls onUpdateCheckDone.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                Logger.log("onPurchasesUpdated 支付成功，去确认购买");
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                listener.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation and every other error both pass the raw billing code and debug message
            // to onFail; the cancel branch only adds a log line.
            Logger.log("onPurchasesUpdated 用户取消支付");
            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        } else {
            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * The public key is fetched from the SDK on every call, using the stored activity.
     */
    public final boolean verifySignature(String signedData, String signature) {
        if (signatureCheckEnabled) {
            Logger.log("购买校验");
            String publicKey = SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity);
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        }
        Logger.log("购买不校验");
        return true;
    }

    public void querySkuDetails(String skuId, String skuType) {
        // An empty id or type returns without any callback.
        if (TextUtils.isEmpty(skuId))
            return;
        if (TextUtils.isEmpty(skuType)) {
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);

        // Only "1" selects subscriptions; any other type, such as "0" or "2", is looked up as an
        // in-app product.
        if (!TextUtils.equals(skuType, "1")) {
            params.setType(BillingClient.SkuType.INAPP);
        } else {
            params.setType(BillingClient.SkuType.SUBS);
        }
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only the first detail is used; an empty list and a failed lookup both report
                    // code 100 with the same message.
                    if (list.size() > 0) {
                        launchPurchaseFlow(list.get(0));
                    } else {
                        if (listener != null) {
                            listener.onFail(100, "该商品不存在");
                            Logger.log("该商品不存在");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(100, "该商品不存在");
                        Logger.log("该商品不存在");
                    }
                }
            }
        });
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic().getAccountId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())).setObfuscatedProfileId(developerId)
                        .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.log("启动购买成功");
        } else {
            Logger.log("启动购买失败" + billingResult.getResponseCode());
        }
    }

    /**
     * Consumes by purchase token. OK reports the original purchase via onResultSuccessData;
     * anything else passes the billing code and debug message to onFail.
     */
    public final void consumePurchase(Purchase purchase, String payLoad) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onResultSuccessData(purchase);
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void handlePurchase(Purchase purchase) {
        // Only purchased items are handled; pending or other states are dropped with no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                listener.onFail(100, "purchase verify fail");
                return;
            }
            // For an unacknowledged purchase, payment success is reported before the
            // acknowledgement is sent.
            if (!purchase.isAcknowledged()) {
                listener.onResultPaySuccessData(purchase);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Consumption runs whatever the acknowledgement result is, so a failed
                        // acknowledgement is never reported.
                        consumePurchase(purchase, developerId);
                    }
                });
            } else {
                listener.onResultPaySuccessData(purchase);
                consumePurchase(purchase, developerId);
            }
        }
    }
}
