/*
 * Base for the SDK's plain fragments. onCreateView inflates the layout, builds the presenter, runs
 * baseInit and only then calls openNetUpdateData, so requests start after the views are set up.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonFragment<P> extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected P presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutViewId(), container, false);
        presenter = createPresenter();
        baseInit();
        openNetUpdateData();
        return rootView;
    }

    protected abstract int getLayoutViewId();

    /** May be null. */
    protected abstract P createPresenter();

    protected abstract void baseInit();

    protected abstract void openNetUpdateData();

    /**
     * Sends clicks on every given view to this fragment's onClick, which does nothing until a
     * subclass overrides it.
     */
    protected void setListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
