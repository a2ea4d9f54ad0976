/*
 * Reads the display metrics from the context's resources. A 1080 by 1920 display gives 1080x1920.
 */
package tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /** "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
