/*
 * Shows a web page in a DWebView: baseInit finds the view in the web_vip layout, sets a plain
 * WebViewClient so pages open inside the view instead of an outside browser, adds a WebJsBridge
 * for page scripts, and loads the service URL from the SDK config.
 */
package com.zaldenia.sdk.model.web

import android.os.Handler
import android.os.Looper
import android.webkit.WebViewClient
import app.jsbridge.WebJsBridge
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import wendu.dsbridge.DWebView

/**
 * The customer service page from SdkParam's service URL, with the JS bridge registered.
 */
class ServiceWebActivity : CommonActivity<CommonPresenter>() {

    var webView: DWebView? = null

    override fun getLayoutViewId(): Any {
        return R.layout.web_vip
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun baseInit() {
        webView = findViewById(R.id.common_web)
        webView!!.webViewClient = WebViewClient()
        // A null namespace registers the bridge under DSBridge's default one.
        webView!!.addJavascriptObject(WebJsBridge(this, this, Handler(Looper.getMainLooper())), null)
        webView!!.loadUrl(ConfigManager.CONFIG_MANAGER.sdkParam.serviceUrl)
    }
}
