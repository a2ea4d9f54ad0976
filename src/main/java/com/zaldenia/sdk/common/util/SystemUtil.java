/*
 * Static device probes: the first locale's language, the wlan0 MAC address, and an emulator guess
 * from Build fields.
 */
package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtil {
    public static String getLocaleLanguage(Context context) {
        // Takes the first locale in the user's list, for example en on an English-first device;
        // getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** The Wi-Fi MAC address; Android's fixed "02:00:00:00:00:00" when it can't be read. */
    public static String getAdresseMAC() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only the wlan0 interface counts; other interfaces and unreadable addresses are
                // skipped, and the first wlan0 match is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) continue;
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    // %02x prints each byte as two unsigned hex digits, so bytes 0x0a and 0xff
                    // give 0a:ff, with no leading colon.
                    text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return text.toString();
            }
        } catch (Exception e) {
        }
        // Reached when no wlan0 address was found or enumerating the interfaces threw.
        return "02:00:00:00:00:00";
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
