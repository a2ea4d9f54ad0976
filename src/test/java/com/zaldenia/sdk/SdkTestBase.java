/*
 * Gives each Robolectric test a fresh SDK with a signed-in account. Before every test it starts an
 * ApiServer, clears BillingClient's static state and inits SPGameSdk with that server's url as its
 * API address and url plus "service" as its service page. It then seeds TokenLogic's preferences
 * with a logged-in account, and after the test it stops the server. Subclasses share the Events
 * recorder as their IView and call await to run the main looper while background work completes.
 */
package com.zaldenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.mvp.view.IView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the API server stand-in, inits the SDK against it and seeds a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ApiServer server;
    protected Application app;
    protected final Events view = new Events();

    @Before
    public void startSdk() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // BillingClient keeps products, purchases and response codes in static fields, so without
        // this one test's setup would leak into the next.
        BillingClient.reset();
        SPGameSdk.GAME_SDK.init(app, new SdkParam("app-1", "game-1", "key-1", "", server.url(), server.url() + "service"));
        // GAME_SDK is reached statically and outlives a test, so role info and the Unity player
        // that an earlier test set are cleared here.
        SPGameSdk.GAME_SDK.setRoleInfo(null);
        SPGameSdk.GAME_SDK.setmUnityPlayer(null);
        // commit() writes synchronously, so the account is in place before the test body runs;
        // lc-1, u-1, guest, 3 and the vip url are the values that ScreensTest later reads back.
        app.getSharedPreferences(TokenLogic.PREFS, 0).edit().putString("login_token", "lt-1").putString("access_token", "at-1")
                .putString("uuid", "u-1").putString("account_id", "acc-1").putString("account_type", "3")
                .putString("login_code", "lc-1").putString("user_type", "guest").putString("vip_url", "https://vip.test/page").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 20 ms sleep, about 10 s; if the condition never holds
        // it returns quietly and the caller's asserts fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle so that callbacks posted by the work that met the condition also run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An IView that records what comes back, as "success:type", "fail:code:msg:type", "noNetwork:type". */
    public static class Events implements IView {
        /**
         * A copy-on-write list, so callbacks may append from another thread while the test thread
         * reads it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        public boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public void onCompleted(String type) {
            events.add("completed:" + type);
        }

        /**
         * Only the type is recorded; the code, message and data are dropped.
         */
        @Override
        public void onSuccueesData(int code, String msg, Object d, String type) {
            events.add("success:" + type);
        }

        @Override
        public void failData(int code, String msg, String type) {
            events.add("fail:" + code + ":" + msg + ":" + type);
        }

        @Override
        public void noNetwork(String type) {
            events.add("noNetwork:" + type);
        }

        @Override
        public void dismissDialog() {
        }
    }
}
