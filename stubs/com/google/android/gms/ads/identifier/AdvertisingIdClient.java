package com.google.android.gms.ads.identifier;

import android.content.Context;

/** Stand-in for Play services' advertising id client, an ad service not to be had here: no id unless a test set one. */
public class AdvertisingIdClient {
    private static String id;

    /** Test only: the advertising id that the device has. */
    public static void setId(String advertisingId) {
        id = advertisingId;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
