/*
 * Clears the activity's pending upload callbacks when the upload options dialog is cancelled by
 * back or an outside touch, so the page's file input ends with nothing chosen.
 */
package app.actions;

import android.content.DialogInterface;

import app.boot.WebViewActivity;

/** The upload options dialog cancelled: the page gets no file. */
public final class OptionsDialogListener implements DialogInterface.OnCancelListener {
    public final WebViewActivity activity;

    public OptionsDialogListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.clearUploadCallbacks();
    }
}
