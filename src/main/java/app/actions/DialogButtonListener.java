/*
 * Wires a MessageDialog's button to one of the dialog's two listeners and closes the dialog after
 * that listener, if any, has run.
 */
package app.actions;

import android.content.DialogInterface;
import android.view.View;

/** A MessageDialog button: 0 the left one, 1 the right one; each fires its listener and closes the dialog. */
public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int kind;

    public DialogButtonListener(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 picks rightClickListener and every other kind picks leftClickListener; kind is
        // passed on as which.
        DialogInterface.OnClickListener listener = kind == 0 ? dialog.rightClickListener : dialog.leftClickListener;
        if (listener != null) {
            listener.onClick(dialog, kind);
        }
        dialog.dismiss();
    }
}
