/*
 * Copies the caller's fields into a sorted map, adds the configured app_id and game_id, computes
 * an MD5 sign over everything with the app key, and only then attaches original. SPGameSdk.init
 * must have run, or reading the SdkParam throws NullPointerException.
 */
package com.zaldenia.sdk.common.http;

import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/** Builds a request's fields: the caller's fields plus app_id, game_id and their sign. */
public class ParamsUtil {

    /**
     * Same as build(map); neither variant adds the original field.
     */
    public static Map<String, Object> buildBasic(Map<String, Object> map) {
        return build(map, null);
    }

    public static Map<String, Object> build(Map<String, Object> map) {
        return build(map, null);
    }

    /** The original purchase data travels as its own JSON field "original", outside the sign. */
    public static Map<String, Object> build(Map<String, Object> map, Map<String, Object> original) {
        SdkParam sdkParam = ConfigManager.CONFIG_MANAGER.getSdkParam();
        // A TreeMap keeps the keys in String order, which sign depends on to produce a stable
        // text.
        Map<String, Object> params = new TreeMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Nulls become empty strings, so the sign text reads k= rather than k=null.
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // These are added after the caller's fields, so a caller's app_id or game_id is
        // overwritten, and before sign, so both are covered by it.
        params.put("app_id", sdkParam.getmAppID());
        params.put("game_id", sdkParam.getGameId());
        params.put("sign", sign(params, sdkParam.getAppKey()));
        if (original != null && !original.isEmpty()) {
            params.put("original", HttpConfig.HttpConfig.getGson().toJson(original));
        }
        return params;
    }

    /** MD5 of "k1=v1&k2=v2&...&key=appKey" over the fields sorted by name. */
    static String sign(Map<String, Object> sorted, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
