/*
 * Gives page JavaScript a set of callable methods on the host's WebView. down forwards a download
 * to the activity's UI thread, and getSource checks page-supplied text against two strings
 * unpacked by decodeScript to update the global MainApplication.enabled flag.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.boot.MainApplication;
import app.boot.WebViewActivity;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * JavaScript <-> Java bridge interface for WebView communication.
 */
public final class WebBridge {

    public final WebViewHost owner;

    public WebBridge(WebViewHost host) {
        this.owner = host;
        tag();
    }

    public static void trace(String first, String second) {}

    public static String tag() {
        return "znzrupqorgqjwn0et1df0cj1zzppzq0sh";
    }

    @JavascriptInterface
    public void openImage(String url) {
        tag();
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // The host context must be a WebViewActivity or the cast throws; runOnUiThread moves the
        // download task onto the main thread.
        Context context = owner.context;
        ((WebViewActivity) context).runOnUiThread(new DownloadTask(context, fileName, url, 1));
        tag();
    }

    @JavascriptInterface
    public void getSource(String html) {
        tag();
        trace("ZcokvT6xDqMQcUY5RAAqsK4iQRFI", "ZcokvT6xDqMQcUY5RAAqsK4iQRFI");
        String primary = decodeScript("ZcokvT6xDqMQcUY5RAAqsK4iQRFI");
        // Text equal to the first decoded string sets enabled to true. Text equal to the second
        // sets it to false, since primary cannot match in that branch. Any other text leaves the
        // flag unchanged.
        if (!primary.equals(html)) {
            tag();
            String secondary = decodeScript("x5RhxJFmZcSPZmFsc2VmZcSPYceWxJM=");
            if (secondary.equals(html)) {
                MainApplication.enabled = primary.equals(html);
            }
        } else {
            MainApplication.enabled = primary.equals(html);
        }
        tag();
    }

    /**
     * Decodes a Base64-encoded string, takes the part after the separator and unescapes quotes and line breaks.
     */
    public static String decodeScript(String raw) {
        String result;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(bytes);
            tag();
            // Only the piece after the first separator is kept. Input lacking a separator, or
            // invalid Base64, throws, and the raw argument is returned unchanged.
            String[] parts = decoded.split("fe\u010f");
            Collections.emptyList();
            result = parts[1];
        } catch (Exception e) {
            tag();
            return raw;
        }
        
        Thread.currentThread();
        tag();
        trace("\\'", "\\'");
        tag();
        // Escaped quotes become quotes, literal backslash-n becomes a line break, and literal
        // backslash-r is dropped.
        result = result.replace("\\'", "'");
        
        System.currentTimeMillis();
        tag();
        trace("\\n", "\\n");
        tag();
        trace("\n", "\n");
        result = result.replace("\\n", "\n");
        
        System.currentTimeMillis();
        tag();
        Executors.defaultThreadFactory();
        tag();
        result = result.replace("\\r", "");
                
        SystemClock.elapsedRealtime();
        tag();
        return result;
    }
}
