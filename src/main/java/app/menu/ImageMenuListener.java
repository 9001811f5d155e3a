/*
 * Delegates every item to a LinkMenuListener built from the owner's activity and the hit result's
 * extra, so both menus act on the same address string.
 */
package app.menu;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.boot.WebViewActivity;

/** The image menu on X5's view: the same items as LinkMenuListener's. */
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final LinkMenuListener menu;

    public ImageMenuListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.menu = new LinkMenuListener((WebViewActivity) owner.activity, result.getExtra());
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        menu.onClick(dialog, which);
    }
}
