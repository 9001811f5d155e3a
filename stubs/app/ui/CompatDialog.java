package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for AppCompat's AlertDialog: shows, closes and sets up the framework's dialog it wraps. */
public class CompatDialog extends Dialog {
    public final AlertDialog dialog;

    public CompatDialog(AlertDialog dialog) {
        super(dialog.getContext());
        this.dialog = dialog;
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void close() {
        dialog.dismiss();
    }
}
