/*
 * One shared instance whose finishActivity closes the given screen and ignores a null one.
 */
package core;

import android.app.Activity;

/** Closes the SDK's screens. */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
