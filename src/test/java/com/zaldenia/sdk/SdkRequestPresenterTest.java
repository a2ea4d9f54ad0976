/*
 * Runs SdkRequestPresenter against the test server and a recording view, checking which requests
 * go out, the form fields they carry and the view events they raise. Requests finish away from the
 * test thread. Each test therefore waits with await for a "completed:tag" event before it reads
 * server.last or the view, where "success:tag" or "noNetwork:tag" gives the outcome.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import billing.LocalPurchase;
import device.DeviceUuid;
import tools.FileUtil;
import tools.SpUtil;

public class SdkRequestPresenterTest extends SdkTestBase {

    private SdkRequestPresenter presenter() {
        return new SdkRequestPresenter(view);
    }

    /**
     * commit writes synchronously, so the value is in place before the next presenter call.
     */
    private void prefs(String key, String value) {
        app.getSharedPreferences(TokenLogic.PREFS, 0).edit().putString(key, value).commit();
    }

    private static Purchase purchase(String token) throws Exception {
        return new Purchase("{\"orderId\":\"o-1\",\"purchaseToken\":\"" + token + "\",\"productIds\":[\"p-1\"],\"obfuscatedProfileId\":\"sdk-1\"}", "sig-1");
    }

    @Test
    public void uploadDeviceInfoReachesDeviceInit() throws Exception {
        // The tag passed in becomes the suffix of the view events.
        presenter().uploadDeviceInfo(app, "initTag");
        await(() -> view.has("completed:initTag"));

        assertTrue(view.events.toString(), view.has("success:initTag"));
        Map<String, String> f = server.last("deviceInit");
        // OS release, model and a constant 2 in device. screen must have ScreenUtil's widthxheight
        // shape. gaid is the "" that AdvertisingIdUtil gives when no id can be read, and sign must
        // be 32 characters long.
        assertEquals(Build.VERSION.RELEASE + "|" + Build.MODEL + "|2", String.join("|", f.get("system_name"), f.get("model"), f.get("device")));
        assertTrue(f.get("screen").matches("\\d+x\\d+"));
        assertEquals("1.0.0", f.get("sdk_version"));
        assertEquals("2", f.get("jailbreak_root"));
        assertEquals("1.0_1", f.get("package_version"));
        assertEquals(app.getPackageName(), f.get("package_name"));
        assertEquals("", f.get("gaid"));
        assertEquals("02:00:00:00:00:00", f.get("mac"));
        assertEquals("app-1|game-1", f.get("app_id") + "|" + f.get("game_id"));
        assertEquals(32, f.get("sign").length());
    }

    @Test
    public void getUidFallsBackThroughPreferenceFileDeviceIdAndDeviceUuid() {
        SdkRequestPresenter p = presenter();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getUid falls back from the uid preference to the uid file under the external root, then
        // to ANDROID_ID, then to DeviceUuid. With nothing stored, the first call ends at
        // DeviceUuid and gives a 36-character UUID string.
        String made = p.getUid(app);
        assertEquals(36, made.length());
        assertEquals(made, DeviceUuid.get());
        p.saveUid(app, "uid-9");
        assertEquals("uid-9", p.getUid(app));

        // With the preference entry blanked, the file copy still gives uid-9.
        SpUtil.getInstance().put(p.uidFile, p.uidKey, "", app);
        assertEquals("uid-9", p.getUid(app));

        // Once the file is gone a set ANDROID_ID wins, and when ANDROID_ID is null the stored
        // DeviceUuid is used.
        new File(FileUtil.getRootPath(), "zaldenia/data/" + app.getPackageName() + "/uid").delete();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        assertEquals("android-1", p.getUid(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        DeviceUuid.save(app, "device-uuid-1");
        assertEquals("device-uuid-1", p.getUid(app));
    }

    @Test
    public void checkEmulatorIsCachedAndOverridden() {
        SdkRequestPresenter p = presenter();
        // The first result is cached as "0" in uid_file, so the emulator fingerprint set
        // afterwards is ignored. Once the cache is blanked, detection runs again and caches "1".
        assertFalse(p.checkEmulator(app));
        assertEquals("0", SpUtil.getInstance().get("uid_file", "is_emulator", app));
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu");
        assertFalse(p.checkEmulator(app));

        SpUtil.getInstance().put("uid_file", "is_emulator", "", app);
        assertTrue(p.checkEmulator(app));
        assertEquals("1", SpUtil.getInstance().get("uid_file", "is_emulator", app));
    }

    @Test
    public void uploadFirebaseTokenSendsOnlyANewTokenOfASignedInUser() throws Exception {
        SdkRequestPresenter p = presenter();
        // Four calls lead to one request. The first has no token stored, the second a token equal
        // to the one already uploaded for u-1, the third no login token, and only the fourth a new
        // token with login lt-1.
        p.uploadFirebaseToken(app);
        prefs("firebase_token", "fcm-1");
        prefs("uploaded_firebase_token_u-1", "fcm-1");
        p.uploadFirebaseToken(app);
        prefs("login_token", "");
        prefs("uploaded_firebase_token_u-1", "fcm-0");
        p.uploadFirebaseToken(app);
        prefs("login_token", "lt-1");
        p.uploadFirebaseToken(app);
        await(() -> view.has("completed:uploadFirebaseToken"));

        assertEquals(1, server.requests.size());
        Map<String, String> f = server.last("uploadFirebaseToken");
        // A successful upload records fcm-1 as the token uploaded for u-1.
        assertEquals("u-1|fcm-1|lt-1|at-1", String.join("|", f.get("uuid"), f.get("firebase_token"), f.get("login_token"), f.get("access_token")));
        assertTrue(view.has("success:uploadFirebaseToken"));
        assertEquals("fcm-1", SPGameSdk.GAME_SDK.getTokenLogic().getUploadedFirebaseToken(app, "u-1"));

        // With the server stopped, the upload ends in noNetwork and the recorded token stays
        // fcm-1, so a later call still treats fcm-2 as new.
        server.stop();
        prefs("firebase_token", "fcm-2");
        p.uploadFirebaseToken(app);
        await(() -> view.has("noNetwork:uploadFirebaseToken"));
        assertEquals("fcm-1", SPGameSdk.GAME_SDK.getTokenLogic().getUploadedFirebaseToken(app, "u-1"));
    }

    @Test
    public void updateUninstallTokenTriesCacheThenXgThenFirebase() {
        SdkRequestPresenter p = presenter();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // Both tokens are cleared first. With no source at all, AppsFlyer gets no uninstall token
        // and the cached firebase_token stays empty.
        appsFlyer.updateServerUninstallToken(app, null);
        FirebaseMessaging.getInstance().setToken(null);
        p.updateUninstallToken();
        assertNull(appsFlyer.getUninstallToken());
        assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(app));

        // Firebase's token is passed to AppsFlyer and cached in firebase_token.
        FirebaseMessaging.getInstance().setToken("fcm-new");
        p.updateUninstallToken();
        assertEquals("fcm-new", appsFlyer.getUninstallToken());
        assertEquals("fcm-new", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(app));

        prefs("firebase_token", "");
        // With the cache blanked, the xg preference token wins over Firebase, which still returns
        // fcm-new; further down, a cached token wins over both.
        app.getSharedPreferences("xg.otherpush.xml", 0).edit().putString("XG_V2_FCM_APP_TOKEN," + app.getPackageName(), "xg-1").commit();
        p.updateUninstallToken();
        assertEquals("xg-1", appsFlyer.getUninstallToken());

        prefs("firebase_token", "fcm-cached");
        p.updateUninstallToken();
        assertEquals("fcm-cached", appsFlyer.getUninstallToken());
        // Cleared so that later tests start with no Firebase token.
        FirebaseMessaging.getInstance().setToken(null);
    }

    @Test
    public void uploadPurchasesVerifyAndCacheOnlyNonLocalOrders() throws Exception {
        SdkRequestPresenter p = presenter();
        // With true, the order is verified but not cached. original wraps the receipt JSON and the
        // signature as mOriginalJson and mSignature.
        p.uploadPurchase(new LocalPurchase("flow-1", "sdk-1", "t-1", "p-1", "{\"a\":1}", "sig-1"), true);
        await(() -> view.has("completed:flow-1"));
        assertEquals(0, p.orderCache.getAll().size());
        Map<String, String> f = server.last("verifyPurchase");
        assertEquals("flow-1|sdk-1|t-1|p-1|lt-1|at-1", String.join("|", f.get("flow_order_id"), f.get("sdk_order_id"), f.get("token"), f.get("product_id"), f.get("login_token"), f.get("access_token")));
        assertEquals(app.getPackageName(), f.get("package_name"));
        assertEquals("{\"mOriginalJson\":\"{\\\"a\\\":1}\",\"mSignature\":\"sig-1\"}", f.get("original"));
        assertTrue(view.has("success:flow-1"));

        p.uploadPurchase(new LocalPurchase("flow-2", "sdk-2", "t-2", "p-2", "{}", "sig-2"), false);
        p.uploadGooglePurchase(purchase("t-3"), false);
        await(() -> view.has("completed:flow-2") && view.has("completed:o-1"));
        JsonArray cached = p.orderCache.getAll();
        assertEquals(2, cached.size());
        assertEquals("u-1", cached.get(0).getAsJsonObject().get("uid").getAsString());
        assertTrue(cached.get(0).getAsJsonObject().get("orderTime").getAsLong() > 0);
        assertEquals("sig-1", cached.get(1).getAsJsonObject().get("mSignature").getAsString());
        assertEquals("sdk-1", server.last("verifyPurchase").get("sdk_order_id"));
        assertEquals("t-3", server.last("verifyPurchase").get("token"));

        // With true, no third entry is cached.
        p.uploadGooglePurchase(purchase("t-4"), true);
        assertEquals(2, p.orderCache.getAll().size());
    }

    @Test
    public void syncUnfinishedOrdersResendsOnlyTheUsersLiveOrders() throws Exception {
        SdkRequestPresenter p = presenter();
        // Four orders are saved. mine has a receipt and signature, plain has a null sdk_order_id,
        // other is saved while uuid is u-2, and old is under u-1 with orderTime set to 1, far
        // beyond TimeUtil's three-day lifetime.
        Map<String, Object> order = new HashMap<>();
        order.put("flow_order_id", "mine");
        order.put("sdk_order_id", "sdk-1");
        order.put("token", "t-1");
        order.put("product_id", "p-1");
        p.orderCache.save(order, "{\"b\":2}", "sig-1");
        order.put("flow_order_id", "plain");
        order.put("sdk_order_id", null);
        p.orderCache.save(order);
        prefs("uuid", "u-2");
        order.put("flow_order_id", "other");
        p.orderCache.save(order);
        prefs("uuid", "u-1");
        order.put("flow_order_id", "old");
        p.orderCache.save(order);
        JsonArray all = p.orderCache.getAll();
        all.get(3).getAsJsonObject().addProperty("orderTime", 1L);
        SpUtil.getInstance().put("order_cache", "orders", all.toString(), app);

        // Only mine and plain are sent. old is dropped from the cache and other is kept, and the
        // two sent orders stay cached after their requests complete. mine's original carries
        // isLost set to its sdk_order_id next to the stored signature, while plain sends no
        // original.
        p.syncUnfinishedOrders();
        await(() -> view.has("completed:mine") && view.has("completed:plain"));
        assertEquals(2, server.requests.size());
        JsonObject original = new Gson().fromJson(findOriginal("mine"), JsonObject.class);
        assertEquals("sdk-1", original.get("isLost").getAsString());
        assertEquals("sig-1", original.get("mSignature").getAsString());
        assertNull(findOriginal("plain"));
        JsonArray left = p.orderCache.getAll();
        assertEquals(3, left.size());
        assertEquals("other", left.get(2).getAsJsonObject().get("flow_order_id").getAsString());

        // startCodeTimer removes the named order at once, and stopCodeTimer leaves the cache
        // empty.
        p.startCodeTimer("mine");
        assertEquals(2, p.orderCache.getAll().size());
        p.stopCodeTimer();
        assertEquals(0, p.orderCache.getAll().size());
    }

    /**
     * Returns the original field of the first request with that flow_order_id, or null when it had
     * none, and fails the test when no such request was sent.
     */
    private String findOriginal(String flowOrderId) {
        for (server.ApiServer.Request r : server.requests) {
            if (flowOrderId.equals(r.fields.get("flow_order_id"))) return r.fields.get("original");
        }
        throw new AssertionError(flowOrderId + " not sent");
    }

    @Test
    public void handleInitResultOpensForbidOrUpdate() {
        SdkRequestPresenter p = presenter();
        Gson gson = new Gson();
        // A null result and status 1, with or without notice_url, all return true and open
        // nothing.
        assertTrue(p.handleInitResult(app, null));
        assertTrue(p.handleInitResult(app, gson.fromJson("{\"status\":1}", InitBean.class)));
        assertTrue(p.handleInitResult(app, gson.fromJson("{\"status\":1,\"notice_url\":\"n\"}", InitBean.class)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Status 2 with force_update returns false and opens ForbidDialog exactly once. Status 1
        // with force_update and a link opens UpdateActivity, with both values in its bundle.
        assertFalse(p.handleInitResult(app, gson.fromJson("{\"status\":2,\"force_update\":1}", InitBean.class)));
        assertEquals(ForbidDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(p.handleInitResult(app, gson.fromJson("{\"status\":1,\"force_update\":1,\"download_link\":\"https://d/a.apk\"}", InitBean.class)));
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(1, update.getBundleExtra("bundle").getInt("force_update"));
        assertEquals("https://d/a.apk", update.getBundleExtra("bundle").getString("download_link"));
    }

    @Test
    public void accountRequestsCarryTheirFieldsUnderTheirTags() throws Exception {
        SdkRequestPresenter p = presenter();
        p.logOut(app);
        p.queryPayState();
        p.queryLoginHistory();
        p.bindCode(app, "c-1");
        p.findPassword("a@b.c");
        p.bindEmail(app, "a@b.c", "c-2", "pw");
        p.bindPhone(app, "86", "123", "c-3");
        p.sendSmsCode("86", "123");
        // Waits for eight completed events, one for each call.
        await(() -> view.events.stream().filter(e -> e.startsWith("completed:")).count() == 8);

        // Each row gives the request name, the view tag, one form field and its expected value.
        String[][] expected = {{"logout", "logOutResult", "login_token", "lt-1"}, {"payState", "payState", "package_version", "1.0_1"},
                {"loginHistory", "loginHistory", "access_token", "at-1"}, {"bindCode", "bindCode", "uuid", "u-1"},
                {"findPassword", "findPasswordResult", "type", "2"}, {"bindEmail", "bindEmailResult", "password", "pw"},
                {"bindPhone", "bindPhone", "quhao", "86"}, {"sendCode", "sendCode", "phone", "123"}};
        for (String[] e : expected) {
            assertTrue(e[1], view.has("success:" + e[1]));
            assertEquals(e[0], e[3], server.last(e[0]).get(e[2]));
        }
        assertEquals("c-1", server.last("bindCode").get("code"));
        assertEquals("en", server.last("bindEmail").get("language"));
        assertEquals("sdk", server.last("bindPhone").get("from"));
    }

    @Test
    public void googleReportsNeedRoleInfo() throws Exception {
        SdkRequestPresenter p = presenter();
        // Without role info, none of these three calls sends a request, as the single request
        // counted below shows.
        p.reportGoogleRegister(purchase("t-1"));
        p.reportGooglePointReward(purchase("t-1"));
        p.reportGooglePointRewardMap(new HashMap<>());

        SPGameSdk.GAME_SDK.setRoleInfo(new RoleInfo("r-1", "Hero", "s-1", "North"));
        // An empty token sends nothing even with role info. t-2 sends the role fields and the
        // login token.
        p.reportGoogleRegister(purchase(""));
        p.reportGoogleRegister(purchase("t-2"));
        await(() -> view.has("completed:googleRegister"));
        Map<String, String> f = server.last("googleRegister");
        assertEquals(1, server.requests.size());
        assertEquals("t-2", f.get("token"));
        assertEquals("p-1", f.get("product_id"));
        assertEquals("r-1|Hero|s-1|North|lt-1", String.join("|", f.get("role_id"), f.get("role_name"), f.get("server_id"), f.get("server_name"), f.get("login_token")));

        p.reportGooglePointReward(purchase("t-3"));
        await(() -> view.has("completed:googlePointReward"));
        assertEquals("r-1", server.last("googlePointReward").get("role_id"));

        Map<String, Object> map = new HashMap<>();
        map.put("token", "t-4");
        map.put("product_id", "p-4");
        p.reportGoogleRegisterMap(map);
        p.reportGooglePointRewardMap(map);
        // The map versions send the given token and product, which makes four requests and eight
        // view events in all.
        await(() -> server.requests.size() == 4 && view.events.size() == 8);
        assertEquals("lt-1", server.last("googleRegister").get("login_token"));
        assertEquals("t-4", server.last("googlePointReward").get("token"));
    }

    @Test
    public void unityCallsReachTheGamesPlayer() {
        SdkRequestPresenter p = presenter();
        // With no Unity player set, these calls do nothing. Once a player is set, resume and pause
        // switch resumed, and a focus change sets focused.
        p.resumeUnity(app);
        p.pauseUnity(app);
        p.onWindowFocusChanged(true);

        UnityPlayer player = new UnityPlayer(app);
        SPGameSdk.GAME_SDK.setmUnityPlayer(player);
        p.resumeUnity(app);
        assertTrue(player.resumed);
        p.onWindowFocusChanged(true);
        assertTrue(player.focused);
        p.pauseUnity(app);
        assertFalse(player.resumed);
    }
}
