package core;

import android.content.Context;

import com.zaldenia.sdk.TokenLogic;

public class UserTypeHelper {
    /** The signed-in user's type, as the sign-in flow stored it. */
    public static String getUserType(Context context) {
        return context.getSharedPreferences(TokenLogic.PREFS, Context.MODE_PRIVATE).getString("user_type", "");
    }
}
