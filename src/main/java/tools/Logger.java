/*
 * Writes debug-level lines to logcat under one fixed tag.
 */
package tools;

import android.util.Log;

public class Logger {
    public static void debug(String msg) {
        Log.d("ZaldeniaSdk", msg);
    }
}
