/*
 * The caller must call start() on the timer. After 3000 ms onFinish dismisses the popup, and the
 * one-second ticks do nothing.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

/** Hides the popup menu that a fullscreen video shows, after three seconds. */
public final class PopupDismissTimer extends CountDownTimer {
    public final PopupWindow popup;

    public PopupDismissTimer(PopupWindow popup) {
        super(3000L, 1000L);
        this.popup = popup;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        popup.dismiss();
    }
}
