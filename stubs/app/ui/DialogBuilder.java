package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for AppCompat's AlertDialog.Builder: hands on to android.app.AlertDialog.Builder. */
public class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public DialogBuilder setCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
        return this;
    }

    /**
     * Hands on only these params, unlike AppCompat's builder, which also applies other buttons and
     * listeners.
     */
    public CompatDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setOnCancelListener(params.cancelListener);
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.items != null) {
            builder.setItems(params.items, params.itemsListener);
        }
        return new CompatDialog(builder.create());
    }
}
