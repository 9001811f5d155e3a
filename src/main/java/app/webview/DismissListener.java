/*
 * onClick dismisses the dialog whichever button was pressed. The no-argument constructor stands
 * for kind 0 with no client.
 */
package app.webview;

import android.content.DialogInterface;

/** Closes the dialog whose button it is. */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object client;

    public DismissListener() {
        this(0, null);
    }

    public DismissListener(int kind, Object client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
