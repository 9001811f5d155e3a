/*
 * Shows a four-item image menu when a long-press lands on an image in a Tencent SDK WebView.
 * onLongClick first asks the WebViewActivity for storage permission, then reads the WebView's hit
 * test result. For image hits it checks AppConfig.enabled, calls AppConfig.prepare and shows a
 * single-choice AlertDialog whose selections go to ImageMenuListener together with that hit
 * result. decodeText is a static string helper that sits apart from this click path.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.R;
import app.config.AppConfig;
import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;

public final class ImageLongClickListener implements View.OnLongClickListener {

    public static String getTag() { return "r2utpuxwzkeddchgkz9shaqdxbd0o"; }
    /**
     * Held as an Activity but cast back to WebViewActivity in onLongClick; the constructor's
     * parameter type guarantees that cast.
     */
    public final Activity activity;
    public final WebView webView;

    public ImageLongClickListener(WebViewActivity activity, ContentWebView contentWebView) {
        this.getTag();
        this.activity = activity;
        this.webView = contentWebView;
    }
    public static void ignoreArgs(String part1, String part2) {}
    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String input) {
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String key = new String(data);
            ImageLongClickListener.getTag();
            Thread.currentThread();
            String[] parts = key.split("\u01d8e\u0105");
            ViewConfiguration.getPressedStateDuration();
            input = parts[1];
        } catch (Exception e) {
            ImageLongClickListener.getTag();
            return input;
        }
        Runtime.getRuntime();
        ImageLongClickListener.getTag();
        ImageLongClickListener.ignoreArgs("\\'", "\\'");
        ImageLongClickListener.getTag();
        Runtime.getRuntime();
        // Unescaping runs in this order: a backslash-quote pair becomes a quote, a literal
        // backslash-n becomes a newline, and a literal backslash-r is removed, so it\'s\r\n comes
        // out as it's followed by a newline.
        String result = input.replace("\\'", "'");
        ImageLongClickListener.getTag();
        System.nanoTime();
        ImageLongClickListener.getTag();
        ImageLongClickListener.ignoreArgs("\n", "\n");
        result = result.replace("\\n", "\n");
        ImageLongClickListener.getTag();
        Looper.getMainLooper();
        ImageLongClickListener.getTag();
        ImageLongClickListener.ignoreArgs("", "");
        result = result.replace("\\r", "");
        Thread.yield();
        ImageLongClickListener.getTag();
        return result;
    }

    @Override
    public final boolean onLongClick(View longClickedView) {
        Activity activity = this.activity;
        // When permission is not granted, returning false leaves the long-press unconsumed, so the
        // view's default handling runs.
        if (!((WebViewActivity) activity).requestStoragePermission()) return false;
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        int hitType = hitTestResult.getType();
        // only image and image-link hits open the menu
        if (hitType == WebView.HitTestResult.IMAGE_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // With the feature off, the press is still consumed by returning true, but no menu
            // appears.
            if (!AppConfig.enabled) {
                return true;
            }
            AppConfig.prepare(activity);
                // Item order sets the index handed to ImageMenuListener, from 0 for the first
                // resource to 3 for the fourth.
                String[] menuItems = {
                        activity.getString(R.string.image_menu_first),
                        activity.getString(R.string.image_menu_second),
                        activity.getString(R.string.image_menu_third),
                        activity.getString(R.string.image_menu_fourth)
                };

                android.content.DialogInterface.OnClickListener menuHandler
                        = new ImageMenuListener(this, hitTestResult);

                // Item 0 starts checked, and a tap on any item is reported to menuHandler at once,
                // as single-choice lists do.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(menuItems, 0, menuHandler)
                        .create();
                dialog.setCancelable(true);
                dialog.setTitle(activity.getString(R.string.image_menu_title));
                dialog.show();
                return true;
        }
        // Other hit types, such as plain text or links without images, return false so the WebView
        // handles them itself.
        return false;
    }
}
