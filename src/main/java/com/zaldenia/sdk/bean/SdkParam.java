/*
 * Immutable values the game passes to SPGameSdk.init. ConfigManager keeps the object and the rest
 * of the SDK reads from it there: ParamsUtil for app_id, game_id and the signing key, HttpConfig
 * for the server URL, and PurchasingLogic for the public key.
 */
package com.zaldenia.sdk.bean;

/** The game's configuration of the SDK, handed to SPGameSdk.init. */
public class SdkParam {
    /** This SDK's version. */
    public static final String SDK_VERSION = "1.0.0";

    private final String mAppID;
    private final String gameId;
    private final String appKey;
    private final String publicKey;
    private final String apiServerUrl;
    private final String serviceUrl;

    public SdkParam(String appId, String gameId, String appKey, String publicKey, String apiServerUrl, String serviceUrl) {
        this.mAppID = appId;
        this.gameId = gameId;
        this.appKey = appKey;
        this.publicKey = publicKey;
        this.apiServerUrl = apiServerUrl;
        this.serviceUrl = serviceUrl;
    }

    public String getmAppID() {
        return mAppID;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returns this SDK's own version constant, not the host app's version, which ApkInfo carries.
     */
    public String getVersionName() {
        return SDK_VERSION;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
