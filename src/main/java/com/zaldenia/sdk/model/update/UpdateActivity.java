/*
 * Reads the Bundle stored under the bundle extra, where IntentTool.setBundleIntent puts it, and
 * places the fragment in sp_update_container.
 */
package com.zaldenia.sdk.model.update;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import app.update.UpdateTipFragment;

/** Hosts UpdateTipFragment with the intent's bundle as its arguments. */
public class UpdateActivity extends CommonActivity<CommonPresenter> {
    @Override
    protected Object getLayoutViewId() {
        return R.layout.activity_update;
    }

    @Override
    protected CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    protected void baseInit() {
        UpdateTipFragment fragment = new UpdateTipFragment();
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        // replace rather than add, so when a recreated activity runs baseInit again, the container
        // still holds one fragment.
        getFragmentManager().beginTransaction().replace(R.id.sp_update_container, fragment).commit();
    }
}
