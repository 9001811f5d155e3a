/*
 * Connects a Tencent X5 WebView's file-upload requests to FileChooserActivity and also provides a
 * Base64 payload decoder. When a page asks for files, the WebView's callback is stored on the
 * activity and the activity's chooser is opened, so the activity must later deliver the picked
 * files through that stored callback. The older single-Uri entry point and the newer Uri-array
 * entry point each use their own field, so whichever one fired is the one the activity should
 * answer.
 */
package app.actions;

import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.boot.FileChooserActivity;

import java.util.concurrent.TimeUnit;

public final class FileChooserClient extends WebChromeClient {
    public static String marker() {
        return "k6g62lynm0xqgth";
    }

    public final FileChooserActivity mainActivity;

    public FileChooserClient(FileChooserActivity main) {
        mainActivity = main;

        marker();
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mainActivity.filePathCallback = uploadMsg;
        FileChooserActivity.openFileChooser(mainActivity);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mainActivity.filePathCallbackLollipop = filePathCallback;
        FileChooserActivity.openFileChooser(mainActivity);
        return true;
    }

    public static void queuePayload(final String owner, final String https){}

    // Base64-decodes the payload, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails
    public static String decodePayload(String payload) {
        // Invalid Base64 throws IllegalArgumentException, and a decoded string without the
        // separator leaves parts with one element so parts[1] throws; both cases land in the
        // catch.
        String body;
        try {
            Runtime.getRuntime();
            byte[] decodedB64 = Base64.decode(payload, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(decodedB64);
            marker();
            // Only the text between the first and second separator is kept, so anything after a
            // second separator is dropped.
            String[] parts = decoded.split("\u00fcc\u010b");
            SystemClock.uptimeMillis();
            body = parts[1];
        } catch (Exception e) {
            marker();
            return payload;
        }

        Runtime.getRuntime();
        marker();
        SystemClock.uptimeMillis();
        marker();
        TimeUnit.values();
        // Each replace works on the literal two-character sequences, for example it\'s becomes
        // it's and a backslash-n pair becomes a real newline; backslash-r pairs are removed.
        body = body.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        Resources.getSystem();
        marker();
        System.nanoTime();
        body = body.replace("\\n", "\n");
        Runtime.getRuntime();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        System.currentTimeMillis();
        body = body.replace("\\r", "");
        Thread.yield();
        marker();
        return body;
    }

}
