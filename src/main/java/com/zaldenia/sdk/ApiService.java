/*
 * Declares the SDK's server endpoints for Retrofit. Each method posts its map as a form-encoded
 * body to a path under sdk/ and yields the reply as a raw Gson JsonObject. The paths are relative,
 * so they resolve against the base URL HttpClientTools builds, which always ends in a slash.
 * CommonIViewPersenter reads code, msg and data from such an object.
 */
package com.zaldenia.sdk;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The SDK's API server; each call takes the signed fields that ParamsUtil builds. */
public interface ApiService {
    /**
     * All thirteen methods share this shape and differ only in path, so a new endpoint is one more
     * annotated method.
     */
    @FormUrlEncoded
    @POST("sdk/deviceInit")
    Call<JsonObject> deviceInit(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/verifyPurchase")
    Call<JsonObject> verifyPurchase(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/logout")
    Call<JsonObject> logout(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/payState")
    Call<JsonObject> payState(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/loginHistory")
    Call<JsonObject> loginHistory(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/googleRegister")
    Call<JsonObject> googleRegister(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/googlePointReward")
    Call<JsonObject> googlePointReward(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/bindCode")
    Call<JsonObject> bindCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/findPassword")
    Call<JsonObject> findPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/bindEmail")
    Call<JsonObject> bindEmail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/bindPhone")
    Call<JsonObject> bindPhone(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/sendCode")
    Call<JsonObject> sendCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sdk/uploadFirebaseToken")
    Call<JsonObject> uploadFirebaseToken(@FieldMap Map<String, Object> params);
}
