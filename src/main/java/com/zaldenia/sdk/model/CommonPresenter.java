/*
 * Presenter for screens without requests of their own; it passes the view to CommonIViewPersenter
 * and keeps no reference to the context.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

public class CommonPresenter extends CommonIViewPersenter {
    /** The context may be null. */
    public CommonPresenter(IView mIView, Context context) {
        super(mIView);
    }
}
