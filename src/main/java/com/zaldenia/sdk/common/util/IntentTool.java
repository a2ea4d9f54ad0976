/*
 * Starts activities from any Context. All three public methods build an Intent and go through
 * start, which adds the new-task flag when the context is not an Activity, as Android requires for
 * starts from an application or service context.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentTool {
    public static void setIntent(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    /** The bundle travels under the extra "bundle". */
    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        start(context, new Intent(context, cls).putExtra("bundle", bundle));
    }

    /** Opens the link in the Play Store app. */
    public static void doGooglePlayStoreUrl(Context context, String url) {
        // Tied to the Play Store package, so on a device without it startActivity throws
        // ActivityNotFoundException.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending"));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
