/*
 * Passes on only the URL. The user agent, content disposition, MIME type and length that the X5
 * view reports are dropped, and code 8 goes with the URL into a DispatchTask run by the shared
 * TaskExecutor.
 */
package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.boot.WebViewActivity;
import app.listener.DispatchTask;
import app.menu.TaskExecutor;

/** The X5 view's downloads go to WebViewActivity.handleLink off the UI thread. */
public final class PageListener implements DownloadListener {
    public final WebViewActivity owner;

    public PageListener(WebViewActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        TaskExecutor.getInstance().execute(new DispatchTask(this, 8, url));
    }
}
