/*
 * Reads the signed-in user's fields through SpUtil from the zaldenia_user preferences file, with
 * one fixed key per getter, and writes the two Firebase token entries. Whoever signs the user in
 * must write the other keys under these exact names; GameExample does so directly for login_token,
 * access_token, uuid and vip_url.
 */
package com.zaldenia.sdk;

import android.content.Context;

import tools.SpUtil;

/**
 * The signed-in user's data, kept in one preferences file that the sign-in flow writes.
 */
public class TokenLogic {
    public static final String PREFS = "zaldenia_user";

    private String get(Context context, String key) {
        return SpUtil.getInstance().get(PREFS, key, context);
    }

    public String getLoginToken(Context context) {
        return get(context, "login_token");
    }

    public String getAccessToken(Context context) {
        return get(context, "access_token");
    }

    public String getUuid(Context context) {
        return get(context, "uuid");
    }

    public String getAccountId(Context context) {
        return get(context, "account_id");
    }

    public String getAccountType(Context context) {
        return get(context, "account_type");
    }

    public String getLoginCode(Context context) {
        return get(context, "login_code");
    }

    public String getVipUrl(Context context) {
        return get(context, "vip_url");
    }

    public String getFirebaseToken(Context context) {
        return get(context, "firebase_token");
    }

    public void saveFirebaseToken(Context context, String token) {
        SpUtil.getInstance().put(PREFS, "firebase_token", token, context);
    }

    /** The Firebase token last uploaded for this uuid. */
    public String getUploadedFirebaseToken(Context context, String uuid) {
        // Keyed by uuid, so for uuid u-1 the key is uploaded_firebase_token_u-1, and each account
        // on the device keeps its own record of the last token sent.
        return get(context, "uploaded_firebase_token_" + uuid);
    }

    public void saveUploadedFirebaseToken(Context context, String uuid, String token) {
        SpUtil.getInstance().put(PREFS, "uploaded_firebase_token_" + uuid, token, context);
    }
}
