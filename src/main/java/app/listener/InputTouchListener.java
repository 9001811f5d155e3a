/*
 * onTouch always returns false, so the touch is never consumed and the view's own handling, such
 * as focus and the cursor, still runs.
 */
package app.listener;

import android.view.MotionEvent;
import android.view.View;

import app.boot.WebViewActivity;

/** Leaves a touch on the input to the view itself. */
public final class InputTouchListener implements View.OnTouchListener {
    public final int kind;
    public final WebViewActivity activity;

    public InputTouchListener(int kind, WebViewActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
