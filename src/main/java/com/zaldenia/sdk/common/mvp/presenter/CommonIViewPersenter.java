/*
 * Base presenter that runs a Retrofit call and turns the reply into IView callbacks. Each callback
 * carries the caller's type string, so one view can tell its requests apart.
 */
package com.zaldenia.sdk.common.mvp.presenter;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.mvp.view.IView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonIViewPersenter {
    protected IView mIView;

    public CommonIViewPersenter(IView mIView) {
        this.mIView = mIView;
    }

    /**
     * Runs the call: code 0 goes to onSuccueesData, another code to failData, an I/O failure to
     * noNetwork, then onCompleted; all on the main thread.
     */
    public void commonIViewReslut(Call<JsonObject> call, String type) {
        commonIViewReslut(call, type, null);
    }

    /** As above; onSuccess, when given, runs first on code 0. */
    public void commonIViewReslut(Call<JsonObject> call, String type, Runnable onSuccess) {
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Retrofit gives a non-2xx reply a null body, so its HTTP status goes to failData
                // (for example 500). A 200 reply whose JSON lacks code also fails, with code 200.
                if (body == null || !body.has("code")) {
                    mIView.failData(response.code(), response.message(), type);
                } else {
                    int code = body.get("code").getAsInt();
                    // A missing msg becomes an empty string.
                    String msg = body.has("msg") ? body.get("msg").getAsString() : "";
                    if (code == 0) {
                        if (onSuccess != null) onSuccess.run();
                        // data is passed as the raw JsonElement, or null when the body has no data
                        // key.
                        mIView.onSuccueesData(code, msg, body.get("data"), type);
                    } else {
                        mIView.failData(code, msg, type);
                    }
                }
                // Reached on every response, after either branch, so onCompleted always follows
                // the result callback.
                mIView.onCompleted(type);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mIView.noNetwork(type);
                mIView.onCompleted(type);
            }
        });
    }
}
