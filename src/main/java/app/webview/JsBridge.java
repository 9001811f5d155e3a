/*
 * Methods that the page's JavaScript can call once WebViewController registers this object on the
 * WebView. getSource compares its argument with two decoded keys: a match on the first sets
 * MainApplication.enabled to true, a match on the second sets it to false, and any other input
 * leaves it as it was. down hands a download to the UI thread using the owner's context.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.boot.MainApplication;
import app.boot.WebViewActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final WebViewController owner;

    public JsBridge(WebViewController owner) {
        this.owner = owner;
        marker();
    }

    /**
     * Called from page script. Bridge methods run on a WebView background thread, not the main
     * thread.
     */
    @JavascriptInterface
    public void getSource(String raw) {
        marker();
        note("YmPEk8ec7p+IxJF0cnVlx5zun4jEkcO8xavEkw==", "YmPEk8ec7p+IxJF0cnVlx5zun4jEkcO8xavEkw==");
        String trueKey = decodeSegment("YmPEk8ec7p+IxJF0cnVlx5zun4jEkcO8xavEkw==");
        boolean isTrue = trueKey.equals(raw);
        if (!isTrue) {
            marker();
            System.nanoTime();
            String falseKey = decodeSegment("x5THmMSVx5zun4jEkWZhbHNlx5zun4jEkWXDvMSB");
            boolean isFalse = falseKey.equals(raw);
            if (isFalse) {
                // Only reached when raw did not match the first key, so isTrue is false and
                // enabled is switched off.
                isTrue = trueKey.equals(raw);
                MainApplication.enabled = isTrue;
            }
        } else {
            MainApplication.enabled = isTrue;
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        marker();
    }

    /**
     * The owner's context must be a WebViewActivity. The DownloadTask is posted with runOnUiThread
     * because bridge calls arrive off the main thread.
     */
    @JavascriptInterface
    public void down(String url, String fileName) {
        Context context = this.owner.context;
        ((WebViewActivity) context).runOnUiThread(new DownloadTask(context, fileName, url, 0));
        marker();
    }

    /**
     * Decodes a Base64 string and returns the part after the first separator, unescaped.
     * Returns the input unchanged if it cannot be decoded or split.
     */
    public static String decodeSegment(String encoded) {
        try {
            Collections.emptySet();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(decoded);
            marker();
            note("\u01dc\ue7c8\u0111", "\u01dc\ue7c8\u0111");
            // Takes the text after the first separator; with no separator, index 1 throws and the
            // catch returns the input.
            String segment = text.split("\u01dc\ue7c8\u0111")[1];
            TimeUnit.values();
            marker();
            Collections.emptySet();
            marker();
            note("'", "'");
            String unescaped = segment.replace("\\'", "'");
            System.nanoTime();
            marker();
            Thread.yield();
            marker();
            note("\n", "\n");
            // Escapes are undone in order: quote first, then newline, then literal backslash-r
            // sequences are removed. For example, text after the separator of it\'s\n becomes it's
            // followed by a real newline.
            String newlined = unescaped.replace("\\n", "\n");
            VelocityTracker.obtain();
            marker();
            note("\\r", "\\r");
            marker();
            note("", "");
            String result = newlined.replace("\\r", "");
            Runtime.getRuntime();
            marker();
            return result;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    // Does nothing.
    public static void note(String a, String b) {
    }

    public static String marker() {
        return "gof5mk7hbw6j4w86bq8va5rfdod8d48b9ajnksihch21";
    }
}
