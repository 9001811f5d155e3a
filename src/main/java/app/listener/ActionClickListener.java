/*
 * A single click listener that runs one of several actions, chosen by the kind fixed at
 * construction: kind 0 finishes an action mode, kind 1 forwards a menu item to a toolbar's window
 * callback, kind 2 starts a new transfer request and toggles two buttons on the activity, and any
 * other kind copies an EditText's text to the clipboard and shows a toast. The target and extra
 * fields are cast in onClick according to kind, so the constructor and kind used must supply
 * matching object types.
 */
package app.listener;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.actions.TransferProgressHandler;
import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.menu2.NavigationMenuItem;
import app.mode.ActionModeHandle;
import app.transfer.TransferRequest;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which of the click actions in onClick this listener performs.
    public final int kind;
    /**
     * The main operand: an ActionModeHandle for kind 0, the NavigationMenuItem for kind 1, the
     * String given to TransferRequest for kind 2, and the Activity for the clipboard case.
     */
    public final Object target;
    /**
     * The second operand: the ToolbarWrapper for kind 1, the WebViewActivity whose buttons change
     * for kind 2, and the EditText that is copied in the default case; kind 0 does not read it.
     */
    public final Object extra;

    /**
     * The argument order is the reverse of the fields, so value becomes target and callback
     * becomes extra. For kind 2 the callback must be a WebViewActivity and value a String, or
     * onClick throws ClassCastException.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object value, int kind) {
        this.kind = kind;
        this.target = value;
        this.extra = callback;
        tag();
    }

    /**
     * Kind 3 has no case of its own in onClick, so this listener falls through to the default
     * clipboard copy.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.kind = 3;
        this.target = activity;
        this.extra = editText;
        tag();
    }

    public ActionClickListener(ToolbarWrapper menuPopup) {
        this.kind = 1;
        this.extra = menuPopup;
        // The menu item is built once, from the toolbar's context and title, and the same instance
        // is passed on every click.
        this.target = new NavigationMenuItem(menuPopup.toolbar.getContext(), menuPopup.title);
        tag();
    }

    public static String tag() {
        return "";
    }

    // Decodes an encoded Base64 string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String input) {
        try {
            String plain = new String(Base64.decode(input, Base64.DEFAULT));
            return plain.split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception e) {
            return input;
        }
    }

    public static void verify(String left, String right) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ActionModeHandle) this.target).finish();
                tag();
                return;
            case 1:
                ToolbarWrapper menuPopup = (ToolbarWrapper) this.extra;
                Window.Callback callback = menuPopup.windowCallback;
                // The selection is dropped when no window callback is set or the menu is not yet
                // prepared, so clicks before that point are ignored rather than failing.
                if (callback != null && menuPopup.menuPrepared) {
                    callback.onMenuItemSelected(0, (NavigationMenuItem) this.target);
                }
                tag();
                return;
            case 2:
                // A new request is built on every click, so each click starts its own transfer.
                TransferRequest taskBuilder = new TransferRequest((String) this.target);
                tag();
                taskBuilder.title = EncodedStrings.decodeUrl(decodeString(""));
                taskBuilder.enabled = true;
                taskBuilder.extras = null;
                taskBuilder.interval = 300;
                taskBuilder.config.timing.timeout = 400;
                // The progress handler gets this listener, which gives it access to kind, target
                // and extra.
                taskBuilder.listener = new TransferProgressHandler(this);
                // If the new request already reports itself as started, the click ends with an
                // IllegalStateException carrying a decoded message, and start is not called.
                if (taskBuilder.started) {
                    tag();
                    verify("", "");
                    String runArgs = EncodedStrings.decodeUrl(decodeString(""));
                    throw new IllegalStateException(runArgs);
                }
                taskBuilder.start();
                // After the start, the left button is disabled and the middle one enabled, so the
                // left button cannot trigger another start while it stays disabled.
                WebViewActivity activity = (WebViewActivity) this.extra;
                activity.leftButton.setEnabled(false);
                activity.middleButton.setEnabled(true);
                tag();
                return;
            default:
                Activity context = (Activity) this.target;
                tag();
                verify("", "");
                // The decoded name must resolve to the clipboard service, because the result is
                // cast to ClipboardManager.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(EncodedStrings.decodeUrl(decodeString("")));
                EditText sourceView = (EditText) this.extra;
                // The field's current text is used as both the clip label and the clip content.
                clipboard.setPrimaryClip(ClipData.newPlainText(sourceView.getText(), sourceView.getText()));
                tag();
                verify("", "");
                Toast.makeText(context, EncodedStrings.decodeUrl(decodeString("")), Toast.LENGTH_SHORT).show();
                tag();
        }
    }
}
