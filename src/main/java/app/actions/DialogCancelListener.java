/*
 * Closes a notice dialog and, when the notice was built not cancelable, also finishes the activity
 * that hosts it.
 */
package app.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/** The notice's close button: closes the notice, and the app too when the notice is not cancelable. */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public DialogCancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!cancelable) {
            Context context = ((Dialog) dialog).getContext();
            // The dialog's context may be a wrapper around the activity, so base contexts are
            // peeled off one by one until an Activity is found.
            while (!(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            ((Activity) context).finish();
        }
    }
}
