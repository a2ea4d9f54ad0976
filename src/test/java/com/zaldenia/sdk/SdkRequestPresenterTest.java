package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;

import java.util.Map;

public class SdkRequestPresenterTest extends SdkTestBase {

    @Test
    public void uploadDeviceInfoReachesDeviceInit() throws Exception {
        new SdkRequestPresenter(view).uploadDeviceInfo(app, "initTag");
        await(() -> view.has("completed:initTag"));

        assertTrue(view.events.toString(), view.has("success:initTag"));
        Map<String, String> f = server.last("deviceInit");
        assertEquals(Build.VERSION.RELEASE, f.get("system_name"));
        assertEquals(Build.MODEL, f.get("model"));
        assertEquals("2", f.get("device"));
        assertTrue(f.get("screen").matches("\\d+x\\d+"));
        assertEquals("1.0.0", f.get("sdk_version"));
        assertEquals("2", f.get("jailbreak_root"));
        assertTrue(f.get("package_version").contains("_"));
        assertEquals(app.getPackageName(), f.get("package_name"));
        assertEquals("", f.get("gaid"));
        assertEquals("02:00:00:00:00:00", f.get("mac"));
        assertEquals("app-1", f.get("app_id"));
        assertEquals("game-1", f.get("game_id"));
        assertEquals(32, f.get("sign").length());
    }
}
