/*
 * The kind chosen at construction decides the outcome, not the button pressed: kinds 0 and 2
 * confirm, and every other kind cancels. A result that isn't Android's JsResult is taken to be
 * X5's, so one listener type serves dialogs from both engines.
 */
package app.webview;

import android.content.DialogInterface;

/** Settles a page's alert or confirm, X5's or Android's: 0 and 2 confirm, 1 and 3 cancel. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int kind;

    public JsResultListener(Object result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: kind 3 gives confirm false, so the page's confirm() receives a cancel.
        boolean confirm = kind == 0 || kind == 2;
        if (result instanceof android.webkit.JsResult) {
            android.webkit.JsResult systemResult = (android.webkit.JsResult) result;
            if (confirm) {
                systemResult.confirm();
            } else {
                systemResult.cancel();
            }
        } else {
            com.tencent.smtt.export.external.interfaces.JsResult x5Result =
                    (com.tencent.smtt.export.external.interfaces.JsResult) result;
            if (confirm) {
                x5Result.confirm();
            } else {
                x5Result.cancel();
            }
        }
    }
}
