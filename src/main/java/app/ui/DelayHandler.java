/*
 * Handles the activity's delayed messages on the main looper: what 0 hides the loading layout, and
 * any other what builds the page's web view. It reads WebPrefs.mode to choose between the X5
 * ContentWebView and Android's HitTestWebView. It wires each view to its own download, long-click
 * and page clients, stores it on the activity, adds it to web_container and makes it the
 * activeView.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.actions.BrowserWebClient;
import app.actions.DownloadStartListener;
import app.actions.PageWebClient;
import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;
import app.boot.web.HitTestWebView;
import app.config.AppConfig;
import app.menu.ImageLongClickListener;
import app.menu.LinkLongClickListener;
import app.prefs.WebPrefs;
import app.webview.WebViewController;
import app.webview.WebViewHost;

import ui.PageListener;

/** 1: creates the web view of the engine the prefs name and starts it; 0: hides the loading layout. */
public final class DelayHandler extends Handler {
    public final WebViewActivity activity;

    public DelayHandler(WebViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.loadingLayout.setVisibility(View.GONE);
            return;
        }
        // Runs before the views are built, because WebViewHost and WebViewController are handed
        // activity.progressBar at construction.
        activity.setupProgressBar();
        ViewGroup view;
        if (WebPrefs.mode == WebPrefs.X5) {
            ContentWebView x5View = new ContentWebView(activity);
            new WebViewHost(activity, x5View, activity.progressBar, activity);
            activity.x5WebView = x5View;
            activity.configureX5Extension();
            x5View.setDownloadListener(new PageListener(activity));
            x5View.setOnLongClickListener(new ImageLongClickListener(activity, x5View));
            x5View.setWebViewClient(new BrowserWebClient(0, activity));
            // BrowserWebClient takes the status bar's colour from the page's drawing cache
            x5View.setDrawingCacheEnabled(true);
            view = x5View;
        } else {
            HitTestWebView systemView = new HitTestWebView(activity);
            new WebViewController(activity, systemView, activity.progressBar, activity);
            activity.systemWebView = systemView;
            systemView.setDownloadListener(new DownloadStartListener(activity));
            systemView.setOnLongClickListener(new LinkLongClickListener(activity, systemView));
            systemView.setWebViewClient(new PageWebClient(0, activity));
            view = systemView;
        }
        ((ViewGroup) activity.findViewById(R.id.web_container)).addView(view);
        activity.activeView = view;
        // With the start page on, no URL is loaded here. Otherwise the first page loads as soon as
        // the view is attached.
        if (!AppConfig.startPageEnabled) {
            activity.loadUrlWithDeviceId();
        }
    }
}
