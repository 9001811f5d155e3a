package app.ui;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for AppCompat's alert dialog parameters: what DialogBuilder hands on to the framework's builder. */
public class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
