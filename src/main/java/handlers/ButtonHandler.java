/*
 * A button tap and a cancel, such as the back key, both just dismiss the dialog, whatever task and
 * kind this handler was made with.
 */
package handlers;

import android.content.DialogInterface;

import app.listener.DispatchTask;

/** The "saved" dialog's button (1) and cancel (0): both close it. */
public final class ButtonHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final DispatchTask task;
    public final int kind;

    public ButtonHandler(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
