/*
 * Drives the SDK's screens under Robolectric against the server and signed-in account that
 * SdkTestBase prepares. It covers the VIP web page (loading, progress bar, renderer-crash
 * recovery, link routing, file-size check), the JavaScript bridge it installs, the email-binding
 * dialog, the logout tip dialog, the update and download activities, and the forbid screen.
 * Results are read from shadows, such as the last loaded URL, the next started intent and the
 * latest toast, and from the calls list. Listeners and page callbacks append to that list in the
 * order they fire.
 */
package com.zaldenia.sdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SdkTestBase;
import com.zaldenia.sdk.model.dialog.EmailBindDialog;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;
import com.zaldenia.sdk.model.web.ServiceWebActivity;
import com.zaldenia.sdk.model.web.VIPWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.jsbridge.WebJsBridge;
import app.logout.ILogOutTips;
import app.logout.LogoutTipDialog;
import wendu.dsbridge.DWebView;

public class ScreensTest extends SdkTestBase {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test;
     * logoutDialogButtons clears it itself between its two halves.
     */
    private final List<Object> calls = new ArrayList<>();

    private VIPWebActivity vip() {
        // setup() runs create, start and resume, so the page has already loaded the seeded vip_url
        // by the time it is returned.
        return Robolectric.buildActivity(VIPWebActivity.class).setup().get();
    }

    private Intent started(Activity activity) {
        // Each call consumes the intent it returns, so repeated calls walk the started intents in
        // order and give null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void vipPageLoadsProgressesAndRecovers() {
        VIPWebActivity activity = vip();
        DWebView web = activity.findViewById(R.id.common_web);
        assertEquals("https://vip.test/page", shadowOf(web).getLastLoadedUrl());
        // The bridge is the object registered without a namespace, hence the null key.
        assertTrue(web.getJavascriptObject(null) instanceof WebJsBridge);

        ProgressBar bar = activity.findViewById(R.id.loadProgressBar);
        // Hidden first so that the VISIBLE check proves onProgressChanged shows the bar, rather
        // than the layout's default.
        bar.setVisibility(View.INVISIBLE);
        activity.getChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        activity.getChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The parent is taken before the crash, because the new view must land at index 0 of that
        // same parent with the same id and reload the same url.
        ViewGroup parent = (ViewGroup) web.getParent();
        // Returning true tells WebView that the app handled the lost renderer; the detail argument
        // is null because the handler is expected not to need it.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, null));
        DWebView fresh = activity.getWebView();
        assertNotSame(web, fresh);
        assertSame(fresh, parent.getChildAt(0));
        assertEquals(R.id.common_web, fresh.getId());
        assertEquals("https://vip.test/page", shadowOf(fresh).getLastLoadedUrl());
    }

    @Test
    public void vipPageRoutesLinks() {
        VIPWebActivity activity = vip();
        WebViewClient client = shadowOf(activity.getWebView()).getWebViewClient();
        // An outside link is taken over (true) and opened by an intent that carries the url as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "https://www.facebook.com/game"));
        assertEquals(Uri.parse("https://www.facebook.com/game"), started(activity).getData());
        // A link on the page's own site returns false so that WebView loads it itself, and nothing
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.getWebView(), "https://vip.test/next"));
        assertNull(started(activity));

        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "intent://pay#Intent;scheme=game;package=com.pay;component=com.pay/.Secret;end"));
        Intent intent = started(activity);
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        assertEquals("com.pay", activity.getTargetPackage());
        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "market://details?id=com.pay"));
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());
        // An intent url that cannot be made into an intent is still consumed (true) but starts
        // nothing.
        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "intent://x#Intent;S.broken;end"));
        assertNull(started(activity));
    }

    @Test
    public void vipPageChecksPickedFileSize() {
        VIPWebActivity activity = vip();
        // Records the first picked Uri, or "empty" when the page is answered with an empty array.
        ValueCallback<Uri[]> page = value -> calls.add(value.length == 0 ? "empty" : value[0]);
        Uri small = Uri.parse("content://files/small");
        Uri big = Uri.parse("content://files/big");
        shadowOf(activity.getContentResolver()).setCursor(small, sizeCursor(1024));
        // The big file is set to exactly getMaxVideoSize(), so the expected "empty" shows that a
        // size equal to the limit is already rejected; 1024 bytes passes.
        shadowOf(activity.getContentResolver()).setCursor(big, sizeCursor(activity.getMaxVideoSize()));
        // Three results in turn: small with RESULT_OK, big with RESULT_OK, then a null intent with
        // RESULT_CANCELED; the page callback is set anew before each one.
        for (Intent result : new Intent[]{new Intent().setData(small), new Intent().setData(big), null}) {
            activity.setFilePathCallback(page);
            shadowOf(activity).callOnActivityResult(activity.getVideoRequestCode(), result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        // Expected: the small Uri for the first result, then "empty" for the oversize and
        // cancelled results; the toast comes from the oversize one.
        assertEquals(List.of(small, "empty", "empty"), calls);
        assertEquals(activity.getString(R.string.sp_video_oversize), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A fake cursor that maps every column name to index 0 and answers every getLong with the
     * given size, so the activity reads that size whatever column it asks for.
     */
    private static BaseCursor sizeCursor(long size) {
        return new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public long getLong(int column) { return size; }
            public void close() { }
        };
    }

    @Test
    public void jsBridgeAnswersThePage() throws Exception {
        VIPWebActivity activity = vip();
        WebJsBridge bridge = (WebJsBridge) activity.getWebView().getJavascriptObject(null);
        // Robolectric's default locale is English, so the page gets "en".
        assertEquals("en", bridge.getLang(""));
        JSONObject user = new JSONObject(bridge.getUserInfo(""));
        // Traces to the seeds: app-1 and game-1 from SdkParam, then login_code lc-1, uuid u-1,
        // user_type guest served as username, and account_type 3.
        assertEquals("app-1|game-1|lc-1|u-1|guest|3", String.join("|", user.getString("app_id"), user.getString("game_id"),
                user.getString("login_code"), user.getString("uuid"), user.getString("username"), user.getString("account_type")));
        JSONObject token = new JSONObject(bridge.getUserToken(""));
        assertEquals("lt-1", token.getString("login_token"));
        assertEquals("at-1", token.getString("access_token"));
        assertTrue(token.getLong("time") > 0);
        // Only the sign's length is checked, 32 characters, not its value.
        assertEquals(32, token.getString("sign").length());

        bridge.openFBFans("https://fb.test/fans");
        assertEquals(Uri.parse("https://fb.test/fans"), started(activity).getData());
        bridge.openService();
        Intent service = started(activity);
        assertEquals(ServiceWebActivity.class.getName(), service.getComponent().getClassName());
        // The service intent is run as its own activity to show that it loads server.url() +
        // "service", the service address given to SdkParam.
        ServiceWebActivity page = Robolectric.buildActivity(ServiceWebActivity.class, service).setup().get();
        assertEquals(server.url() + "service", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(page.getWebView().getJavascriptObject(null) instanceof WebJsBridge);
        bridge.closeWindow("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsBridgeBindsEmail() throws Exception {
        VIPWebActivity activity = vip();
        WebJsBridge bridge = (WebJsBridge) activity.getWebView().getJavascriptObject(null);
        // Three rounds, each through a new dialog: a valid email, an empty one, and a valid one
        // sent after the server is stopped; the expected answers are YES, NO and NO.
        for (String email : new String[]{"a@b.c", "", "down@b.c"}) {
            if (email.startsWith("down")) server.stop();
            bridge.bindEmail("", calls::add);
            // The dialog is shown through the main looper, so the looper is idled before the
            // dialog is looked up by its "email_bind" tag.
            shadowOf(activity.getMainLooper()).idle();
            EmailBindDialog dialog = (EmailBindDialog) activity.getFragmentManager().findFragmentByTag("email_bind");
            ((EditText) dialog.getView().findViewById(R.id.sp_et_email)).setText(email);
            // Code and password get the same filler each round, so only the email changes between
            // rounds.
            for (int id : new int[]{R.id.sp_et_code, R.id.sp_et_password}) ((EditText) dialog.getView().findViewById(id)).setText("1");
            dialog.getView().findViewById(R.id.sp_btn_bind_confirm).performClick();
            // The count is taken after the click and await waits for one more entry; in every
            // outcome the dialog must then have removed itself.
            int before = calls.size();
            await(() -> calls.size() > before);
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of("YES", "NO", "NO"), calls);
        // Only the first recorded request's email field is checked.
        assertEquals("a@b.c", server.requests.get(0).fields.get("email"));
    }

    private LogoutTipDialog logout(Activity activity) {
        // Each call builds a new dialog whose three callbacks log "close", "later" and "update" to
        // calls.
        LogoutTipDialog dialog = new LogoutTipDialog();
        dialog.setLogOutTips(new ILogOutTips() {
            public void onClose() { calls.add("close"); }
            public void onLater() { calls.add("later"); }
            public void onUpdateNow() { calls.add("update"); }
        });
        dialog.show(activity.getFragmentManager(), "logout");
        // Running the pending transactions makes the dialog's view exist before the caller looks
        // up its buttons.
        activity.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void logoutDialogButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogoutTipDialog dialog = logout(activity);
        dialog.getView().findViewById(R.id.sp_btn_network_later).performClick();
        dialog.getView().findViewById(R.id.sp_btn_update_now).performClick();
        assertEquals(List.of("later", "update"), calls);
        // The exit button logs "close", and after the pending transactions run the fragment is
        // gone.
        dialog.getView().findViewById(R.id.fl_exit).performClick();
        assertEquals(List.of("later", "update", "close"), calls);
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("logout"));

        calls.clear();
        Dialog keys = logout(activity).getDialog();
        // The back key is sent as a down and up pair; together they must log exactly one "close"
        // and remove the dialog.
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("close"), calls);
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("logout"));
    }

    private UpdateActivity update(String link) {
        Bundle bundle = new Bundle();
        // UpdateActivity reads its settings from a Bundle under the "bundle" extra; force_update 1
        // and the link go there, and the returned activity has already had its update button
        // clicked.
        bundle.putInt("force_update", 1);
        bundle.putString("download_link", link);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
        activity.findViewById(R.id.sp_btn_update_now).performClick();
        return activity;
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // Port 0 lets the system pick a free port. Only /game.apk has a handler, so /missing.apk
        // gets the server's 404.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/game.apk", exchange -> {
            // 50000 zero bytes with the length declared up front, so the download can report 100%.
            exchange.sendResponseHeaders(200, 50000);
            exchange.getResponseBody().write(new byte[50000]);
            exchange.close();
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        for (String link : new String[]{base + "/missing.apk", base + "/game.apk"}) {
            UpdateActivity activity = update(link);
            // With a direct link the update screen finishes and hands the same link on to
            // UpdateDownloadActivity in its bundle.
            assertTrue(activity.isFinishing());
            Intent download = started(activity);
            assertEquals(link, download.getBundleExtra("bundle").getString("download_link"));
            UpdateDownloadActivity downloader = Robolectric.buildActivity(UpdateDownloadActivity.class, download).setup().get();
            TextView status = downloader.findViewById(R.id.sp_download_status);
            // Waits until the status shows either the finished or the failed text.
            await(() -> status.getText().toString().matches("100%|Download failed."));
            // An installer session exists only after a complete download: none for the 404, one
            // for the full file.
            int sessions = downloader.getPackageManager().getPackageInstaller().getAllSessions().size();
            if (link.endsWith("missing.apk")) {
                assertEquals("Download failed.", status.getText().toString());
                assertEquals(0, sessions);
            } else {
                assertEquals(100, ((ProgressBar) downloader.findViewById(R.id.sp_download_progress)).getProgress());
                assertEquals(1, sessions);
            }
        }
        files.stop(0);

        // A Play Store link is sent to the com.android.vending package instead, and the forced
        // update screen stays open.
        UpdateActivity store = update("https://play.google.com/store/apps/details?id=com.game");
        Intent intent = started(store);
        assertEquals("com.android.vending", intent.getPackage());
        assertFalse(store.isFinishing());
    }

    @Test
    public void forbidDialogShowsMessageAndCloses() {
        ForbidDialog activity = Robolectric.buildActivity(ForbidDialog.class).setup().get();
        // Passes only when a content view was set; a null view would throw here.
        assertTrue(shadowOf(activity).getContentView().toString().length() > 0);
        activity.findViewById(R.id.sp_btn_forbid_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
