/*
 * Base for the SDK's dialog fragments. onCreateView inflates the layout, builds the presenter and
 * then calls init, so init can look up views in rootView and use the presenter.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonDialogFragment<P> extends DialogFragment {
    protected View rootView;
    protected P presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getContentView(), container, false);
        presenter = createPresenter();
        init();
        return rootView;
    }

    protected abstract int getContentView();

    protected abstract P createPresenter();

    protected abstract void init();
}
