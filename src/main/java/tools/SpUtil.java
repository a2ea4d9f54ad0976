/*
 * One shared instance over private SharedPreferences files. put saves with apply, so a get right
 * after it already sees the new value. get returns "" for a missing key, and callers test for that
 * with isEmpty.
 */
package tools;

import android.content.Context;

/** String values in named preference files. */
public class SpUtil {
    private static final SpUtil INSTANCE = new SpUtil();

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    public void put(String file, String key, String value, Context context) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String get(String file, String key, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
