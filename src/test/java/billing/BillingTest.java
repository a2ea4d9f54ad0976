/*
 * Runs both billing managers and the pre-register checker against scripted BillingClient behaviour
 * and checks the exact order of callback events. BillingClient's static set calls fix the owned
 * purchases, known products, the next delivered purchase and the response code for each step. Each
 * purchase is signed with a key pair made once for the class, and its public half is put into
 * SdkParam before every test. Events are recorded as strings such as "paid:token", so a single
 * assertEquals checks both their content and their order.
 */
package billing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.SdkTestBase;
import com.zaldenia.sdk.bean.SdkParam;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import security.SignatureVerifier;

public class BillingTest extends SdkTestBase {
    /**
     * Generated once for the whole class. PUBLIC_KEY is the public half in NO_WRAP base64, which
     * SignatureVerifier's DEFAULT decoding also accepts.
     */
    private static KeyPair KEYS;
    private static String PUBLIC_KEY;

    /**
     * Callback events in the order they arrive. onSuccess, onUpdateCheckDone and onFinish record
     * nothing, so the expected lists leave them out.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final BillingCallback callback = new BillingCallback() {
        public void onSuccess(int responseCode, String des) {
        }

        public void onResultSuccessData(Purchase purchase) {
            events.add("consumed:" + purchase.getPurchaseToken());
        }

        public void onResultPaySuccessData(Purchase purchase) {
            events.add("paid:" + purchase.getPurchaseToken());
        }

        public void onInitBillingSuccess() {
            events.add("init");
        }

        public void onFail(int responseCode, String message) {
            events.add("fail:" + responseCode + ":" + message);
        }

        public void onUpdateCheckDone() {
        }

        public void onFinish() {
        }
    };

    @BeforeClass
    public static void keys() throws Exception {
        KEYS = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Signs the same way SignatureVerifier checks: SHA1withRSA over the UTF-8 bytes, with base64
     * output.
     */
    private static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * A good purchase is signed over its own JSON. A bad one is signed over the JSON plus a
     * trailing space, so its signature fails against the JSON it carries.
     */
    private static Purchase purchase(String token, String orderId, boolean acknowledged, boolean good) throws Exception {
        String json = "{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"" + token + "\",\"productIds\":[\"gem\"],\"acknowledged\":" + acknowledged + "}";
        return new Purchase(json, sign(good ? json : json + " "));
    }

    /**
     * Re-inits the SDK before each test so the managers check signatures against PUBLIC_KEY, and
     * builds a live activity for the flows.
     */
    @Before
    public void useGameKey() {
        SPGameSdk.GAME_SDK.init(app, new SdkParam("app-1", "game-1", "key-1", PUBLIC_KEY, server.url(), ""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void legacySetupConsumesOnlyGoodUnconsumedPurchases() throws Exception {
        // Both owned purchases are acknowledged, and only the one whose signature verifies is
        // consumed after init.
        BillingClient.setOwnedPurchases(purchase("t-good", "o-1", true, true), purchase("t-bad", "o-2", true, false));
        new LegacyBillingManager().initBillingClient(activity, callback);
        assertEquals(List.of("init", "consumed:t-good"), events);

        events.clear();
        BillingClient.reset();
        // A failed setup reports code 0 with the setup-failure text, whatever billing code caused
        // it, and sends no init event.
        BillingClient.setResponseCode("setup", BillingResponseCode.SERVICE_UNAVAILABLE);
        new LegacyBillingManager().initBillingClient(activity, callback);
        assertEquals(List.of("fail:0:google初始化失败"), events);
    }

    @Test
    public void legacyPurchaseFlow() throws Exception {
        BillingClient.setProducts("gem");
        LegacyBillingManager manager = new LegacyBillingManager();
        manager.initBillingClient(activity, callback);
        // The delivered purchase serves the next buy: t-1 is unacknowledged and t-2 is already
        // acknowledged, and both end as paid and then consumed.
        BillingClient.setPurchaseToDeliver(purchase("t-1", "o-1", false, true));
        manager.querySkuDetails("gem", "0");
        BillingClient.setPurchaseToDeliver(purchase("t-2", "o-2", true, true));
        manager.querySkuDetails("gem", "1");
        manager.querySkuDetails("unknown", "0");
        // No purchase is queued here, so the buy ends as a user cancel, reported with
        // BillingResponseCode.USER_CANCELED.
        manager.querySkuDetails("gem", "0");
        BillingClient.setPurchaseToDeliver(purchase("t-3", "o-3", false, false));
        // t-3's bad signature gives a code 100 failure and no paid event.
        manager.querySkuDetails("gem", "0");
        assertEquals(List.of("init", "paid:t-1", "consumed:t-1", "paid:t-2", "consumed:t-2", "fail:100:该商品不存在",
                "fail:" + BillingResponseCode.USER_CANCELED + ":user canceled", "fail:100:purchase verify fail"), events);

        events.clear();
        // On the checked re-init, t-3, whose verify failed above, is consumed right after init,
        // and the badly signed t-4 is then paid and consumed.
        manager.initBillingClientWithCheck(activity, callback, false);
        BillingClient.setPurchaseToDeliver(purchase("t-4", "o-4", false, false));
        manager.querySkuDetails("gem", "0");
        assertEquals(List.of("init", "consumed:t-3", "paid:t-4", "consumed:t-4"), events);
    }

    @Test
    public void productSetupAndPurchaseFlow() throws Exception {
        // The product manager also consumes good owned purchases at init; the badly signed t-bad
        // waits until the checked re-init below.
        BillingClient.setOwnedPurchases(purchase("t-old", "o-0", true, true), purchase("t-bad", "o-9", true, false));
        BillingClient.setProducts("gem");
        ProductBillingManager manager = new ProductBillingManager();
        manager.initBillingClient(activity, callback);
        BillingClient.setPurchaseToDeliver(purchase("t-1", "o-1", false, true));
        manager.queryProduct("gem", "0");
        BillingClient.setPurchaseToDeliver(purchase("t-2", "o-2", true, true));
        manager.queryProduct("gem", "1");
        manager.queryProduct("unknown", "0");
        manager.queryProduct("gem", "0");
        BillingClient.setPurchaseToDeliver(purchase("t-3", "o-3", false, false));
        manager.queryProduct("gem", "0");
        // Unlike the legacy manager, this one reports a user cancel as code 100 with its own text.
        assertEquals(List.of("init", "consumed:t-old", "paid:t-1", "consumed:t-1", "paid:t-2", "consumed:t-2",
                "fail:100:该商品不存在", "fail:100:user cancel", "fail:100:purchase verify fail"), events);

        events.clear();
        manager.initBillingClientWithCheck(activity, callback, false);
        BillingClient.setPurchaseToDeliver(purchase("t-4", "o-4", false, false));
        manager.queryProduct("gem", "0");
        assertEquals(List.of("init", "consumed:t-bad", "consumed:t-3", "paid:t-4", "consumed:t-4"), events);

        events.clear();
        // A failed setup gives the same code 0 report as the legacy path.
        BillingClient.setResponseCode("setup", BillingResponseCode.SERVICE_UNAVAILABLE);
        manager.initBillingClient(activity, callback);
        assertEquals(List.of("fail:0:google初始化失败"), events);
    }

    @Test
    public void productNetworkFailuresGive1024() throws Exception {
        // For SERVICE_UNAVAILABLE and SERVICE_DISCONNECTED, a failed purchase, acknowledge or
        // consume step ends the flow with code 1024 and a message that names the step. Each round
        // resets the client and clears the events after init.
        String[][] cases = {{"purchase", "PurchasesUpdated network fail"}, {"acknowledge", "acknowledge network fail"}, {"consume", "consumeAsync network fail"}};
        for (int code : new int[]{BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.SERVICE_DISCONNECTED}) {
            for (String[] c : cases) {
                BillingClient.reset();
                BillingClient.setProducts("gem");
                ProductBillingManager manager = new ProductBillingManager();
                manager.initBillingClient(activity, callback);
                events.clear();
                BillingClient.setResponseCode(c[0], code);
                BillingClient.setPurchaseToDeliver(purchase("t-1", "o-1", false, true));
                manager.queryProduct("gem", "0");
                assertEquals(c[0], "fail:1024:" + c[1], events.get(events.size() - 1));
            }
        }
    }

    @Test
    public void preRegisterCheck() throws Exception {
        List<Object> found = new ArrayList<>();
        PreRegisterChecker.PreRegisterCallback preCallback = new PreRegisterChecker.PreRegisterCallback() {
            public void onSetupFailed() {
                found.add("setupFailed");
            }

            public void onPurchaseFound(boolean isPreRegister, Purchase purchase) {
                found.add(isPreRegister);
                found.add(purchase);
            }
        };
        PreRegisterChecker checker = new PreRegisterChecker();
        // With no owned purchases, the checker stores check_pre_register as true, closes its
        // connection and calls back nothing.
        checker.startRegisterCheck(app, preCallback);
        assertTrue(app.getSharedPreferences("zaldenia_sdk", 0).getBoolean("check_pre_register", false));
        assertEquals(BillingClient.ConnectionState.CLOSED, checker.getConnectionState2());
        assertTrue(found.isEmpty());

        Purchase preRegistered = purchase("t-pre", "", true, true);
        // Of the two owned purchases, only the one with an empty orderId is reported. It is
        // flagged true and passed on as the same object.
        BillingClient.setOwnedPurchases(purchase("t-paid", "o-1", true, true), preRegistered);
        checker.startRegisterCheck(app, preCallback);
        assertEquals(2, found.size());
        assertEquals(true, found.get(0));
        assertSame(preRegistered, found.get(1));

        found.clear();
        // A failed setup calls only onSetupFailed.
        BillingClient.setResponseCode("setup", BillingResponseCode.SERVICE_UNAVAILABLE);
        checker.startRegisterCheck(app, preCallback);
        assertEquals(List.of("setupFailed"), found);
    }

    @Test
    public void signatureVerifier() throws Exception {
        String data = "{\"orderId\":\"o-1\"}";
        String signature = sign(data);
        // An empty key or signature is rejected, and a key string other than PUBLIC_KEY must also
        // give false.
        assertFalse(SignatureVerifier.verifyPurchase("", data, signature));
        assertFalse(SignatureVerifier.verifyPurchase(PUBLIC_KEY, data, ""));
        assertFalse(SignatureVerifier.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
