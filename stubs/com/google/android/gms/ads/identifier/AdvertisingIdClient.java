package com.google.android.gms.ads.identifier;

import android.content.Context;

/** Stand-in for Play services' advertising id client, an ad service not to be had here: it has no id. */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null);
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
