/*
 * Singleton giving one shared Gson and the configured API URL; getApiServerUrl throws
 * NullPointerException if SPGameSdk.init has not set the SdkParam yet.
 */
package com.zaldenia.sdk.common.http;

import com.google.gson.Gson;
import com.zaldenia.sdk.common.manager.ConfigManager;

public enum HttpConfig {
    HttpConfig;

    private final Gson gson = new Gson();

    /** The API server's URL from the SDK's configuration. */
    public String getApiServerUrl() {
        return ConfigManager.CONFIG_MANAGER.getSdkParam().getApiServerUrl();
    }

    public Gson getGson() {
        return gson;
    }
}
