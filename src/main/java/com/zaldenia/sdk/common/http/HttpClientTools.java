/*
 * Builds Retrofit API objects that all share one OkHttpClient, and so one connection pool, and
 * delivers their callbacks on the main thread.
 */
package com.zaldenia.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.Executor;

public enum HttpClientTools {
    HTTP_CLIENT_TOOLS;

    private final OkHttpClient client = new OkHttpClient();

    /** A Retrofit API on the given server with Gson, answering on the main thread; null when the URL is empty. */
    public <T> T createJsonApi(String url, Class<T> cls) {
        // A null or empty URL yields null instead of an API, so callers must check the result
        // before using it.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(HttpConfig.HttpConfig.getGson()))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(cls);
    }
}
