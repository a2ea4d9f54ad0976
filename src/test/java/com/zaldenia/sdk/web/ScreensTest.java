package com.zaldenia.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SdkTestBase;
import com.zaldenia.sdk.model.web.VIPWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.jsbridge.WebJsBridge;
import wendu.dsbridge.DWebView;

public class ScreensTest extends SdkTestBase {

    @Test
    public void vipPageLoadsVipUrlWithBridge() {
        VIPWebActivity activity = Robolectric.buildActivity(VIPWebActivity.class).setup().get();
        DWebView web = activity.findViewById(R.id.common_web);
        assertEquals("https://vip.test/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getJavascriptObject(null) instanceof WebJsBridge);
    }
}
