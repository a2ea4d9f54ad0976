package com.zaldenia.sdk.common.http;

import com.google.gson.Gson;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.manager.ConfigManager;

public enum HttpConfig {
    HttpConfig;

    private final Gson gson = new Gson();

    /** The API server's URL from the SDK's configuration, or null before init. */
    public String getApiServerUrl() {
        SdkParam sdkParam = ConfigManager.CONFIG_MANAGER.getSdkParam();
        return sdkParam == null ? null : sdkParam.getApiServerUrl();
    }

    public Gson getGson() {
        return gson;
    }
}
