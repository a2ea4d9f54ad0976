/*
 * Saves booleans into the private PREFS preference file with apply, which writes to disk in the
 * background.
 */
package util;

import android.content.Context;

public class PreferenceStore {
    public static final String PREFS = "zaldenia_sdk";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
