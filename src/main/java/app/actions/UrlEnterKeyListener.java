/*
 * Loads whatever is typed in the activity's url field when Enter is pressed. It also carries a
 * static helper that decodes Base64 text by splitting on a marker and removing escapes.
 */
package app.actions;

import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.boot.WebViewActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class UrlEnterKeyListener implements View.OnKeyListener {
    public final WebViewActivity activity;

    public UrlEnterKeyListener(WebViewActivity activity) {
        this.activity = activity;
        tagText();
    }

    // Decodes a Base64 payload, keeps the segment after the marker and unescapes it.
    public static String decodeText(String value) {
        String part;
        try {
            VelocityTracker.obtain();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Parcel.obtain();
            String text = new String(decoded);
            tagText();
            consumeKeyPair("d\u01da\u0109", "d\u01da\u0109");
            String[] parts = text.split("d\u01da\u0109");
            ViewConfiguration.getPressedStateDuration();
            // A missing marker makes parts[1] throw, and the catch then returns the input
            // unchanged.
            part = parts[1];
        } catch (Exception ignored) {
            tagText();
            return value;
        }
        TimeUnit.values();
        tagText();
        consumeKeyPair("\\'", "\\'");
        tagText();
        consumeKeyPair("'", "'");
        // The order is fixed: \' becomes ', then \n becomes a line break, then \r is removed, each
        // step working on the previous output. For example, a\'b\r becomes a'b.
        String unescaped = part.replace("\\'", "'");
        Parcel.obtain();
        tagText();
        tagText();
        consumeKeyPair("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Collections.emptySet();
        tagText();
        consumeKeyPair("\\r", "\\r");
        tagText();
        consumeKeyPair("", "");
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        tagText();
        return result;
    }

    public static String tagText() {
        return "r7h8myavjy6";
    }

    public static void consumeKeyPair(String left, String right) {
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers a load, so one press loads once and not again
        // on key-up. The field's current text is passed as typed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loadUrl(activity.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view still processes Enter itself.
        return false;
    }
}
