/*
 * Shows a full-screen logout tip dialog over a dimmed backdrop, with later, update-now and close
 * controls, and forwards each choice to an ILogOutTips callback. The callback is lateinit, so
 * setLogOutTips must run before any button is pressed or the dialog is dismissed, or the access
 * throws. The presenter result hooks are empty, so the dialog does no network work of its own.
 */
package app.logout

import android.util.DisplayMetrics
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 登出提示弹窗
 */
class LogoutTipDialog: CommonDialogFragment<CommonPresenter>(), IView {

    lateinit var iLogOutTips: ILogOutTips

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,context)
    }

    /**
     * The close icon and any key release both come through here, so onClose runs after
     * super.dismiss in each case.
     */
    override fun dismiss() {
        super.dismiss()
        if (iLogOutTips!=null) iLogOutTips.onClose()
    }

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun init() {

        rootView.findViewById<TextView>(R.id.sp_btn_network_later)
                .setOnClickListener { if (iLogOutTips!=null) iLogOutTips.onLater(); }

        rootView.findViewById<TextView>(R.id.sp_btn_update_now)
                .setOnClickListener { if (iLogOutTips!=null) iLogOutTips.onUpdateNow(); }

        rootView.findViewById<ImageView>(R.id.fl_exit)
                .setOnClickListener { dismiss() }

        // Dismisses on the release of any key, including back; returning false leaves the event
        // unconsumed.
        dialog!!.setOnKeyListener { dialog, keyCode, event -> if (event.action == KeyEvent.ACTION_UP) dismiss(); false }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)

    }

    override fun onStart() {
        super.onStart()
        //设置dialog的宽度为当前手机屏幕的宽度
        var window = dialog?.window
        val lp = window!!.attributes
        // dimAmount runs from 0, no dim, to 1, fully dark, so 0.5 darkens what lies behind by
        // half; assigning the attributes back applies the change.
        lp.dimAmount = 0.5f ////此处可以设置dialog显示的透明度
        window.attributes = lp

        val dialog = dialog
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // MATCH_PARENT on both axes makes the dialog window cover the screen, and the content
            // is centered in it.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setGravity(Gravity.CENTER)
        }

    }

    override fun dismissDialog() {

    }

    fun setLogOutTips(logOutTips: ILogOutTips){
        iLogOutTips=logOutTips;
    }

    public override fun onCompleted(typeData: String?) {
    }

    public override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
    }

    public override fun failData(code: Int, msg: String?, typeData: String?) {
    }

    public override fun noNetwork(typeData: String?) {
    }

}
