/*
 * Changes only the passed attributes object, setting the SHORT_EDGES cutout mode on it.
 */
package app.display;

import android.view.WindowManager;

public final class CutoutHelper {

    // Lets a fullscreen window reach into the display cutout
    public static void applyCutout(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
