/*
 * Exposes methods that a web page's JavaScript can call through @JavascriptInterface, bridging the
 * page to the game SDK's session, config and navigation. Data calls read account values from the
 * SDK's token logic and config manager, then return them at once as JSON strings. Navigation calls
 * finish the bound activity, open the service page, or hand a URL to an ACTION_VIEW intent.
 * bindEmail is the asynchronous call: it wraps the dsbridge CompletionHandler in
 * EmailBindResultHandler, which later completes it with YES or NO.
 */
package app.jsbridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.JavascriptInterface
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.http.HttpConfig
import com.zaldenia.sdk.common.http.WebSignUtil
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.util.SystemUtil
import com.zaldenia.sdk.model.listener.IEmailBindResult
import com.zaldenia.sdk.model.web.ServiceWebActivity
import core.ActivityStack
import core.UserTypeHelper
import org.json.JSONException
import wendu.dsbridge.CompletionHandler

/**
 * 网页JS交互接口类
 */
class WebJsBridge (val  context: Context,val activity: Activity,val handler: Handler){

    @JavascriptInterface
    fun getLang(json: Any):String{
            return SystemUtil.getLocaleLanguage(activity)
    }

    @JavascriptInterface
    fun closeWindow(json: Any){
        ActivityStack.getInstance().finishActivity(activity)
    }

    /*获取用户信息*/
    @JavascriptInterface
    fun getUserInfo(json: Any):String{
        // Values are collected into a map and serialized with the shared Gson instance, so the
        // page gets the keys app_id, game_id, login_code, uuid, username and account_type, with
        // username holding the user type from UserTypeHelper.
        val map = HashMap<String, Any>()
        val appid =
                ConfigManager.CONFIG_MANAGER.sdkParam.getmAppID()
        val gameid =
                ConfigManager.CONFIG_MANAGER.sdkParam.gameId
        val loginCode = SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(context);
        val uuid = SPGameSdk.GAME_SDK.tokenLogic.getUuid(context);
        val userType = UserTypeHelper.getUserType(context);
        val accountType = SPGameSdk.GAME_SDK.tokenLogic.getAccountType(context);

        map.put("app_id", appid)
        map.put("game_id",gameid)
        map.put("login_code", loginCode)
        map.put("uuid",uuid)
        map.put("username",userType)
        map.put("account_type",accountType)

        return HttpConfig.HttpConfig.getGson().toJson(map)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getUserToken(params: Any): String {
        // Tokens are read with the application context, not the bound one, and time is the current
        // epoch milliseconds. The caller's params and this map go to WebSignUtil.getSignWebData,
        // and its string is returned unchanged.
        val map = HashMap<String, Any>()
        val sdkLoginToken = SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())
        val sdkAccessToken = SPGameSdk.GAME_SDK.tokenLogic.getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())
        map.put("login_token", sdkLoginToken)
        map.put("access_token", sdkAccessToken)
        map.put("time",System.currentTimeMillis())
        return WebSignUtil.getSignWebData(params,map)
    }

    @JavascriptInterface
    fun openService(){
        IntentTool.setIntent(activity, ServiceWebActivity::class.java);
    }

    /**
     * 利用 @JavascriptInterface
     * @param msg
     * @param handler  绑定结果回调
     * 必须加@JavascriptInterface 否则h5不能调用到该方法
     */
    @JavascriptInterface
    fun bindEmail(msg: Any, handler: CompletionHandler<String>) {//有返回值

        // Returns immediately; the page's callback is completed later by whichever result method
        // the SDK invokes on the wrapper.
        SPGameSdk.GAME_SDK.openEmailBind(activity,EmailBindResultHandler(handler))
    }

    class EmailBindResultHandler(private val handler: CompletionHandler<String>) : IEmailBindResult {
        override fun resultBindEmailSuccess() {
            handler.complete("YES")
        }

        override fun resultBindEmailFail() {
            handler.complete("NO")
        }

    }

    @JavascriptInterface
    fun openFBFans(url: String) {
        val uri = Uri.parse(url)

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        intent.data = uri
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun openFBGroup(url: String) {
        val uri = Uri.parse(url)

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        intent.data = uri
        activity.startActivity(intent)
    }

}
