/*
 * Shows the same four-item image menu as the image listener, but for the platform
 * android.webkit.WebView supplied as a HitTestWebView, with selections handed to LinkMenuListener.
 * onLongClick requests storage permission through the WebViewActivity and reads the hit test
 * result. It opens the menu only for IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE hits, and
 * AppConfig.enabled decides whether such a press opens the dialog or is only consumed. decodeBody
 * is a static helper beside that path.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.R;
import app.config.AppConfig;
import app.boot.WebViewActivity;
import app.boot.web.HitTestWebView;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class LinkLongClickListener implements View.OnLongClickListener {

    public static String getMarker() { return "r11s6w4cmqqvrbv51k7418n"; }
    public final Activity activity;
    public final android.webkit.WebView webView;

    public LinkLongClickListener(WebViewActivity activity, HitTestWebView webView) {
        this.getMarker();
        this.activity = activity;
        this.webView = webView;
    }

    public static void ignoreArgs(String part1, String part2) {}
    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeBody(String encodedValue) {
        try {
            SystemClock.uptimeMillis();
            byte[] decodedBytes = Base64.decode(encodedValue, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decodedString = new String(decodedBytes);
            LinkLongClickListener.getMarker();
            ViewConfiguration.getLongPressTimeout();
            // When the decoded text lacks the separator, splitParts has one element and reading
            // index 1 throws, so the catch returns the input unchanged.
            String[] splitParts = decodedString.split("\ue7c8d\u0107");
            System.currentTimeMillis();
            encodedValue = splitParts[1];
        } catch (Exception e) {
            LinkLongClickListener.getMarker();
            return encodedValue;
        }
        VelocityTracker.obtain();
        LinkLongClickListener.getMarker();
        System.nanoTime();
        LinkLongClickListener.getMarker();
        Parcel.obtain();
        // The three replacements run in order: backslash-quote becomes a quote, a literal
        // backslash-n becomes a newline, then a literal backslash-r is removed, so a\r\nb becomes
        // a, a newline, and b.
        String modified = encodedValue.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        LinkLongClickListener.getMarker();
        LinkLongClickListener.ignoreArgs("\\n", "\\n");
        LinkLongClickListener.getMarker();
        VelocityTracker.obtain();
        modified = modified.replace("\\n", "\n");
        Locale.getDefault();
        LinkLongClickListener.getMarker();
        LinkLongClickListener.ignoreArgs("\\r", "\\r");
        LinkLongClickListener.getMarker();
        Thread.currentThread();
        modified = modified.replace("\\r", "");
        Executors.defaultThreadFactory();
        LinkLongClickListener.getMarker();
        return modified;
    }

    @Override
    public final boolean onLongClick(View longClickedView) {
        Activity activity = this.activity;
        // A false result from requestStoragePermission leaves the press unconsumed and shows
        // nothing.
        if (!((WebViewActivity) activity).requestStoragePermission()) return false;
        // getHitTestResult reports the element under the last touch, and its type alone picks the
        // branch.
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        int hitType = hitTestResult.getType();
        // only image and image-link hits open the menu
        if (hitType == WebView.HitTestResult.IMAGE_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!AppConfig.enabled) {
                // With the feature off, the press is consumed without a dialog.
                return true;
            }
            // prepare runs before the dialog is built, on every qualifying press.
            AppConfig.prepare(activity);

            String[] menuItems = {
                    activity.getString(R.string.image_menu_first),
                    activity.getString(R.string.image_menu_second),
                    activity.getString(R.string.image_menu_third),
                    activity.getString(R.string.image_menu_fourth)
            };

            // LinkMenuListener receives this listener and the same hit result captured above.
            android.content.DialogInterface.OnClickListener menuHandler
                    = new LinkMenuListener(this, hitTestResult);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(menuItems, 0, menuHandler)
                    .create();
            // The dialog can be dismissed with the back key without choosing an item.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.image_menu_title));
            dialog.show();
            return true;
        }
        // Non-image hit types are not consumed, so the WebView's own long-press handling
        // continues.
        return false;
    }
}
