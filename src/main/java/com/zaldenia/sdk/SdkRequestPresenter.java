/*
 * Builds and sends the SDK's server requests: device registration, push token upload, purchase
 * verification and replay, account binding, logout and reward reports. It also keeps a device
 * identifier and an emulator flag in local storage. Most requests are a map of fields plus the
 * login token, the access token and the current time, turned into parameters by ParamsUtil and
 * handed to commonIViewReslut from the base presenter with a string argument. Purchases not
 * flagged as local are saved in orderCache before verification, and syncUnfinishedOrders later
 * resends the cached ones that belong to the current user. Lifecycle and focus events are
 * forwarded to the Unity player held by the SPGameSdk singleton.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.http.ParamsUtil;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import billing.LocalPurchase;
import device.DeviceUuid;
import order.OrderCache;
import tools.AdvertisingIdUtil;
import tools.DeviceIdUtil;
import tools.FileUtil;
import tools.Logger;
import tools.ScreenUtil;
import tools.SpUtil;
import tools.TimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SdkRequestPresenter extends CommonIViewPersenter {
    /**
     * Name of the SpUtil store that holds the uid. checkEmulator and saveEmulatorFlag also use
     * this store for their cached flag. Both fields are public and non-final, so changing either
     * one moves where later reads and writes go.
     */
    public String uidFile = "uid_file";
    public String uidKey = "uid_key";

    /**
     * Built once in the constructor from the configured server URL. Most request methods return
     * without sending anything while this is null.
     */
    public ApiService api;


    public SdkRequestPresenter(IView mIView) {
        super(mIView);
        // Field initializers, including orderCache at the end of the class, run after
        // super(mIView) returns and before this line. orderCache therefore already exists when the
        // constructor finishes.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
    }

    /**
     * Does nothing here. It is public and non-final, so a subclass can override it.
     */
    public void handleExtraData(Context context, Map<String, Object> map) {}

    /**
     * Also empty, and open to override in the same way.
     */
    public void onPauseHook(Context context) {}

    /**
     * Sends the device profile to the deviceInit endpoint, with type passed through as the string
     * argument. This is the only request in the class built with ParamsUtil.buildBasic instead of
     * build, and it carries no login or access token.
     */
    public void uploadDeviceInfo(Context context, String type) {
        if (api == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();

        map.put("system_name", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        // The device value is a fixed number on this platform.
        map.put("device", 2);
        map.put("screen", ScreenUtil.getScreenSize(context));
        map.put("sdk_version", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
        map.put("imsi", "=====");
        map.put("idfa", "=====");
        map.put("idfv", "=====");
        map.put("other", "不填");
        // A rooted device sends 1; any other device sends 2.
        map.put("jailbreak_root", ConfigManager.CONFIG_MANAGER.isRoot() ? 1 : 2);
        // The value is the app's version name and version code joined by an underscore. For
        // example, name 1.4.0 and code 27 give "1.4.0_27".
        map.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        map.put("package_name", context.getPackageName());
        map.put("gaid", AdvertisingIdUtil.getGaid(context));
        map.put("mac", SystemUtil.getAdresseMAC());
        // getUid supplies the identifier through its fallback chain, so this field can be an empty
        // string when every source fails.
        map.put("uid", getUid(context));

        commonIViewReslut(api.deviceInit(ParamsUtil.buildBasic(map)), type);
    }

    /**
     * Writes the uid to two places, the SpUtil store and a file under "zaldenia/data/<package>",
     * which are the first two places getUid reads. It skips the store write when SpUtil has no
     * instance. It then re-saves DeviceUuid's own current value, not the uid passed in. Any
     * exception from DeviceUuid is swallowed, so that step can fail without notice.
     */
    public void saveUid(Context context, String uid) {
        if (SpUtil.getInstance() != null) {
            SpUtil.getInstance().put(uidFile, uidKey, uid, context);
        }
        // getBytes uses the platform default charset. new String(bytes) in getUid decodes with the
        // same default, so the value round-trips unchanged.
        FileUtil.write(context, uid.getBytes(), "zaldenia/data/" + context.getPackageName(), "uid");
        try {
            if (DeviceUuid.get() == null)
                return;
            DeviceUuid.save(context, DeviceUuid.get().toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first non-empty identifier found in this order: the SpUtil store, the uid file,
     * the device id, DeviceUuid, and finally the MAC address. A value found further down the chain
     * is not written back to the store. If the MAC is empty or the placeholder string below, the
     * method returns "", so callers must handle an empty uid.
     */
    public String getUid(Context context) {
        String cacheUid = SpUtil.getInstance().get(uidFile, uidKey, context);
        if (!TextUtils.isEmpty(cacheUid)) return cacheUid;

        if (FileUtil.getRootPath() != null) {
            // Reads the same path that saveUid writes ("zaldenia/data/<package>" plus the file
            // "uid"), so the two must change together. This fallback is skipped entirely when the
            // root path is null.
            byte[] uidBytes = FileUtil.read(context, FileUtil.getRootPath() + File.separator + "zaldenia/data/" + context.getPackageName() + "/uid");
            if (uidBytes != null) {
                return new String(uidBytes);
            }
        }

        // getDeviceId is called twice, once for the check and once for the value returned.
        if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            return DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        }

        // Exceptions from DeviceUuid are swallowed so that the MAC fallback is still reached.
        try {
            if (DeviceUuid.get() != null && !TextUtils.isEmpty(DeviceUuid.get().toString()))
                return DeviceUuid.get().toString();
        } catch (Exception e) {
        }

        // The fixed "02:00:00:00:00:00" string is treated the same as an empty MAC, and the method
        // returns "".
        if (TextUtils.isEmpty(SystemUtil.getAdresseMAC()) || TextUtils.equals(SystemUtil.getAdresseMAC(), "02:00:00:00:00:00")) {
            return "";
        }


        return SystemUtil.getAdresseMAC();
    }

    /**
     * Check if the device is an emulator and persist the result.
     * 检测设备是否为模拟器，结果持久化保存。
     */
    public boolean checkEmulator(Context context) {
        // The result is cached in the uid store under "is_emulator" as "1" or "0". Once an entry
        // exists, SystemUtil.isEmulator is never run again; only the string "1" counts as true.
        String cached = SpUtil.getInstance().get(uidFile, "is_emulator", context);
        if (!TextUtils.isEmpty(cached)) {
            return "1".equals(cached);
        }
        boolean isEmu = SystemUtil.isEmulator(context);
        saveEmulatorFlag(context, isEmu);
        return isEmu;
    }

    /**
     * Save the emulator detection result.
     * 保存模拟器检测结果。
     */
    public void saveEmulatorFlag(Context context, boolean isEmulator) {
        if (SpUtil.getInstance() != null) {
            // Stores "1" for true and "0" for false, the two strings checkEmulator reads back.
            // Nothing is stored when SpUtil has no instance, so detection then runs again on the
            // next check.
            SpUtil.getInstance().put(uidFile, "is_emulator", isEmulator ? "1" : "0", context);
        }
    }

    /**
     * Uploads the Firebase token only when the user is logged in, a token exists, and it differs
     * from the token last recorded for the current uuid. For example, if uuid A has token T on
     * record, nothing is sent until the token changes to T2. A different uuid with the same token
     * T is still sent, because the record is kept per uuid.
     */
    public void uploadFirebaseToken(Context context) {
        if (context == null)
            return;

        String loginToken = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context);
        if (TextUtils.isEmpty(loginToken)) {
            return;
        }

        String token = SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context);
        String lastToken = SPGameSdk.GAME_SDK.getTokenLogic().getUploadedFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), uuid);
        // The token is read again here rather than reusing token. The request body below also
        // reads it fresh.
        if (TextUtils.equals(lastToken, SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())))
            return;

        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        jsonObject.put("firebase_token", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());
        // Recorded for this uuid only once the server has taken it, so a failed upload is tried again.
        if (api != null)
            commonIViewReslut(api.uploadFirebaseToken(ParamsUtil.build(jsonObject)), "uploadFirebaseToken", new Runnable() {
                @Override
                public void run() {
                    SPGameSdk.GAME_SDK.getTokenLogic().saveUploadedFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), uuid, token);
                }
            });
    }

    /**
     * Hands AppsFlyer an uninstall-tracking token from the first source that has one. The sources
     * are the stored Firebase token, then the push library's preferences, then an asynchronous
     * FirebaseMessaging request. Each branch returns after updating, so only one source is used
     * per call.
     */
    public void updateUninstallToken() {
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null)
            return;

        if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(),
                    SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            return;
        }

        // Fall back to the FCM token stored by the XG push library
        String xgToken = SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getSharedPreferences("xg.otherpush.xml", Context.MODE_PRIVATE)
                .getString("XG_V2_FCM_APP_TOKEN," + SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName(), "");
        if (!TextUtils.isEmpty(xgToken)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), xgToken);
            return;
        }

        // This branch runs only when neither stored token is available. The result arrives later
        // on a callback, so the call returns before AppsFlyer is updated.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task == null)
                    return;
                if (!task.isSuccessful())
                    return;
                String result = task.getResult();
                if (!TextUtils.isEmpty(result)) {
                    // The callback runs after this method has returned, so the application is
                    // checked again before it is used.
                    if (SPGameSdk.GAME_SDK.getApplication() == null)
                        return;
                    AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), result);
                    // Saving the fetched token means the next call takes the first branch and
                    // skips the network fetch.
                    SPGameSdk.GAME_SDK.getTokenLogic().saveFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), result);
                }
            }
        });
    }

    /**
     * Sends an order built from the SDK's own LocalPurchase for server verification. The flow
     * order id is passed as the string argument. When islocal is false, the order fields, original
     * JSON and signature are saved to orderCache first, so syncUnfinishedOrders can resend them if
     * verification does not finish. When islocal is true, nothing is cached.
     */
    public void uploadPurchase(LocalPurchase purchase, boolean islocal) {
        if (api == null) {
            return;
        }
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("flow_order_id", purchase.getFlowOrderId());
        jsonObject.put("sdk_order_id", purchase.getSdkOrderId());
        jsonObject.put("token", purchase.getToken());
        jsonObject.put("product_id", purchase.getProductId());


        if (!islocal) {
            Map<String, Object> original = new HashMap<>();
            original.put("flow_order_id", purchase.getFlowOrderId());
            original.put("sdk_order_id", purchase.getSdkOrderId());
            original.put("token", purchase.getToken());
            original.put("product_id", purchase.getProductId());
            original.put("mOriginalJson", purchase.getOriginalJson());
            original.put("mSignature", purchase.getSignature());
            orderCache.save(original);
        }

        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());
        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

        // Passed to ParamsUtil.build as a separate second map, apart from the order and token
        // fields.
        Map<String, Object> original = new HashMap<>();
        original.put("mOriginalJson", purchase.getOriginalJson());
        original.put("mSignature", purchase.getSignature());

        commonIViewReslut(api.verifyPurchase(ParamsUtil.build(jsonObject, original)), purchase.getFlowOrderId());

    }

    public void uploadGooglePurchase(Purchase purchase, boolean islocal) {
        if (api == null) {
            return;
        }

        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("flow_order_id", purchase.getOrderId());
        jsonObject.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
        jsonObject.put("token", purchase.getPurchaseToken());
        jsonObject.put("product_id", purchase.getProducts().get(0));

        // orderCache.save is called before the token, time and package fields are put into the
        // map. The original JSON and signature are passed as separate arguments.
        if (!islocal)
            orderCache.save(jsonObject, purchase.getOriginalJson(), purchase.getSignature());


        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());
        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

        Map<String, Object> original = new HashMap<>();
        original.put("mOriginalJson", purchase.getOriginalJson());
        original.put("mSignature", purchase.getSignature());


        commonIViewReslut(api.verifyPurchase(ParamsUtil.build(jsonObject, original)), purchase.getOrderId());

    }


    /**
     * Resumes the Unity player if one is set. Exceptions are logged, not thrown. The context
     * argument is not used.
     */
    public void resumeUnity(Context context) {
        Logger.debug("unity --- onResume");
        try {
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Logger.debug("unity --- onResumesss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().resume();
            }
        } catch (Exception e) {
            Log.e("onResume", "Exception" + e.getMessage());
        }
    }

    /**
     * Pauses the Unity player if one is set. Any exception is swallowed without logging.
     */
    public void pauseUnity(Context context) {
        try {
            Logger.debug("unity --- onpuase");
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Logger.debug("unity --- onpuasessss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the window focus state to the Unity player. Failures are ignored.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            Log.e("onResume", "onWindowChage");
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Log.e("onResume", "onWindowChage");
                SPGameSdk.GAME_SDK.getmUnityPlayer().windowFocusChanged(hasFocus);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resends every cached order for verification, one request per order, all in this loop. Each
     * request uses the current login and access tokens, not the ones held at purchase time.
     * Nothing happens if the cache returns null or api is null.
     */
    public void syncUnfinishedOrders() {
        JsonArray orders = orderCache.getAll();
        if (orders == null) {
            return;
        }
        if (api == null) {
            return;
        }
        for (JsonElement jsonElement : orders) {
            JsonObject item = jsonElement.getAsJsonObject();

            // Skip orders of other users and drop expired ones
            if (item.has("uid")) {
                String orderUid = item.get("uid").getAsString();
                String currentUuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
                if (!TextUtils.equals(orderUid, currentUuid)) {
                    continue;
                }
                String currentFlowOrderId = item.get("flow_order_id").getAsString();

                if (item.has("orderTime")) {
                    long orderTime = item.get("orderTime").getAsLong();
                    // An orderTime of zero or less never expires. An expired order is removed from
                    // the cache and not sent.
                    if (orderTime > 0 && TimeUtil.isExpired(orderTime)) {
                        orderCache.remove(currentFlowOrderId);
                        continue;
                    }
                }
            }


            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("flow_order_id", item.get("flow_order_id").getAsString());
            jsonObject.put("sdk_order_id", item.get("sdk_order_id").getAsString());
            jsonObject.put("token", item.get("token").getAsString());
            jsonObject.put("product_id", item.get("product_id").getAsString());
            jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());


            Map<String, Object> original = new HashMap<>();
            // Only entries that stored the original JSON get the second map. isLost is set to the
            // entry's sdk_order_id.
            if (item.has("mOriginalJson")) {
                original.put("mOriginalJson", item.get("mOriginalJson").getAsString());
                original.put("mSignature", item.get("mSignature").getAsString());
                original.put("isLost", item.get("sdk_order_id").getAsString());
            }
            commonIViewReslut(api.verifyPurchase(ParamsUtil.build(jsonObject, original)), item.get("flow_order_id").getAsString());
        }

    }

    /**
     * Returns whether startup can go on. A null bean or a plain status 1 (no forced update, empty
     * notice URL) returns true. Status 2 opens ForbidDialog and returns false. A forced update
     * opens UpdateActivity with the download link and returns false. Because status 2 is checked
     * first, status 2 together with force_update 1 shows only the forbid dialog. Status 1 with a
     * non-empty notice URL passes both branches and returns true.
     */
    public boolean handleInitResult(Context context, InitBean initBean) {

        if (initBean == null) {
            return true;
        }

        Logger.debug("notice" + initBean.getNotice_content());
        if ((initBean.getStatus() == 1 && initBean.getForce_update() != 1 && TextUtils.isEmpty(initBean.getNotice_url()))) {
            return true;
        }

        if (initBean.getStatus() == 2) {
            IntentTool.setIntent(context, ForbidDialog.class);
            return false;
        }

        if (initBean.getForce_update() == 1) {
            Bundle data = new Bundle();
            data.putInt("force_update", initBean.getForce_update());
            data.putString("download_link", initBean.getDownload_link());
            IntentTool.setBundleIntent(context, UpdateActivity.class, data);
            return false;
        }
        return true;
    }


    /**
     * Sends the current tokens and time to the logout endpoint. The context argument is not used.
     */
    public void logOut(Context context) {

        if (api == null) {
            return;
        }

        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.logout(ParamsUtil.build(jsonObject)), "logOutResult");

    }

    /**
     * Asks the server for the payment state of this package version, in the same name_code format
     * as uploadDeviceInfo.
     */
    public void queryPayState() {
        if (api == null) {
            return;
        }

        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.payState(ParamsUtil.build(jsonObject)), "payState");

    }

    /**
     * Checks that the application is set before checking api, because the token lookups below go
     * through it.
     */
    public void queryLoginHistory() {
        if (SPGameSdk.GAME_SDK.getApplication() == null)
            return;

        if (api == null) {
            return;
        }

        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.loginHistory(ParamsUtil.build(jsonObject)), "loginHistory");

    }

    /**
     * Adds the package name, tokens and time directly into the caller's map, so the caller sees
     * those entries afterwards. Unlike reportGoogleRegister, it needs no role info.
     */
    public void reportGoogleRegisterMap(Map<String, Object> jsonObject) {

        if (api == null) {
            return;
        }

        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());
        commonIViewReslut(api.googleRegister(ParamsUtil.build(jsonObject)), "googleRegister");

    }

    /**
     * Reports a purchase together with the current role and server. It sends nothing when no role
     * is set, api is null, or the purchase token is empty. Only the first product id is included.
     */
    public void reportGoogleRegister(Purchase purchase) {
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null)
            return;

        if (api == null) {
            return;
        }
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
            return;
        }
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        jsonObject.put("product_id", purchase.getProducts().get(0));
        jsonObject.put("token", purchase.getPurchaseToken());

        jsonObject.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        jsonObject.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        jsonObject.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        jsonObject.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());
        commonIViewReslut(api.googleRegister(ParamsUtil.build(jsonObject)), "googleRegister");
    }

    /**
     * Builds the same role and purchase fields as reportGoogleRegister and sends them to
     * googlePointReward. It does not check whether the purchase token is empty.
     */
    public void reportGooglePointReward(Purchase purchase) {

        if (SPGameSdk.GAME_SDK.getRoleInfo() == null)
            return;
        if (api == null) {
            return;
        }
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        jsonObject.put("product_id", purchase.getProducts().get(0));
        jsonObject.put("token", purchase.getPurchaseToken());

        jsonObject.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        jsonObject.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        jsonObject.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        jsonObject.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());

        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.googlePointReward(ParamsUtil.build(jsonObject)), "googlePointReward");
    }

    /**
     * Adds the package name, tokens and time directly into the caller's map. Unlike
     * reportGoogleRegisterMap, it sends nothing while no role is set.
     */
    public void reportGooglePointRewardMap(Map<String, Object> jsonObject) {

        if (SPGameSdk.GAME_SDK.getRoleInfo() == null)
            return;
        if (api == null) {
            return;
        }
        jsonObject.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.googlePointReward(ParamsUtil.build(jsonObject)), "googlePointReward");
    }


    /**
     * Resets the whole orderCache when one exists.
     */
    public void stopCodeTimer() {
        if (orderCache == null)
            return;
        orderCache.reset();
    }

    /**
     * Removes the orderCache entry keyed by the given string.
     */
    public void startCodeTimer(String result) {
        if (orderCache == null)
            return;
        orderCache.remove(result);
    }

    /**
     * Sends the code together with the uuid for the given context and the current tokens.
     */
    public void bindCode(Context context, String code) {
        if (api == null) {
            return;
        }

        Map<String, Object> jsonObject = new HashMap<>();

        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context);
        jsonObject.put("uuid", uuid);
        jsonObject.put("code", code);
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.bindCode(ParamsUtil.build(jsonObject)), "bindCode");

    }

    /**
     * Sends the email with type "2" and the device locale language. This request carries an access
     * token but no login token.
     */
    public void findPassword(String email) {
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("email", email);
        jsonObject.put("type", "2");
        jsonObject.put("language", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.findPassword(ParamsUtil.build(jsonObject)), "findPasswordResult");
    }

    /**
     * Sends the email, code and password, plus the uuid, the locale language and both tokens.
     */
    public void bindEmail(Context context, String email, String code, String password) {
        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("email", email);
        jsonObject.put("code", code);
        jsonObject.put("password", password);

        jsonObject.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        jsonObject.put("language", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());


        commonIViewReslut(api.bindEmail(ParamsUtil.build(jsonObject)), "bindEmailResult");
    }

    /**
     * The area code goes out under the key "quhao", and "from" is fixed to "sdk".
     */
    public void bindPhone(Context context, String areaCode, String phone, String code) {

        Map<String, Object> jsonObject = new HashMap<>();

        jsonObject.put("quhao", areaCode);
        jsonObject.put("phone", phone);
        jsonObject.put("code", code);
        jsonObject.put("from", "sdk");
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());


        commonIViewReslut(api.bindPhone(ParamsUtil.build(jsonObject)), "bindPhone");

    }

    /**
     * Uses the same "quhao" key for the area code as bindPhone.
     */
    public void sendSmsCode(String areaCode, String phone) {


        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("quhao", areaCode);
        jsonObject.put("phone", phone);
        jsonObject.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        jsonObject.put("time", System.currentTimeMillis());

        commonIViewReslut(api.sendCode(ParamsUtil.build(jsonObject)), "sendCode");


    }

    /**
     * Declared last in the class but initialized before the constructor body runs. The same cache
     * is shared by every upload, sync and timer method on this presenter.
     */
    public OrderCache orderCache = new OrderCache();

}
