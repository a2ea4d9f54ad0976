package com.zaldenia.sdk.model.dialog;

import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

/** Shown when the server forbids this device or account: a message and a button that closes it. */
public class ForbidDialog extends CommonActivity<CommonPresenter> {
    @Override
    protected Object getLayoutViewId() {
        return R.layout.dialog_forbid;
    }

    @Override
    protected CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    protected void baseInit() {
        findViewById(R.id.sp_btn_forbid_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
