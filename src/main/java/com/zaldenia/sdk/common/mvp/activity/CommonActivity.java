/*
 * Base for the SDK's activities. The fixed order in onCreate means views and the presenter both
 * exist when baseInit runs. It also supplies empty defaults for every IView callback and for
 * clicks, so subclasses override only what they react to.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaldenia.sdk.common.mvp.view.IView;

/** The SDK's screens: the layout from getLayoutViewId, then the presenter, then baseInit. */
public abstract class CommonActivity<P> extends Activity implements IView, View.OnClickListener {
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Object is cast to Integer, so returning anything but a boxed layout id throws
        // ClassCastException here.
        setContentView((Integer) getLayoutViewId());
        presenter = createPresenter();
        baseInit();
    }

    /** A layout id. */
    protected abstract Object getLayoutViewId();

    protected abstract P createPresenter();

    protected abstract void baseInit();

    @Override
    public void onClick(View v) {
    }

    public void subscribeEvent(Object obj) {
    }

    @Override
    public void onCompleted(String type) {
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
    }

    @Override
    public void failData(int code, String msg, String type) {
    }

    @Override
    public void noNetwork(String type) {
    }

    @Override
    public void dismissDialog() {
    }
}
