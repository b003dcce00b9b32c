/*
 * Paints the status bar of an activity's window in the given colour.
 */
package unnamed;

import android.app.Activity;

public class StatusBarHelper {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
