package device;

import android.app.Application;
import android.content.Context;

import com.zaldenia.sdk.SPGameSdk;

import java.util.UUID;

import tools.SpUtil;

/** A uuid kept for the device. */
public class DeviceUuid {
    private static final String PREFS = "device_uuid";

    /** The device's uuid, made and stored the first time; null before init. */
    public static String get() {
        Application application = SPGameSdk.GAME_SDK.getApplication();
        if (application == null) {
            return null;
        }
        String uuid = SpUtil.getInstance().get(PREFS, "uuid", application);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            save(application, uuid);
        }
        return uuid;
    }

    public static void save(Context context, String uuid) {
        SpUtil.getInstance().put(PREFS, "uuid", uuid, context);
    }
}
