/*
 * Acts on one address according to the index of the chosen item, and always closes the dialog
 * afterwards.
 */
package app.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.boot.WebViewActivity;

/** Acts on a link: the notice's link button opens it; the image menu saves, copies, opens it or closes. */
public final class LinkMenuListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;
    public final String url;

    public LinkMenuListener(WebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public LinkMenuListener(LinkLongClickListener owner, WebView.HitTestResult result) {
        // Builds from a link's hit result, whose extra holds the address.
        this((WebViewActivity) owner.activity, result.getExtra());
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                AppUtils.showBrowserBar(activity, url);
                break;
            case 1:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The address is both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            case 3:
                break;
            default:
                // Index 2 and any other value, such as a dialog's own negative button codes, load
                // the address in the app; index 3 does nothing.
                activity.loadUrl(url);
        }
        dialog.dismiss();
    }
}
