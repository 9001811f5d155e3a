/*
 * Routes the page's browser callbacks into the host app's UI. Script alerts, confirms and
 * geolocation prompts are shown as MessageDialog instances, and file picks are handed to
 * WebViewActivity. Fullscreen video is shown by adding the page's custom view to the activity's
 * decor view and removing it again later. Load progress drives the host's progress bar and WebView
 * visibility. All methods read and update the shared WebViewHost, so its customView and
 * x5CustomViewCallback fields must be set and cleared together by onShowCustomView and
 * onHideCustomView.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.R;
import app.actions.MessageDialog;
import app.boot.EncodedStrings;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.listener.DispatchTask;
import app.menu.MessageEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class ChromeClient extends WebChromeClient {
    /**
     * Shared state for every callback: context, WebView, progress views, fullscreen view and its
     * callback.
     */
    public final WebViewHost host;

    public ChromeClient(WebViewHost host) {
        this.host = host;
        new ArrayList<>();
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Asks the user before the page may use geolocation; GeoPermissionListener gets the callback
     * and origin so it can answer once the button is tapped.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewHost dialogHost = this.host;
        marker();
        Looper.getMainLooper();
        String messagePrefix = EncodedStrings.decodeUrl(decodeText(""));
        try {
            MessageDialog dialog = new MessageDialog(dialogHost.context);
            dialog.message = dialogHost.context.getString(R.string.alert_title);
            // The page's host name goes into the dialog text; new URL throws if getUrl returns
            // null or a malformed string, which lands in the catch below.
            StringBuilder builder = new StringBuilder(messagePrefix).append(new URL(dialogHost.webView.getUrl()).getHost());
            marker();
            Executors.defaultThreadFactory();
            dialog.messageHtml = builder.append(EncodedStrings.decodeUrl(decodeText(""))).toString();
            marker();
            Runtime.getRuntime();
            String yesText = EncodedStrings.decodeUrl(decodeText(""));
            GeoPermissionListener yesListener = new GeoPermissionListener(this, callback, origin);
            dialog.rightButtonText = yesText;
            dialog.leftClickListener = yesListener;
            marker();
            note("", "");
            String noText = EncodedStrings.decodeUrl(decodeText(""));
            DismissListener noListener = new DismissListener(0, this);
            dialog.leftButtonText = noText;
            dialog.rightClickListener = noListener;
            dialog.show();
        } catch (Exception e) {
            // the prompt is skipped if the page URL or the dialog fails
        }
        // The superclass default runs after the dialog in every case, including when the dialog
        // could not be built.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    /**
     * Shows a script alert in a MessageDialog; the two JsResultListener instances differ only in
     * the int they are built with, which selects how they settle the result.
     */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewHost dialogHost = this.host;
        try {
            Context context = dialogHost.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.alert_title);
            dialog.messageHtml = message;
            String closeText = context.getString(R.string.dialog_button_primary);
            JsResultListener closeListener = new JsResultListener(result, 1);
            dialog.rightButtonText = closeText;
            dialog.leftClickListener = closeListener;
            String confirmText = context.getString(R.string.dialog_button_secondary);
            JsResultListener confirmListener = new JsResultListener(result, 0);
            dialog.leftButtonText = confirmText;
            dialog.rightClickListener = confirmListener;
            dialog.show();
        } catch (Exception e) {
            // the page's script goes on when the dialog cannot be shown
            result.cancel();
        }
        // Returning true tells the WebView this client owns the dialog, so the page blocks until
        // result is confirmed or cancelled.
        return true;
    }

    /**
     * Same layout as onJsAlert, but built with codes 3 and 2 and with no try block, so a failure
     * here propagates to the WebView instead of cancelling the result.
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebViewHost dialogHost = this.host;
        MessageDialog dialog = new MessageDialog(dialogHost.context);
        Context context = dialogHost.context;
        dialog.message = context.getString(R.string.confirm_title);
        dialog.messageHtml = message;
        String cancelText = context.getString(R.string.dialog_button_primary);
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
     * The context must be a WebViewActivity or the cast throws. The callback is stored so the
     * activity can deliver the chosen files later, and returning true promises the WebView that it
     * will be called.
     */
    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
        Context context = this.host.context;
        ((WebViewActivity) context).uploadCallbackX5 = filePathCallback;
        ((WebViewActivity) context).showOptionsDialog();
        return true;
    }

    /**
     * Leaves fullscreen video. It does nothing when fullscreen video is disabled in AppConfig, and
     * it only returns early when no custom view is showing.
     */
    @Override
    public final void onHideCustomView() {
        if (!AppConfig.fullscreenVideoDisabled) {
            WebViewHost host = this.host;
            if (host.customView == null) {
                marker();
                return;
            }
            Context context = host.context;
            Activity activity = (Activity) context;
            String orientationKey = AppConfig.orientation;
            marker();
            note("", "");
            // Restores landscape only when the configured orientation equals the decoded key; any
            // other value gives portrait.
            activity.setRequestedOrientation(!orientationKey.equals(ChromeClient.decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(host.customView);
            host.customView = null;
            // Always non-null here, because onShowCustomView sets it in the same step that sets
            // customView.
            host.x5CustomViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            if (context instanceof WebViewActivity) {
                ((WebViewActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        marker();
    }

    /**
     * Enters fullscreen video. The activity is forced fullscreen even when fullscreen video is
     * disabled; in that case the page is told at once that its view was hidden.
     */
    @Override
    public final void onShowCustomView(View customView, IX5WebChromeClient.CustomViewCallback callback) {
        // Other listeners are told through EventBus, and the application flags are raised before
        // any view work.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        WebViewHost host = this.host;
        Context context = host.context;
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).setFullscreen(true);
        }
        if (!AppConfig.fullscreenVideoDisabled) {
            host.webView.setVisibility(View.GONE);
            // If a video view is already showing, the new one is refused at once and the popup
            // step below is skipped.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(customView, callback);
                marker();
                return;
            }
            // A View may have only one parent, and addView throws if the page's view is still
            // attached elsewhere.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            LinearLayout.LayoutParams decorLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = customView;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, decorLp);
            host.x5CustomViewCallback = callback;
        } else {
            callback.onCustomViewHidden();
        }
        // When configured, the menu popup is shown under the anchor view and PopupDismissTimer is
        // started with it.
        if (AppConfig.showPopupOnFullscreen) {
            WebViewActivity activity = (WebViewActivity) context;
            PopupWindow popup = activity.menuPopup;
            popup.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupDismissTimer(popup).start();
        }
        super.onShowCustomView(customView, callback);
        marker();
    }

    /**
     * Inflated on first use and then cached on the host, so every later call returns the same
     * view.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        WebViewHost host = this.host;
        if (host.videoLoadingView == null) {
            host.videoLoadingView = LayoutInflater.from(host.context).inflate(R.layout.video_loading_progress, null);
        }
        View loadingView = host.videoLoadingView;
        marker();
        return loadingView;
    }

    /**
     * Maps load progress onto the UI by fixed thresholds. For example, with loadState 97 and
     * newProgress 45, the host animates from 97 to 100 and the progress bar is hidden, but the
     * WebView only becomes visible once progress reaches 60.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewHost host = this.host;
        int loadState = host.loadState;
        if (loadState >= 95 && newProgress >= 40) {
            host.animateProgress(loadState, 100, 100);
        }
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    /**
     * Each new page title is passed to the activity's navigateToInput, but only when the host
     * holds an activity.
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewActivity activity = this.host.activity;
        if (activity != null) {
            activity.navigateToInput(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean isContainer) {
        super.onReceivedTouchIconUrl(view, url, isContainer);
        marker();
    }

    /**
     * The request is not answered here. It is handed to a DispatchTask with code 11 and run on the
     * UI thread of the host's activity.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.host.context).runOnUiThread(new DispatchTask(this, 11, request));
        marker();
    }

    /**
     * Not an override. It stores the callback in uploadCallback, apart from the uploadCallbackX5
     * used by onShowFileChooser, and then opens the same options dialog.
     */
    public final void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
        Context context = this.host.context;
        ((WebViewActivity) context).uploadCallback = uploadFile;
        ((WebViewActivity) context).showOptionsDialog();
        marker();
    }

    // Does nothing.
    public static void note(String a, String b) {
    }

    /**
     * Returns a fixed string, and every caller in this class ignores the result, so the calls have
     * no effect on behaviour.
     */
    public static String marker() {
        return "";
    }

    /**
     * Decodes a Base64 string and returns its second split part, unescaped.
     * Returns the input unchanged if it cannot be decoded or split.
     */
    public static String decodeText(String encoded) {
        // Any failure, such as invalid Base64 or fewer than two parts after the split, falls
        // through to the catch and returns the input unchanged.
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String text = new String(decoded);
            marker();
            String[] parts = text.split("");
            Collections.emptySet();
            String segment = parts[1];
            ViewConfiguration.getLongPressTimeout();
            marker();
            note("\\'", "\\'");
            marker();
            // Turns escaped quotes back into plain single quotes.
            String unescaped = segment.replace("\\'", "'");
            Runtime.getRuntime();
            marker();
            VelocityTracker.obtain();
            marker();
            System.currentTimeMillis();
            String newlined = unescaped.replace("", "\n");
            marker();
            marker();
            Looper.getMainLooper();
            String result = newlined.replace("", "");
            SystemClock.uptimeMillis();
            marker();
            return result;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }
}
