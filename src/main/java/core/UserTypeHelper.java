package core;

import android.content.Context;

import com.zaldenia.sdk.TokenLogic;

import tools.SpUtil;

public class UserTypeHelper {
    /** The signed-in user's type, as the sign-in flow stored it. */
    public static String getUserType(Context context) {
        return SpUtil.getInstance().get(TokenLogic.PREFS, "user_type", context);
    }
}
