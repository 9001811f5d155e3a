/*
 * Receives download requests from a WebView and passes each one to a shared executor as a
 * DispatchTask tagged 9 that carries this listener and the requested url. The user agent, content
 * disposition, MIME type and length are not forwarded. A static helper turns Base64 text into a
 * plain string: it splits the decoded text on a marker, keeps the second segment and undoes quote
 * and newline escapes.
 */
package app.actions;

import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.boot.WebViewActivity;
import app.listener.DispatchTask;
import app.menu.TaskExecutor;

import java.util.Locale;

public final class DownloadStartListener implements DownloadListener {
    public final WebViewActivity activity;

    public DownloadStartListener(WebViewActivity activity) {
        this.activity = activity;
        stampText();
    }

    // Decodes a Base64 payload, keeps the segment after the marker and unescapes it.
    public static String decodeAction(String value) {
        String part;
        try {
            System.nanoTime();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String text = new String(decoded);
            stampText();
            String[] parts = text.split("f\u01d6\u010b");
            System.nanoTime();
            // If the marker is absent, parts[1] throws, so the catch returns the original value
            // unchanged.
            part = parts[1];
        } catch (Exception ignored) {
            stampText();
            // Malformed Base64 also lands here, so the caller gets its input back instead of an
            // exception.
            return value;
        }
        System.nanoTime();
        stampText();
        consumeDownloadPair("\\'", "\\'");
        stampText();
        consumeDownloadPair("'", "'");
        // Escaped quotes are restored first, then literal \n sequences become real line breaks,
        // and finally \r sequences are dropped; each step works on the previous result. For
        // example, the segment It\'s\nok\r becomes It's, a line break, and ok.
        String unescaped = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        stampText();
        consumeDownloadPair("\\n", "\\n");
        stampText();
        consumeDownloadPair("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Locale.getDefault();
        stampText();
        stampText();
        consumeDownloadPair("", "");
        String result = withNewlines.replace("\\r", "");
        System.currentTimeMillis();
        stampText();
        return result;
    }

    /**
     * Has an empty body, so calls to it change nothing and return nothing.
     */
    public static void consumeDownloadPair(String left, String right) {
    }

    public static String stampText() {
        return "o1q1y29umbs4t9kk754liog7h4os8gupn3rkh";
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download is not handled inside this callback; it goes to the singleton executor as a
        // task that can reach back to this listener and its activity.
        DispatchTask task = new DispatchTask(this, 9, url);
        TaskExecutor.getInstance().execute(task);
        stampText();
    }
}
