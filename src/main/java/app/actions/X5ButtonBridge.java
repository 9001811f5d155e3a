/*
 * Exposes four methods that page JavaScript can call, each of which changes the X5 WebView's video
 * playback behaviour through the engine's misc-method channel. Every handler first checks that
 * mainActivity.webView has an X5 extension and does nothing if it has none. It then shows a long
 * toast, fills a Bundle with two booleans and one int, and passes the Bundle to invokeMiscMethod.
 * Each key and method name is stored encoded and passes through decodeText and then
 * EncodedStrings.decodeUrl before use. The handlers differ only in the values they put in:
 * true/false/2, false/true/2, false/false/1 and false/false/2.
 */
package app.actions;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import app.boot.EncodedStrings;
import app.boot.JsBridgeActivity;

import java.util.Calendar;
import java.util.Collections;

public final class X5ButtonBridge {
    /**
     * Activity whose webView is used by every handler; it is supplied once at construction and
     * never replaced.
     */
    public final JsBridgeActivity mainActivity;

    public static String blank() {
        return "";
    }

    public static void ignoreArgs(String part1, String part2) {
    }

    public X5ButtonBridge(JsBridgeActivity main) {
        mainActivity = main;
        blank();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails
    public static String decodeText(String b64) {
        String body;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decodedB64 = Base64.decode(b64, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(decodedB64);
            blank();
            ignoreArgs("", "");
            String[] parts = decoded.split("");
            Collections.emptyList();
            // A decoded string without a second part makes this index throw, and the catch then
            // returns the original input.
            body = parts[1];
        } catch (Exception e) {
            blank();
            return b64;
        }

        blank();
        ignoreArgs("\\'", "\\'");
        blank();
        ignoreArgs("'", "'");

        body = body.replace("\\'", "'");
        VelocityTracker.obtain();
        blank();
        System.currentTimeMillis();

        blank();
        Collections.emptyList();
        body = body.replace("", "\n");

        Looper.getMainLooper();
        blank();
        ignoreArgs("", "");

        blank();
        body = body.replace("", "");

        VelocityTracker.obtain();
        blank();

        return body;
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        // A null extension means the X5 engine is not available, so the whole handler is skipped,
        // with no toast and no call.
        if (mainActivity.webView.getX5WebViewExtension() != null) {
            blank();
            Collections.emptyList();
            Toast.makeText(mainActivity, EncodedStrings.decodeUrl(decodeText("")), Toast.LENGTH_LONG).show();

            Bundle data = new Bundle();
            blank();
            SystemClock.uptimeMillis();

            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), true);
            blank();
            ignoreArgs("", "");

            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();
            Parcel.obtain();

            data.putInt(EncodedStrings.decodeUrl(decodeText("")), 2);
            IX5WebViewExtension x5 = mainActivity.webView.getX5WebViewExtension();
            blank();
            Calendar.getInstance();
            // The Bundle reaches the engine only here, so every key has to be in place before this
            // call.
            x5.invokeMiscMethod(EncodedStrings.decodeUrl(decodeText("")), data);
        }
        blank();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (mainActivity.webView.getX5WebViewExtension() != null) {
            blank();
            ignoreArgs("", "");
            Toast.makeText(mainActivity, EncodedStrings.decodeUrl(decodeText("")), Toast.LENGTH_LONG).show();

            Bundle data = new Bundle();
            blank();
            ignoreArgs("", "");
            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);

            blank();
            Calendar.getInstance();

            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), true);
            blank();
            ignoreArgs("", "");

            data.putInt(EncodedStrings.decodeUrl(decodeText("")), 2);
            IX5WebViewExtension x5 = mainActivity.webView.getX5WebViewExtension();
            blank();
            x5.invokeMiscMethod(EncodedStrings.decodeUrl(decodeText("")), data);
        }
        blank();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (mainActivity.webView.getX5WebViewExtension() != null) {
            blank();
            ignoreArgs("", "");

            Toast.makeText(mainActivity, EncodedStrings.decodeUrl(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            blank();
            Parcel.obtain();
            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();

            System.currentTimeMillis();
            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();
            ignoreArgs("", "");
            data.putInt(EncodedStrings.decodeUrl(decodeText("")), 1);
            IX5WebViewExtension x5 = mainActivity.webView.getX5WebViewExtension();
            blank();
            ignoreArgs("", "");
            x5.invokeMiscMethod(EncodedStrings.decodeUrl(decodeText("")), data);
        }
        blank();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (mainActivity.webView.getX5WebViewExtension() != null) {
            blank();
            ignoreArgs("", "");
            Toast.makeText(mainActivity, EncodedStrings.decodeUrl(decodeText("")), Toast.LENGTH_LONG).show();

            Bundle data = new Bundle();
            blank();
            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();
            ignoreArgs("", "");
            data.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();
            Collections.emptySet();
            data.putInt(EncodedStrings.decodeUrl(decodeText("")), 2);
            // The extension is looked up again rather than reused from the null check; the Bundle
            // built above is passed to it unchanged.
            IX5WebViewExtension x5 = mainActivity.webView.getX5WebViewExtension();
            blank();
            ignoreArgs("", "");
            x5.invokeMiscMethod(EncodedStrings.decodeUrl(decodeText("")), data);
        }
        blank();
    }

}
