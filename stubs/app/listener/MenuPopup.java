package app.listener;

import android.view.View;
import android.widget.PopupWindow;

/** Stand-in for AppCompat's menu popup helper: a popup window shown at its anchor. */
public class MenuPopup {
    public final PopupWindow popup;
    public View anchor;

    public MenuPopup(PopupWindow popup) {
        this.popup = popup;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Ignores useOffsets and showTitle and always drops down at the offsets, unlike AppCompat's
     * popup helper.
     */
    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        popup.showAsDropDown(anchor, x, y);
    }
}
