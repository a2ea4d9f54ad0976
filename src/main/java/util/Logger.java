/*
 * Writes info-level lines to logcat. logAll prints an array in Arrays.toString form, such as [a,
 * b].
 */
package util;

import android.util.Log;

import java.util.Arrays;

public class Logger {
    public static void log(String msg) {
        Log.i("ZaldeniaSdk", msg);
    }

    public static void logAll(Object[] msgs) {
        log(Arrays.toString(msgs));
    }
}
