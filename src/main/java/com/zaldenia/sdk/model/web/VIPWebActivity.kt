/*
 * Hosts a VIP web page in a bridge-enabled WebView and connects the page's navigation, progress,
 * file uploads and renderer crashes to Android. baseInit gets the URL from the SDK's token logic,
 * installs the chrome client, the JS bridge object and a WebViewClient, then loads the page; a
 * renderer crash swaps in a fresh DWebView and reruns baseInit. File pickers store a callback
 * field and start with a request code, and onActivityResult uses that code to choose which
 * callback gets the picked Uri, after a provider-reported size check for the array callback.
 * Non-web links leave the WebView through launchUrl or openUrlExternally.
 */
package com.zaldenia.sdk.model.web

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

import util.ScreenUtil
import util.ToastUtil

import java.io.File
import java.io.IOException
import java.util.HashMap

import wendu.dsbridge.DWebView

import app.jsbridge.WebJsBridge

class VIPWebActivity : CommonActivity<CommonPresenter>() {

    /**
     * Nullable because onRenderProcessGone destroys and replaces it; uses go through !!, so
     * baseInit must have assigned it before any callback reaches it.
     */
    var webView: DWebView? = null
     var targetPackage: String? = null
    private lateinit var progressBar: ProgressBar

    // Upload size limit in bytes (199 MB)
    val maxVideoSize = 199 * 1024 * 1024

    /**
     * Request codes tell onActivityResult which callback to answer: fileChooserRequestCode goes to
     * the single-Uri uploadMessage, videoRequestCode to the array-based filePathCallback.
     */
    val fileChooserRequestCode = 1
    val videoRequestCode = 2

    /**
     * Each callback is held between launching a picker and its result; the array branch sets
     * filePathCallback back to null after answering, so a later result cannot reach a stale
     * callback.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    var pendingReload = false

    /**
     * Any message the JS bridge posts here sets pendingReload, and onResume clears it; the handler
     * binds to the looper of the thread that constructs the activity.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            pendingReload = true
        }
    }

    override fun baseInit() {
        // Fetched on every baseInit call, including the rerun after a renderer crash, so the
        // rebuilt WebView loads the URL the token logic returns at that time.
        var vipUrl: String =
            SPGameSdk.GAME_SDK.getTokenLogic().getVipUrl(this)
        webView = findViewById(R.id.common_web)
        progressBar = findViewById(R.id.loadProgressBar)
        webView!!.isHorizontalScrollBarEnabled = false
        webView!!.isVerticalScrollBarEnabled = false
        val bundle = this.intent.getBundleExtra("bundle")
        // The chrome client reads progressBar, so it is attached only after progressBar is
        // assigned above.
        webView!!.webChromeClient = chromeClient

        // 注册JS回调对象
        webView!!.addJavascriptObject(WebJsBridge(this, this, handler), null)

        // When a bundle is supplied it must carry a "url" string, because the !! read throws
        // otherwise.
        if (bundle != null) {
            val url: String = bundle.getString("url")!!
            if (url.indexOf("#") > 0) {
                val params: MutableMap<String, String> = HashMap()
            }
        }

        webView!!.webViewClient = object : WebViewClient() {
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // Only a crash of this activity's own WebView is handled; the replacement takes
                // the old id, layout params and index 0 in the parent, so findViewById in the
                // rerun of baseInit finds it.
                if (view == webView) {
                    val parent: ViewGroup = webView!!.parent as ViewGroup
                    val lp = webView!!.layoutParams
                    parent.removeView(webView)
                    webView!!.destroy()
                    webView = DWebView(this@VIPWebActivity)
                    webView!!.id = R.id.common_web
                    parent.addView(webView, 0, lp)
                    // Rerunning baseInit reattaches both clients and the bridge object and loads
                    // the VIP URL on the new view; returning true keeps the process alive.
                    baseInit()
                    return true // 返回true 不会终止app
                }
                return super.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("www.facebook.com")) {
                    openUrlExternally(url) // 外部打开URL
                    return true
                } else {
                    // 在此处处理非 http/https 协议的 URL
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        return false
                    } else {
                        // Otherwise allow the OS to handle it
                        launchUrl(url)
                        return true
                    }
                }
            }
        }
        webView!!.loadUrl(vipUrl)
    }

    override fun getLayoutViewId(): Any {
        return R.layout.web_vip
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun subscribeEvent(obj: Any?) {}

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, null)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (pendingReload) {
            pendingReload = false
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        when (typeData) {
            "adsRecord" -> {
            }
        }
    }

    var chromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // 100 means the load finished, so the bar is hidden; any lower value, for example 35
            // at the start of a new load, shows it again and sets its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE)
            } else {
                // Shown again for each new load, whether it was INVISIBLE or GONE.
                if (View.VISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE)
                }
                progressBar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Both branches return true, telling the WebView the callback will be answered later;
            // both start under videoRequestCode, so their results pass through the size check in
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+, launch the system photo picker
                this@VIPWebActivity.filePathCallback = filePathCallback
                // setIntent replaces the activity's own intent, and the intent reference on the
                // next lines reads that replacement back; the page's first accept type narrows the
                // picker.
                setIntent(Intent(MediaStore.ACTION_PICK_IMAGES))
                intent.type = fileChooserParams!!.acceptTypes[0]
                startActivityForResult(intent, videoRequestCode)
            } else {
                // Below Android 13, open the system's file chooser
                openFileChooser(filePathCallback, fileChooserParams!!.acceptTypes[0])
            }
            return true
        }

        // These helpers fill the single-Uri uploadMessage and start under fileChooserRequestCode,
        // so their results take the path-resolving branch of onActivityResult.
        fun openImageChooser(uploadMsg: ValueCallback<Uri>?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
        }
        // Any MIME type is requested; acceptType is not read.
        fun openFileBrowser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
        }
        fun openImageChooserWithType(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            uploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
        }
    }

    fun getScreenOrientation(context: Context): Int {
        val configuration = context.resources.configuration
        return configuration.orientation
    }

    /**
     * Portrait on a 1920-pixel-tall screen gives 1920 / 4 * 3 + 0.5 = 1440.5, truncated to 1440;
     * landscape on a 2400-pixel-wide screen gives 1600, and progressBar gets the same width so it
     * spans the view. Other orientations change nothing.
     */
    fun adjustViewSize(view: View) {
        val orientation = getScreenOrientation(this)
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: use three quarters of the screen height
            var height = ((ScreenUtil.getScreenHeight(this) / 4) * 3 + 0.5f).toInt() // 上下间隔1/4，只显示3/4 + 0.5f
            view.layoutParams.height = height
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape screen: change screen width to two-thirds
            var width = (ScreenUtil.getScreenWidth(this) / 3) * 2 + 0.5f
            view.layoutParams.width = width.toInt()

            progressBar.layoutParams.width = width.toInt()
        }
    }

    // 外部打开URL的方法
    private fun openUrlExternally(url: String) {
        // ACTION_VIEW lets the system pick an app that handles the URL, such as a browser.
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }


    /**
     * Wraps an openable GET_CONTENT request in ACTION_CHOOSER with the page's MIME type; the
     * result comes back under videoRequestCode to filePathCallback.
     */
    fun openFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, typeValue: String?) {
        this.filePathCallback = filePathCallback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = typeValue
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        startActivityForResult(chooserIntent, videoRequestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == fileChooserRequestCode) {
            if (uploadMessage == null) {
                return
            }
            val result = if (intent == null || resultCode != RESULT_OK) null else intent.data

            // A cancelled pick or missing data still answers uploadMessage with null, so the page
            // is not left waiting.
            if (result == null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
                return
            }

            // Resolve the picked image to a file path
            val cr = this@VIPWebActivity.contentResolver
            try {
                val bitmap =
                    MediaStore.Images.Media.getBitmap(cr, intent!!.data)
                val cursor = this.managedQuery(
                    intent.data, arrayOf(MediaStore.Images.Media.DATA),
                    null, null, null
                )
                val columnIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val file = File(cursor.getString(columnIndex))
                val path = Uri.fromFile(file)
                uploadMessage!!.onReceiveValue(path)
            } catch (e: IOException) {
            }
        } else if (requestCode == videoRequestCode) {
            if (filePathCallback == null) return

            val result = if (intent == null || resultCode != RESULT_OK) null else intent.data

            // The array callback always gets an answer: the one picked Uri, or an empty array when
            // the pick was cancelled or the provider reports a size at or over the limit, which
            // also shows a toast.
            if (result != null) {
                if (isWithinSizeLimit(result)) {
                    filePathCallback!!.onReceiveValue(arrayOf(result))
                } else {
                    ToastUtil.showToast(this, getString(R.string.sp_video_oversize))
                    filePathCallback!!.onReceiveValue(emptyArray())
                }
            } else {
                filePathCallback!!.onReceiveValue(emptyArray())
            }
            filePathCallback = null
        }
    }


    private fun isWithinSizeLimit(uri: Uri?): Boolean {
        val projection = arrayOf(OpenableColumns.SIZE)
        // OpenableColumns.SIZE is read from the content provider, not from the file on disk.
        // An unknown size (no cursor, row or column) reads as 0, as a null SIZE does.
        val cursor = uri?.let { contentResolver.query(it, projection, null, null, null) } ?: return true
        val index = cursor.getColumnIndex(projection[0])
        val size = if (cursor.moveToFirst() && index >= 0) cursor.getLong(index) else 0L
        cursor.close()

        // A provider-reported 150 MB, 157,286,400 bytes, passes; exactly 199 MB, 208,666,624
        // bytes, fails because the comparison is strict. A null Uri or null cursor returned true
        // earlier.
        return size < maxVideoSize
    }

    private fun launchUrl(url: String) {
        try {
            val intent: Intent

            if (url.startsWith("intent://")) {
                // Parse the URL and store the target package
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                targetPackage = intent.getPackage()
                // Only let web content reach browsable activities
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With component and selector cleared, the URL cannot name an exact activity; the
                // system resolves the intent by its action, data and categories only.
                intent.component = null
                intent.selector = null
            } else {
                // Handle plain URLs
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            // Any exception from parsing or starting, such as no matching activity, is caught
            // here, so the page simply stays where it is.
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
