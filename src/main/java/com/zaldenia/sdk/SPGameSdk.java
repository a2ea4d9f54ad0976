/*
 * Holds the SDK's process-wide state in a single enum constant. init stores the application,
 * pushes the configuration into ConfigManager and creates the token and purchasing helpers. The
 * role and Unity player are plain slots the game fills later. Each getter returns null until init
 * or its setter has run.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.dialog.EmailBindDialog;
import com.zaldenia.sdk.model.listener.IEmailBindResult;

/**
 * The SDK's entry point: the game calls init once with its application and configuration, then
 * hands in its role and its Unity player as they become known.
 */
public enum SPGameSdk {
    GAME_SDK;

    private Application application;
    private TokenLogic tokenLogic;
    private PurchasingLogic purchasingLogic;
    private RoleInfo roleInfo;
    private UnityPlayer mUnityPlayer;

    /**
     * Calling init again replaces the configuration and both helpers but keeps the role and Unity
     * player.
     */
    public void init(Application application, SdkParam sdkParam) {
        this.application = application;
        ConfigManager.CONFIG_MANAGER.setSdkParam(sdkParam);
        tokenLogic = new TokenLogic();
        purchasingLogic = new PurchasingLogic();
    }

    public Application getApplication() {
        return application;
    }

    public TokenLogic getTokenLogic() {
        return tokenLogic;
    }

    public PurchasingLogic getPurchasingLogic() {
        return purchasingLogic;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public UnityPlayer getmUnityPlayer() {
        return mUnityPlayer;
    }

    public void setmUnityPlayer(UnityPlayer unityPlayer) {
        this.mUnityPlayer = unityPlayer;
    }

    /**
     * The listener is set before show, so it is in place before the dialog can send a request.
     */
    public void openEmailBind(Activity activity, IEmailBindResult result) {
        EmailBindDialog dialog = new EmailBindDialog();
        dialog.setEmailBindResult(result);
        dialog.show(activity.getFragmentManager(), "email_bind");
    }
}
