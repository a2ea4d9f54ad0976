/*
 * A dialog fragment that is its own IView. Each reply reports to the IEmailBindResult and then
 * closes the dialog: success calls resultBindEmailSuccess, and a failure code or no network calls
 * resultBindEmailFail. SPGameSdk.openEmailBind sets that listener before showing the dialog;
 * without it, the first reply would throw NullPointerException.
 */
package com.zaldenia.sdk.model.dialog;

import android.view.View;
import android.widget.EditText;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SdkRequestPresenter;
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.listener.IEmailBindResult;

/** Binds an email to the signed-in account: email, code and password, then confirm. */
public class EmailBindDialog extends CommonDialogFragment<SdkRequestPresenter> implements IView {
    private IEmailBindResult emailBindResult;

    public void setEmailBindResult(IEmailBindResult emailBindResult) {
        this.emailBindResult = emailBindResult;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_bind_email;
    }

    @Override
    protected SdkRequestPresenter createPresenter() {
        return new SdkRequestPresenter(this);
    }

    @Override
    protected void init() {
        // Runs from init, after CommonDialogFragment has built the presenter, so presenter is set
        // before the first click.
        rootView.findViewById(R.id.sp_btn_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindEmail(getActivity(), text(R.id.sp_et_email), text(R.id.sp_et_code), text(R.id.sp_et_password));
            }
        });
    }

    private String text(int id) {
        return ((EditText) rootView.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
        emailBindResult.resultBindEmailSuccess();
        dismiss();
    }

    @Override
    public void failData(int code, String msg, String type) {
        emailBindResult.resultBindEmailFail();
        dismiss();
    }

    @Override
    public void noNetwork(String type) {
        emailBindResult.resultBindEmailFail();
        dismiss();
    }

    @Override
    public void onCompleted(String type) {
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }
}
