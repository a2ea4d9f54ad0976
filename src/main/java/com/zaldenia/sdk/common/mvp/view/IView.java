package com.zaldenia.sdk.common.mvp.view;

/** What a screen is told of a request; type is the tag that the caller gave it. */
public interface IView {
    void onCompleted(String type);

    void onSuccueesData(int code, String msg, Object data, String type);

    void failData(int code, String msg, String type);

    void noNetwork(String type);

    void dismissDialog();
}
