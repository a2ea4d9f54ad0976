/*
 * Wraps a Play Billing client built on the product-details API, with the same lifecycle as the
 * SKU-based manager. An init call builds the client once and connects, a successful setup verifies
 * and consumes still-owned in-app purchases, and queryProduct looks up one product and opens the
 * purchase screen. Results arrive in onPurchasesUpdated, which verifies, acknowledges when needed,
 * reports payment and consumes. Unlike the SKU-based manager, service-unavailable and disconnected
 * results become code 1024, a failed launch reaches the callback, and payment success waits for an
 * OK acknowledgement. The client, activity, callback, developerId and check flag are shared by
 * every step.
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
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldenia.sdk.SPGameSdk;

import security.SignatureVerifier;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProductBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Built by the first init call only and reused; setListener(this) routes every purchase update
     * to onPurchasesUpdated.
     */
    public BillingClient billingClient;
    /**
     * Checked for null during setup, lookup and launch, but called directly by onPurchasesUpdated,
     * consumePurchase and handlePurchase, so it must be set before a purchase arrives.
     */
    public BillingCallback listener;
    public Activity activity;
    public String developerId;
    public boolean signatureCheckEnabled = true;

    /**
     * Always enables verification. The activity and callback are replaced on each call, while an
     * existing client is only reconnected.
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

    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        // -1 means no client has been built, a value outside BillingClient's connection states.
        return -1;
    }

    /**
     * With the flag off every purchase passes; otherwise the public key is fetched from the SDK
     * for each check.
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

    /**
     * The flag is stored exactly as passed, so true enables signature checks and false skips them.
     */
    public BillingClient initBillingClientWithCheck(Activity activity, BillingCallback iBillingListener, boolean _isCheckRSA) {
        signatureCheckEnabled = _isCheckRSA;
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
        // OK tells the callback first and then sweeps owned in-app purchases; any other result
        // reports code 0.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                listener.onInitBillingSuccess();
            }
            Logger.log("google初始化成功");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            for (Purchase purchase : list) {
                                // Purchases that fail stay owned. Passing ones are consumed at
                                // once with no acknowledgement and no onResultPaySuccessData, so
                                // the callback only gets onResultSuccessData for them.
                                boolean verifyPurchase = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
                                if (verifyPurchase) {
                                    Logger.log("查找到未消耗商品 ： " + purchase.getOriginalJson());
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
     * Nothing reconnects here; only another init call starts the connection again.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {


        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // OK with a null list means there is no purchase to handle, and this is reported as
            // onUpdateCheckDone.
            if (list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                listener.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Errors are mapped to SDK codes: cancel gives 100, service unavailable or
            // disconnected give 1024, and any other failure gives 100 with the debug message, so
            // the billing code itself never reaches the caller here.
            listener.onFail(100, "user cancel");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            listener.onFail(1024, "PurchasesUpdated network fail");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            listener.onFail(1024, "PurchasesUpdated network fail");
        } else {
            listener.onFail(100, billingResult.getDebugMessage());
        }
    }

    /**
     * An empty id or type returns without a callback.
     */
    public void queryProduct(String productId, String productType) {
        if (TextUtils.isEmpty(productId))
            return;
        if (TextUtils.isEmpty(productType))
            return;

        queryProductDetails(productId, productType);
    }

    public final void queryProductDetails(
            String productId, String productType) {
        Logger.log("googleQueryProductV5");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
        builder.setProductId(productId);
        // Only "1" selects a subscription; any other value, for example "0", queries an in-app
        // product.
        if (!TextUtils.equals(productType, "1")) {
            builder.setProductType(BillingClient.ProductType.INAPP);
        } else {
            builder.setProductType(BillingClient.ProductType.SUBS);
        }
        productList.add(builder.build());


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only the first returned product is bought; an empty list and a failed query
                    // both report 100 with the same message.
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

    public final void launchPurchaseFlow(ProductDetails productDetails) {
        Logger.log("launchBillingFlowV5");
        String accountId = SPGameSdk.GAME_SDK.getTokenLogic().getAccountId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(accountId).setObfuscatedProfileId(developerId)
                        .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.log("开始购买");
        } else {
            // A failed launch reports 100 to the callback; a successful one reports later through
            // onPurchasesUpdated.
            if (listener != null) {
                listener.onFail(100, "no billing");
            }
            Logger.log("购买失败" + billingResult.getResponseCode());
        }
    }

    /**
     * Consumes by token. OK delivers the original purchase to onResultSuccessData, service
     * unavailable or disconnected give 1024, and other failures pass the billing code and debug
     * message.
     */
    public final void consumePurchase(Purchase purchase, String payLoad) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onResultSuccessData(purchase);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    listener.onFail(1024, "consumeAsync network fail");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    listener.onFail(1024, "consumeAsync network fail");
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void handlePurchase(Purchase purchase) {
        // Only purchased items are handled; pending or other states get no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A failed check reports 100 and leaves the purchase unacknowledged and unconsumed.
            if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                listener.onFail(100, "purchase verify fail");
                return;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Payment success is reported and consumption started only after an OK
                        // acknowledgement; the network cases give 1024, and others pass the
                        // billing code through.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onResultPaySuccessData(purchase);
                            consumePurchase(purchase, developerId);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            listener.onFail(1024, "acknowledge network fail");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            listener.onFail(1024, "acknowledge network fail");
                        } else {
                            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                // Already-acknowledged purchases skip the acknowledgement and go straight to
                // reporting and consumption.
                listener.onResultPaySuccessData(purchase);
                consumePurchase(purchase, developerId);
            }
        }
    }
}
