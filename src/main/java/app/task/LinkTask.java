/*
 * run acts only when kind is 3, passing the stored activity and address to
 * AppUtils.showBrowserBar. Any other kind returns without effect.
 */
package app.task;

import android.app.Activity;

import app.boot.WebViewActivity;
import app.menu.AppUtils;

/** 3: a link that handleLink took as a download shows the download bar. */
public final class LinkTask implements Runnable {
    public final WebViewActivity owner;
    public final Activity activity;
    public final String url;
    public final int kind;

    public LinkTask(WebViewActivity owner, Activity activity, String url, int kind) {
        this.owner = owner;
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            AppUtils.showBrowserBar(activity, url);
        }
    }
}
