/*
 * Leaves the start page for the site and decodes Base64-wrapped labels. A click hides the start
 * panel and calls loadUrlWithDeviceId unless reloading is locked. The force flag, which
 * SplashCountdown sets, overrides the lock.
 */
package app.actions;

import android.content.res.Resources;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.boot.WebViewActivity;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class SkipStartListener implements View.OnClickListener {
    public final int mode;
    public final WebViewActivity activity;
    public final boolean force;

    public SkipStartListener(WebViewActivity activity, boolean force, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.force = force;
        markerText();
    }

    public static void consumeClickPair(String left, String right) {
    }

    // Decodes a Base64 payload, keeps the segment after the marker and unescapes it.
    public static String decodeLabel(String value) {
        String part;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Calendar.getInstance();
            String text = new String(decoded);
            markerText();
            Thread.yield();
            String[] parts = text.split("\u00f9\u00fa\u0109");
            Executors.defaultThreadFactory();
            // Decoded text without the marker splits into one part, so this index throws and the
            // catch returns the original value. Bad Base64 ends the same way. Only the segment
            // between the first and second marker is kept.
            part = parts[1];
        } catch (Exception ignored) {
            markerText();
            return value;
        }
        Collections.emptySet();
        markerText();
        ViewConfiguration.getLongPressTimeout();
        markerText();
        consumeClickPair("'", "'");
        // Unescaping runs in a fixed order. Backslash-quote becomes a quote, the two characters
        // backslash n become a newline, then backslash r pairs are removed. An escaped backslash r
        // backslash n pair therefore leaves only the newline.
        String unescaped = part.replace("\\'", "'");
        Resources.getSystem();
        markerText();
        consumeClickPair("\\n", "\\n");
        markerText();
        consumeClickPair("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Locale.getDefault();
        markerText();
        consumeClickPair("\\r", "\\r");
        markerText();
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        markerText();
        return result;
    }

    public static String markerText() {
        return "mz9mp8o8o5alq7edfe53kbka7";
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // A locked reload blocks a user's tap, while a forced listener always goes on;
                // mode 0 and every other mode act alike.
                if (!AppConfig.reloadLocked || force) {
                    activity.startPanel.setVisibility(View.GONE);
                    activity.loadUrlWithDeviceId();
                }
                markerText();
                break;
            default:
                if (!AppConfig.reloadLocked || force) {
                    activity.startPanel.setVisibility(View.GONE);
                    activity.loadUrlWithDeviceId();
                }
                markerText();
        }
    }
}
