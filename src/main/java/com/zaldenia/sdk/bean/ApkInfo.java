/*
 * Built by ConfigManager.getApkInfo, which falls back to an empty name and 0 when the package
 * lookup fails.
 */
package com.zaldenia.sdk.bean;

/** The host app's version. */
public class ApkInfo {
    private final String versionName;
    /**
     * Stored as a long because it is read with getLongVersionCode.
     */
    private final long versionCode;

    public ApkInfo(String versionName, long versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
