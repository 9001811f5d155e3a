/*
 * Static helpers shared by the menu code. A static initializer fills two string tables, passing
 * each entry first through decodeText and then through EncodedStrings.decode. putParam records
 * key/value pairs in a shared map that it creates on first use. showToast shows a message either
 * through the activity's UI thread or directly. showBrowserBar wires the bottom toolbar of a
 * WebViewActivity and then clicks its left button at once. All state is static, so every caller
 * sees the same map and tables.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.actions.ToolbarClickListener;
import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.listener.ActionClickListener;
import app.listener.DispatchTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Declared abstract so it cannot be instantiated directly; all of its members are static.
 */
public abstract class AppUtils {
    public static int counter = 0;
    /**
     * Raw map that stays null until the first putParam call creates it; each key keeps the first
     * value stored for it, and a null value is allowed.
     */
    public static HashMap params;
    /**
     * Five entries set once in the static initializer; the values at indexes 3 and 4 are decoded
     * first but stored after indexes 0 to 2.
     */
    public static final String[] PRIMARY_ENTRIES;
    /**
     * Eighteen entries, set once in the static initializer in index order from 0 to 17.
     */
    public static final String[] SECONDARY_ENTRIES;

    static {
        emptyText();
        ignoreArgs("", "");
        String[] primary = new String[5];
        // Each entry goes through two steps: decodeText, which hands back its input unchanged when
        // Base64 decoding or splitting fails, and then EncodedStrings.decode on that result.
        String fourthEntry = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        String fifthEntry = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        primary[0] = EncodedStrings.decode(decodeText(""));
        emptyText();
        VelocityTracker.obtain();
        primary[1] = EncodedStrings.decode(decodeText(""));
        emptyText();
        System.currentTimeMillis();
        primary[2] = EncodedStrings.decode(decodeText(""));
        primary[3] = fourthEntry;
        primary[4] = fifthEntry;
        PRIMARY_ENTRIES = primary;
        emptyText();
        ignoreArgs("", "");
        String[] secondary = new String[18];
        secondary[0] = EncodedStrings.decode(decodeText(""));
        emptyText();
        Runtime.getRuntime();
        secondary[1] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        secondary[2] = EncodedStrings.decode(decodeText(""));
        emptyText();
        Thread.currentThread();
        secondary[3] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ViewConfiguration.getPressedStateDuration();
        secondary[4] = EncodedStrings.decode(decodeText(""));
        emptyText();
        SystemClock.uptimeMillis();
        secondary[5] = EncodedStrings.decode(decodeText(""));
        emptyText();
        System.nanoTime();
        secondary[6] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ViewConfiguration.getPressedStateDuration();
        secondary[7] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        secondary[8] = EncodedStrings.decode(decodeText(""));
        emptyText();
        System.nanoTime();
        secondary[9] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        secondary[10] = EncodedStrings.decode(decodeText(""));
        emptyText();
        Thread.yield();
        secondary[11] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ViewConfiguration.getLongPressTimeout();
        secondary[12] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        secondary[13] = EncodedStrings.decode(decodeText(""));
        emptyText();
        ignoreArgs("", "");
        secondary[14] = EncodedStrings.decode(decodeText(""));
        emptyText();
        System.currentTimeMillis();
        secondary[15] = EncodedStrings.decode(decodeText(""));
        emptyText();
        Executors.defaultThreadFactory();
        secondary[16] = EncodedStrings.decode(decodeText(""));
        emptyText();
        Collections.emptyList();
        secondary[17] = EncodedStrings.decode(decodeText(""));
        SECONDARY_ENTRIES = secondary;
        emptyText();
    }


    // Keeps the first value per key; for "x=value" input only the part after '=' is stored,
    // with quotes and ']' stripped.
    public static void putParam(String key, String text) {
        if (params == null) {
            params = new HashMap();
        }

        // A repeated key returns early, so a later value never replaces an earlier one:
        // putParam("a", "1") followed by putParam("a", "2") leaves "1".
        if (params.containsKey(key)) {
            emptyText();
            return;
        }

        // A null text is stored as a null value, which HashMap allows, and it still blocks later
        // calls for that key.
        if (text != null) {
            emptyText();
            ignoreArgs("=", "=");
            if (text.contains("=")) {
                // Only parts[1] is kept, so anything after a second '=' is dropped: "a=b=c" splits
                // into [a, b, c] and stores "b".
                String[] parts = text.split("=");
                // split drops trailing empty strings, so "x=" gives a single part and nothing is
                // stored; the key stays free for a later call.
                if (parts != null && parts.length >= 2) {
                    String value = parts[1];
                    emptyText();
                    ignoreArgs("\"", "\"");
                    emptyText();
                    Executors.defaultThreadFactory();
                    String unquoted = value.replace("\"", "");
                    emptyText();
                    VelocityTracker.obtain();
                    text = unquoted.replace("]", "");
                    params.put(key, text);
                }
            } else {
                params.put(key, text);
            }
        } else {
            params.put(key, text);
        }
        emptyText();
    }

    public static String emptyText() {
        return "";
    }

    public static void ignoreArgs(String part1, String part2) {}

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String text) {
        String part;
        try {
            // Invalid Base64 input throws IllegalArgumentException, which the catch turns into
            // returning the original text.
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            Thread.currentThread();
            String key = new String(data);
            emptyText();
            ignoreArgs("", "");
            String[] parts = key.split("");
            Collections.emptyList();
            // With fewer than two parts this throws ArrayIndexOutOfBoundsException, which falls
            // back to the same path.
            part = parts[1];
        } catch (Exception e) {
            emptyText();
            return text;
        }
        emptyText();
        Thread.currentThread();
        emptyText();
        ignoreArgs("'", "'");
        part = part.replace("\\'", "'");
        Calendar.getInstance();
        emptyText();
        Thread.yield();
        emptyText();
        VelocityTracker.obtain();
        part = part.replace("", "\n");
        Runtime.getRuntime();
        emptyText();
        emptyText();
        ignoreArgs("", "");
        part = part.replace("", "");
        System.currentTimeMillis();
        emptyText();
        return part;
    }

    /**
     * An Activity context hands the message, with code 13, to a DispatchTask run on that
     * activity's UI thread; any other context shows a long toast from the calling thread, which
     * then needs a Looper.
     */
    public static void showToast(Context context, String s) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new DispatchTask(context, s, 13));
        } else {
            android.widget.Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
        emptyText();
    }

    public static void showBrowserBar(Context context,  String url) {
        // The cast throws ClassCastException unless the context is a WebViewActivity.
        WebViewActivity activity = (WebViewActivity) context;
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.leftButton.setOnClickListener(new ActionClickListener(activity, url, 2));
        // The left listener is set before performClick, so the click runs the new
        // ActionClickListener with this url at once, on the calling thread.
        activity.leftButton.performClick();
        // The right and middle buttons get ToolbarClickListener with codes 1 and 2, set after the
        // click, so they react only to later taps.
        activity.rightButton.setOnClickListener(new ToolbarClickListener(activity, 1));
        activity.middleButton.setOnClickListener(new ToolbarClickListener(activity, 2));
        emptyText();
    }

}
