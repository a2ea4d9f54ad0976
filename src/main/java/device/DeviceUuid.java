package device;

import android.app.Application;
import android.content.Context;

import com.zaldenia.sdk.SPGameSdk;

/** A uuid kept for the device. */
public class DeviceUuid {
    private static final String PREFS = "device_uuid";

    /** The saved uuid, or null. */
    public static String get() {
        Application application = SPGameSdk.GAME_SDK.getApplication();
        return application == null ? null : application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uuid", null);
    }

    public static void save(Context context, String uuid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uuid", uuid).apply();
    }
}
