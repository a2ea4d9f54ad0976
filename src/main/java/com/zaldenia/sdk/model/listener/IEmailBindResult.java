/*
 * Two callbacks that EmailBindDialog calls once a bind attempt ends.
 */
package com.zaldenia.sdk.model.listener;

public interface IEmailBindResult {
    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
