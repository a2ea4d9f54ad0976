package com.zaldenia.sdk;

import android.app.Activity;

import com.zaldenia.sdk.common.manager.ConfigManager;

public class PurchasingLogic {
    /** The game's Play licence key (base64), against which purchases are verified. */
    public String getPublicKey(Activity activity) {
        return ConfigManager.CONFIG_MANAGER.getSdkParam().getPublicKey();
    }
}
