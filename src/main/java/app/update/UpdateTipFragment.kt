/*
 * Shows an update prompt whose button chooses the update route from the download_link argument. If
 * apk appears after the first character, it opens the in-app download activity with the whole
 * bundle and then finishes the host activity. Any other link goes to the store URL handler.
 */
package app.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity
import core.ActivityStack

/**
 * 升级提示弹窗
 */
class UpdateTipFragment:CommonFragment<CommonPresenter>() {

    lateinit var updateButton:TextView
    lateinit var bundle:Bundle

    override fun getLayoutViewId(): Int {
        return R.layout.sp_dialog_update
    }

    override fun baseInit() {
        updateButton = rootView.findViewById(R.id.sp_btn_update_now)
        // Arguments are required; a fragment created without them throws here.
        bundle=arguments!!
        setListener(updateButton)
    }

    override fun openNetUpdateData() {

    }

    override fun createPresenter(): CommonPresenter? {
        return null
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id==R.id.sp_btn_update_now){
            var link=bundle.getString("download_link");
            var linkIndex=link!!.indexOf("apk");
            // Example: a link ending in /game.apk gives an index above 0 and takes the download
            // path, while a link without apk gives -1 and opens the store.
            if(linkIndex>0){
                IntentTool.setBundleIntent(context, UpdateDownloadActivity::class.java, bundle)
                ActivityStack.getInstance().finishActivity(activity)
            }else{
                IntentTool.doGooglePlayStoreUrl(context,bundle.getString("download_link"));
            }
        }
    }
}
