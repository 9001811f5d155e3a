/*
 * Keeps the web views' text zoom as a shared static and sets the activity's status bar colour.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

public final class PixelHelper {
    // The web views' text zoom, in percent
    public static int textScale = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        // Without this flag the window doesn't draw the bar's background, so the colour set below
        // would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    // A pixel of the page gives the status bar its colour
    public static void applyPixelColor(Activity activity, int pixel) {
        setStatusBarColor(activity, pixel);
    }
}
