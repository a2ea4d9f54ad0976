/*
 * Runs the SDK end to end inside a Robolectric test. It starts a local ApiServer, points SPGameSdk
 * at it for both API and service URLs, and writes a signed-in user straight into the TokenLogic
 * preferences file. It then opens VIPWebActivity and prints the URL its WebView last loaded.
 * Finally it sends a device-info upload whose outcome an anonymous IView prints, and pumps the
 * main looper until onCompleted sets done.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.SdkRequestPresenter;
import com.zaldenia.sdk.TokenLogic;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.web.VIPWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The game's part, run under Robolectric: mvn -B test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Set by onCompleted and polled by the loop below. Both run on the test thread, because idle()
     * executes the posted callbacks there.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // init must come first, because ConfigManager then holds these params, which signing and
        // the API URL are read from.
        SPGameSdk.GAME_SDK.init(app, new SdkParam("app-1", "game-1", "app-key", "", server.url(), server.url() + "service"));

        // The sign-in flow, outside this SDK, leaves the user here.
        app.getSharedPreferences(TokenLogic.PREFS, 0).edit().putString("login_token", "lt-1").putString("access_token", "at-1")
                .putString("uuid", "u-1").putString("vip_url", server.url() + "vip").commit();

        VIPWebActivity vip = Robolectric.buildActivity(VIPWebActivity.class).setup().get();
        System.out.println("VIP page opened at " + shadowOf(vip.getWebView()).getLastLoadedUrl());

        // The view only prints results; onCompleted, which CommonIViewPersenter calls last for
        // every outcome, is what ends the wait.
        new SdkRequestPresenter(new IView() {
            public void onCompleted(String type) {
                done = true;
            }

            public void onSuccueesData(int code, String msg, Object data, String type) {
                System.out.println(type + " -> code " + code + ", " + msg + ": " + data);
            }

            public void failData(int code, String msg, String type) {
                System.out.println(type + " failed: " + code + " " + msg);
            }

            public void noNetwork(String type) {
                System.out.println(type + ": no network");
            }

            public void dismissDialog() {
            }
        }).uploadDeviceInfo(app, "deviceInit");

        // Waits at most 500 rounds of 20 ms, about 10 seconds. Each idle() runs the Retrofit
        // callbacks that HttpClientTools posted to the main looper.
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }
}
