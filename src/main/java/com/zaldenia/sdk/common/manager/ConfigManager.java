/*
 * Process-wide singleton that holds the SdkParam set by SPGameSdk.init. It also answers two device
 * questions: whether an su file exists in any of six system directories, and which version the
 * host app is.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ApkInfo;
import com.zaldenia.sdk.bean.SdkParam;

import java.io.File;

public enum ConfigManager {
    CONFIG_MANAGER;

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};

    private SdkParam sdkParam;

    public SdkParam getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(SdkParam sdkParam) {
        this.sdkParam = sdkParam;
    }

    /** True when an su binary is present. */
    public boolean isRoot() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    /** The host app's versionName and versionCode. */
    public ApkInfo getApkInfo() {
        // Relies on SPGameSdk.init having stored the application; before that, context is null and
        // the next line throws NullPointerException.
        Context context = SPGameSdk.GAME_SDK.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode needs API 28 or later.
            return new ApkInfo(info.versionName, info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return new ApkInfo("", 0);
        }
    }
}
