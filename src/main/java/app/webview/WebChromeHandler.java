/*
 * Routes the WebView's browser-level callbacks to app UI, reading and writing state held on a
 * shared WebViewController: context, webView, progress bar, custom view and its callback.
 * Fullscreen video is a pair of calls: onShowCustomView attaches the page's view to the window
 * decor and stores the callback, and onHideCustomView detaches it, restores orientation and
 * fullscreen, and signals the callback. Script alerts and confirms appear as MessageDialogs whose
 * buttons settle the JsResult through JsResultListener codes. Permission requests are passed to
 * DispatchTask on the UI thread. The file chooser hands its callback to the activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.actions.MessageDialog;

import app.boot.WebViewActivity;
import app.boot.MainApplication;

import app.listener.DispatchTask;

import app.menu.MessageEvent;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.R;

public final class WebChromeHandler extends WebChromeClient {
    public static final int flag = 0;
    /**
     * Shared with other code; the handlers below read and replace its customView,
     * customViewCallback and videoLoadingView fields.
     */
    public final WebViewController controller;

    public WebChromeHandler(WebViewController webViewController) {
        this.controller = webViewController;
        new ArrayList();
        tick();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks
    public static String decodeText(String encodedContent) {
        String part;
        try {
            Collections.emptySet();
            String decoded = new String(Base64.decode(encodedContent, Base64.DEFAULT));
            tick();
            String[] parts = decoded.split("\u00fc\u01d6\u010d");
            TimeUnit.values();
            // Element 1 is the text between the first and second separator occurrences. Decoded
            // text with no separator has one piece, which throws and falls back to the input.
            part = parts[1];
        } catch (Exception e) {
            tick();
            // Undecodable or unsplittable input is returned unchanged.
            return encodedContent;
        }
        ViewConfiguration.getPressedStateDuration();
        tick();
        SystemClock.uptimeMillis();
        tick();
        String unescaped = part.replace("\\'", "'");
        Calendar.getInstance();
        tick();
        traceStep("\\n", "\\n");
        tick();
        traceStep("\n", "\n");
        String result = unescaped.replace("\\n", "\n");
        System.currentTimeMillis();
        tick();
        traceStep("\\r", "\\r");
        tick();
        String withoutReturns = result.replace("\\r", "");
        SystemClock.uptimeMillis();
        tick();
        return withoutReturns;
    }

    public static void traceStep(String left, String right) {
    }

    public static String tick() {
        return "cojpoq1m2qgrkj2x";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewController webViewController = this.controller;
        // The loading view is inflated once and cached on the controller, so later calls reuse the
        // same View.
        if (webViewController.videoLoadingView == null) {
            webViewController.videoLoadingView = LayoutInflater.from(webViewController.context).inflate(R.layout.video_loading_progress, null);
        }
        View loadingView = webViewController.videoLoadingView;
        tick();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The default WebChromeClient returns false here, so no new window is opened for the page.
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onHideCustomView() {
        // When fullscreen video is disabled, onShowCustomView never attaches a view, so there is
        // nothing to undo.
        if (!AppConfig.fullscreenVideoDisabled) {
            WebViewController webViewController = this.controller;
            // Without this early return, removeView and the stored callback would be used with no
            // view shown.
            if (webViewController.customView == null) {
                tick();
                return;
            }
            Context context = webViewController.context;
            tick();
            // The orientation goes to landscape only when AppConfig.orientation equals the decoded
            // constant, and to portrait otherwise.
            traceStep("x5TDvMSPw7zHlsSNZmFsc2XDvMeWxI3HlsecxI8=", "x5TDvMSPw7zHlsSNZmFsc2XDvMeWxI3HlsecxI8=");
            ((Activity) context).setRequestedOrientation(!AppConfig.orientation.equals(decodeText("x5TDvMSPw7zHlsSNZmFsc2XDvMeWxI3HlsecxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webViewController.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(webViewController.customView);
            // Clearing the field before notifying the callback lets a later onShowCustomView see
            // that no view is active.
            webViewController.customView = null;
            webViewController.customViewCallback.onCustomViewHidden();
            webViewController.webView.setVisibility(View.VISIBLE);
            // Fullscreen returns to the configured setting, undoing the setFullscreen(true) made
            // in onShowCustomView.
            if (context instanceof WebViewActivity) {
                ((WebViewActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        tick();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        WebViewController webViewController = this.controller;
        try {
            Context context = webViewController.context;
            try {
                MessageDialog dialog = new MessageDialog(context);
                dialog.message = context.getString(R.string.alert_title);
                dialog.messageHtml = message;
                String closeText = context.getString(R.string.dialog_button_primary);
                // Codes 1 and 0 tell JsResultListener which way to settle the same JsResult.
                JsResultListener closeListener = new JsResultListener(result, 1);
                dialog.rightButtonText = closeText;
                dialog.leftClickListener = closeListener;
                String confirmText = context.getString(R.string.dialog_button_secondary);
                JsResultListener confirmListener = new JsResultListener(result, 0);
                dialog.leftButtonText = confirmText;
                dialog.rightClickListener = confirmListener;
                // Returning true tells the WebView the app owns this alert, so the script stays
                // blocked until a listener settles the result.
                dialog.show();
            } catch (Exception e) {
                // the page's script goes on when the dialog cannot be shown
                result.cancel();
            }
        } catch (Exception e) {
        }
        // The outer catch swallows any other failure, and true is returned either way.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        WebViewController webViewController = this.controller;
        // Unlike onJsAlert there is no try/catch here, so a failure while building or showing the
        // dialog propagates to the WebView.
        MessageDialog dialog = new MessageDialog(webViewController.context);
        Context context = webViewController.context;
        dialog.message = context.getString(R.string.confirm_title);
        dialog.messageHtml = message;
        String cancelText = context.getString(R.string.dialog_button_primary);
        // Codes 3 and 2 distinguish the two confirm outcomes for JsResultListener.
        JsResultListener cancelListener = new JsResultListener(result, 3);
        dialog.rightButtonText = cancelText;
        dialog.leftClickListener = cancelListener;
        String confirmText = context.getString(R.string.dialog_button_secondary);
        JsResultListener confirmListener = new JsResultListener(result, 2);
        dialog.leftButtonText = confirmText;
        dialog.rightClickListener = confirmListener;
        dialog.show();
        return true;
    }

    /**
     * The request is wrapped with code 10 in a DispatchTask and run on the UI thread; granting or
     * denying it is left to that task.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.controller.context).runOnUiThread(new DispatchTask(this, 10, request));
        tick();
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        WebViewController webViewController = this.controller;
        int current = webViewController.progress;
        // Once the controller's stored progress is already 95 or more, any report of 40 or more
        // animates the bar on to 100.
        if (current >= 95 && progress >= 40) {
            webViewController.animateProgress(current, 100, 100);
        }
        // At 40 the progress bar is hidden and at 60 the page is revealed. A report of 50
        // therefore hides the bar but leaves the WebView's visibility as it was.
        if (progress >= 40 && webViewController.progressBar.getVisibility() == View.VISIBLE) {
            webViewController.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && webViewController.webView.getVisibility() != View.VISIBLE) {
            webViewController.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        tick();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        tick();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewController webViewController = this.controller;
        WebViewActivity webViewActivity = webViewController.activity;
        // The page title goes to the activity only when the controller has one.
        if (webViewActivity != null) {
            webViewActivity.navigateToInput(title);
        }
        tick();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        tick();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The event, the two MainApplication flags and fullscreen are set before the disabled
        // check, so they change even when the video view is refused.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        WebViewController webViewController = this.controller;
        Context context = webViewController.context;
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).setFullscreen(true);
        }
        // Calling onCustomViewHidden at once tells the WebView the fullscreen view was declined,
        // and the WebView stays visible.
        if (AppConfig.fullscreenVideoDisabled) {
            callback.onCustomViewHidden();
        } else {
            webViewController.webView.setVisibility(View.GONE);
            // If a custom view is already showing, the new one is declined and the existing one is
            // kept.
            if (webViewController.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tick();
                return;
            }
            // A View can have only one parent, so it is detached first; otherwise addView would
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is attached to the decor view at full size, covering the activity's layout.
            webViewController.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(webViewController.customView, params);
            // The stored callback is what onHideCustomView later signals.
            webViewController.customViewCallback = callback;
        }
        // The menu popup is shown under the anchor view, and a PopupDismissTimer is started on it.
        if (AppConfig.showPopupOnFullscreen) {
            WebViewActivity webViewActivity = (WebViewActivity) context;
            PopupWindow popup = webViewActivity.menuPopup;
            popup.showAsDropDown(webViewActivity.findViewById(R.id.popup_anchor));
            new PopupDismissTimer(popup).start();
        }
        super.onShowCustomView(view, callback);
        tick();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams params) {
        // The callback is kept on the activity, which must later deliver the chosen URIs or null
        // through it.
        Context context = this.controller.context;
        ((WebViewActivity) context).uploadCallbackSystem = valueCallback;
        ((WebViewActivity) context).showOptionsDialog();
        // Returning true claims the chooser request, so the WebView waits for that callback rather
        // than showing its own picker.
        return true;
    }
}
