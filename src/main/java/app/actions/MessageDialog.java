/*
 * Builds two kinds of dialog: a one-off themed AlertDialog through showAlert, and MessageDialog, a
 * fixed-width dialog with a plain message, an HTML message and two buttons. Callers set the public
 * text fields before show(), because onCreate reads them when it inflates the layout. Both
 * constructors size the window from a dimension resource and wrap the height, and any failure
 * during that setup is reported through showAlert. show() and dismiss() are guarded so that a
 * dialog on a closing activity neither appears nor throws.
 */
package app.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.R;
import app.webview.DismissListener;

public final class MessageDialog extends Dialog {
    /**
     * Kept for inflating the layout in onCreate and checked in show() for whether its activity is
     * finishing or destroyed.
     */
    public final Context context;
    public android.content.DialogInterface.OnClickListener leftClickListener;
    public android.content.DialogInterface.OnClickListener rightClickListener;
    public String leftButtonText;
    public String rightButtonText;
    public String messageHtml;

    /**
     * width and height start at 0 and 300 and are replaced in the constructor; if setup throws
     * before that, onCreate lays the content out with these defaults.
     */
    public int height;
    public int width;
    public CharSequence message;

    public static void showAlert(final Context context, String message) {
        if (context == null) {
            return;
        }

        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert_title))
                .setMessage(message)
                .setIcon(R.drawable.alert_icon)
                .setPositiveButton(context.getString(R.string.alert_button), new DismissListener())
                .create();
        // Without an activity there is no window token to attach to, so the dialog is raised as a
        // system alert window instead.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }


    /**
     * Builds a modal dialog that cannot be cancelled by Back or by touching outside, so only the
     * buttons close it.
     */
    public MessageDialog(Context context) {
        super(context, R.style.message_dialog_theme);
        width = 0;
        height = 300;
        message = null;
        messageHtml = null;
        rightButtonText = null;
        leftButtonText = null;

        leftClickListener = null;
        rightClickListener = null;

        this.context = context;
        try {
            context.getResources();
            Window dialogWindow = this.getWindow();

            // Fixed width from resources, content-wrapping height
            width = this.context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
            // WRAP_CONTENT lets the height follow the text, while the width stays at the resource
            // value.
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception e) {
            MessageDialog.showAlert(context, e.getLocalizedMessage());
        }
    }

    /**
     * Same setup as the one-argument constructor, except that this dialog can be cancelled by Back
     * or by an outside touch; the int argument is not used.
     */
    public MessageDialog(Context context, int i) {
        super(context, R.style.message_dialog_theme);
        width = 0;
        height = 300;
        message = null;
        messageHtml = null;
        rightButtonText = null;
        leftButtonText = null;

        leftClickListener = null;
        rightClickListener = null;

        this.context = context;
        try {
            context.getResources();
            Window dialogWindow = this.getWindow();

            width = this.context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        } catch (Exception e) {
            MessageDialog.showAlert(context, e.getLocalizedMessage());
        }
    }

    @Override
    public final void dismiss() {
        // Exceptions from dismissing, for example when the window has already gone away with its
        // activity, are swallowed so that closing never crashes the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {


        View view = View.inflate(context, R.layout.message_dialog, null);
        TextView leftButton = view.findViewById(R.id.left_button);
        TextView rightButton = view.findViewById(R.id.right_button);
        TextView msgTextView = view.findViewById(R.id.message_text);
        ((TextView) view.findViewById(R.id.html_text)).setText(Html.fromHtml(messageHtml));
        msgTextView.setText(message);
        // The listeners get the dialog plus index 0 for the left button and 1 for the right, which
        // tells them which button was pressed.
        leftButton.setOnClickListener(new DialogButtonListener(this, 0));
        rightButton.setOnClickListener(new DialogButtonListener(this, 1));
        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        addContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        Activity act = (Activity) context;
        // Showing a dialog for an activity that is finishing or destroyed raises a bad-token
        // error, so the call returns silently instead.
        if (act != null) {
            if (act.isFinishing()) {
                return;
            }
            if (act.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
