/*
 * Holds the app's settings as mutable static fields read across the app, plus helpers for the
 * shared prefs, data-URL saving and the licence key. prepare must run before prefs is used,
 * because prefs stays null until then. The licence flow chains computeKey and verify: the key is
 * derived from the device and package, and the entered text must match it exactly.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import app.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The app's settings, each with its plain default. */
public final class AppConfig {
    // The site the app wraps; a comma-separated list picks one at random
    public static String homeUrl = "http://127.0.0.1:8080/";
    // Comma-separated keywords of the addresses that open in the app; empty: all
    public static String inAppDomains = "";
    public static boolean linksEnabled = true;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static String pageScript = "";
    public static boolean defaultScriptDisabled = false;
    public static boolean extraScriptEnabled = false;

    public static boolean showToolbar = true;
    public static boolean showNavigationBar = true;
    public static boolean fullscreen = false;
    // Empty: the system's choice; otherwise portrait or landscape
    public static String orientation = "";
    // "#RRGGBB"; empty: the page's own colour
    public static String statusBarColor = "";
    public static boolean allowScreenshots = true;
    public static boolean backNavigation = true;
    public static boolean exitDialog = false;

    public static boolean startPageEnabled = false;
    public static boolean splashEnabled = false;
    public static boolean showCountdown = true;
    public static boolean reloadLocked = false;

    public static boolean fullscreenVideoDisabled = false;
    public static boolean showPopupOnFullscreen = false;
    // The image long-press menu
    public static boolean enabled = true;

    public static boolean requestPermissions = false;
    /**
     * Four comma-separated flags by default.
     */
    public static String permissionSwitches = "true,true,true,true";

    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;

    public static boolean apiEnabled = false;
    public static String apiUrl = "";
    public static boolean guestMode = false;

    public static String umengKey = "";

    public static boolean expiryCheck = true;
    public static String expiryTitle = "Licence";
    public static String expiryMessage = "Enter the licence key";

    public static SharedPreferences prefs;

    public static void prepare(Activity activity) {
        // Opened once. Later calls, from any activity, reuse the first SharedPreferences, named
        // spn, in multi-process mode.
        if (prefs == null) {
            prefs = activity.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    // Writes the Base64 payload of a data URL to the path
    public static void saveData(String base64, String path) throws IOException {
        // An existing file at path is replaced, and the stream is closed even when write throws.
        // An IOException goes to the caller.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    // The licence key of this device and app
    public static String computeKey(Activity activity) {
        // The id is ANDROID_ID followed by the package name, so the key differs per device and per
        // app.
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)
                + activity.getPackageName();
        try {
            StringBuilder key = new StringBuilder();
            // getBytes uses the platform's default charset. Each digest byte becomes two lowercase
            // hex digits, so 32 bytes give 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id.getBytes())) {
                key.append(String.format("%02x", b));
            }
            // Only the first 16 hex characters, which are the first 8 bytes of the hash, form the
            // key.
            return key.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Asks for the licence key: only the right one lets the app go on, anything else closes it
    public static void verify(final Activity activity, String title, String message) {
        final EditText input = new EditText(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_button_secondary), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed but case counts, so the key must be typed
                        // in lowercase hex. A match just lets the dialog close; a mismatch shows a
                        // toast and finishes the activity.
                        if (!input.getText().toString().trim().equals(computeKey(activity))) {
                            Toast.makeText(activity, activity.getString(R.string.key_refused), Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
