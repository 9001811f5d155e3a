/*
 * Saves the payload of a data URL from the web view as a file on device storage, off the caller's
 * thread via Runnable. The constructor only stores the context, requested name, data URL and mode,
 * and run() does all the work. It checks permissions, derives a name from the MIME type when none
 * was given, and strips the URL header. It then writes through AppConfig.saveData, may rename the
 * file to a detected extension, reports the result in a toast and hands the file to MediaScanner.
 * The context must be a WebViewActivity, because run() casts it to that class.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.boot.WebViewActivity;
import app.boot.EncodedStrings;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.R;

import app.ui.ToastHelper;

import app.files.FileExtensionResolver;

import app.media.MediaScanner;

import app.permission.PermissionHelper;

import app.config.AppConfig;

public final class DownloadTask implements Runnable {
    /**
     * An empty name makes run() build a random name from the data URL's MIME type; a null name
     * throws inside run's try block and ends in the error toast.
     */
    public final String fileName;
    public final Context context;
    /**
     * Expected in the form "data:<mime>;<params>,<payload>", because run() reads the MIME type
     * between ':' and ';' and keeps only what follows the first ','.
     */
    public final String dataUrl;
    /**
     * Mode 0 takes the first switch branch and every other value takes the default branch.
     */
    public final int mode;

    /**
     * Nothing is checked here, so bad arguments only surface as toasts when run() executes.
     */
    public DownloadTask(Context context, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        noop();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it
    public static String decodeText(String text) {
        // The decoded text is split on the separator and element 1 is kept, so the input needs at
        // least two pieces after splitting.
        String part;
        try {
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            Runtime.getRuntime();
            String rawText = new String(decoded);
            noop();
            traceStep("", "");
            String sep = "";
            String[] parts = rawText.split(sep);
            ViewConfiguration.getLongPressTimeout();
            part = parts[1];
        } catch (Exception e) {
            noop();
            // Any failure, such as input that is not Base64 or a split with fewer than two pieces,
            // returns the input unchanged rather than throwing.
            return text;
        }
        Parcel.obtain();
        noop();
        traceStep("\\'", "\\'");
        noop();
        Thread.yield();
        String result = part.replace("\\'", "'");
        Locale.getDefault();
        noop();
        traceStep("", "");
        noop();
        traceStep("\n", "\n");
        result = result.replace("", "\n");
        noop();
        Collections.emptySet();
        noop();
        traceStep("", "");
        result = result.replace("", "");
        Thread.yield();
        noop();
        return result;
    }

    public static void traceStep(String left, String right) {
    }

    public static String noop() {
        return "";
    }

    /**
     * Keeps the name to a single path component: "." and "..", and any name holding '/' or the
     * platform separator, are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    @Override
    public final void run() {
        noop();
        traceStep("", "");
        // Every message, path, alphabet and permission string is produced on each run by passing
        // encoded text through decodeText and then EncodedStrings.decodeUrl.
        String alphabet = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        SystemClock.elapsedRealtime();
        String namePrefix = EncodedStrings.decodeUrl(decodeText(""));
        int currentMode = this.mode;
        noop();
        traceStep("", "");
        String targetPathPrefix = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        traceStep("", "");
        String outOfMemoryMessage = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        traceStep("", "");
        String targetDirectory = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        traceStep(":", ":");
        noop();
        traceStep(";", ";");
        String data = this.dataUrl;
        noop();
        Thread.yield();
        noop();
        traceStep("", "");
        String invalidNameMessage = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        ViewConfiguration.getLongPressTimeout();
        String requestedPermission = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        Executors.defaultThreadFactory();
        String name = this.fileName;
        noop();
        Thread.yield();
        String errorMessage = EncodedStrings.decodeUrl(decodeText(""));
        Context ctx = this.context;
        noop();
        traceStep("", "");
        String checkedPermission = EncodedStrings.decodeUrl(decodeText(""));
        noop();
        traceStep(",", ",");
        noop();
        traceStep("", "");
        String unknownExtension = EncodedStrings.decodeUrl(decodeText(""));
        // both modes run the same save routine
        switch (currentMode) {
            case 0:
                try {
                    String targetName = name;
                    String payload = data;
                    // On API levels above LOLLIPOP, a missing checkedPermission triggers a request
                    // for both permission strings. The save does not wait for the user's answer;
                    // it goes on to the check below.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(ctx, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) ctx, new String[]{requestedPermission, checkedPermission});
                    }
                    // The actual gate is the activity's boolean. When it is false the method ends
                    // with no toast, and a context that is not a WebViewActivity throws
                    // ClassCastException, which is caught below.
                    if (((WebViewActivity) ctx).requestStoragePermission()) {
                        // Only an empty name gets a generated one; a caller-supplied name is used
                        // as given.
                        if (targetName.equals("")) {
                            // For "data:image/png;base64,AAA", indexOf(";") is 14, which gives
                            // "data:image/png", and skipping past the ':' at index 4 leaves
                            // "image/png". Without a ';', substring throws and the catch shows
                            // errorMessage.
                            String mimeType = payload.substring(0, payload.indexOf(";")).substring(payload.indexOf(":") + 1);
                            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extensionFromMimeType == null) {
                                ToastHelper.show(ctx, invalidNameMessage);
                                noop();
                                return;
                            }
                            // Random indices run from 0 to 35, so the alphabet string needs at
                            // least 36 characters or charAt throws into the outer catch.
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            String baseName = new StringBuilder(namePrefix).append(randomPart).toString();
                            // The name is the prefix, four random characters, a dot and the
                            // extension, for example prefix + "k3x9" + ".png".
                            targetName = new StringBuilder(baseName).append(".").append(extensionFromMimeType).toString();
                        }
                        // A name without a dot, or one that fails isPlainFileName, is refused with
                        // invalidNameMessage before anything is written.
                        if (targetName.contains(".") && isPlainFileName(targetName)) {
                            if (payload.contains(",")) {
                                try {
                                    // "data:image/png;base64,AAA" becomes "AAA". A payload with no
                                    // comma is passed on whole. OutOfMemoryError is an Error
                                    // rather than an Exception, so it needs its own catch to reach
                                    // a toast.
                                    payload = payload.substring(payload.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ToastHelper.show(ctx, outOfMemoryMessage);
                                    noop();
                                    return;
                                }
                            }
                            File destinationDir = new File(targetDirectory);
                            if (!destinationDir.exists()) {
                                destinationDir.mkdirs();
                            }
                            // Plain concatenation with no separator added, so the prefix alone
                            // decides where the file lands.
                            String targetPath = targetPathPrefix + targetName;
                            // The file is written before any renaming, because the extension
                            // detection below reads the saved file itself.
                            AppConfig.saveData(payload, targetPath);
                            // Only a path ending in unknownExtension is inspected. Note that
                            // String.replace swaps every occurrence of that text in the path, not
                            // just the trailing one.
                            if (targetPath.endsWith(unknownExtension)) {
                                new FileExtensionResolver(ctx);
                                String detectedExtension = new StringBuilder().append(".").append(FileExtensionResolver.detectExtension(new File(targetPath))).toString();
                                String renamedPath = targetPath.replace(unknownExtension, detectedExtension);
                                new File(targetPath).renameTo(new File(renamedPath));
                                targetPath = renamedPath;
                            }
                            // The toast and the media scan use the final path, which is the
                            // renamed path when a rename happened.
                            ToastHelper.show(ctx, String.format(ctx.getString(R.string.file_saved_format), targetPath));
                            MediaScanner.scanFile(ctx, new File(targetPath));
                        } else {
                            ToastHelper.show(ctx, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any other exception, including the casts and string slicing above, ends here
                    // as a single errorMessage toast.
                    ToastHelper.show(ctx, errorMessage);
                }
                noop();
                return;
            // This branch repeats case 0 step for step, so a change made to one branch must be
            // copied to the other.
            default:
                try {
                    String targetName = name;
                    String payload = data;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(ctx, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) ctx, new String[]{requestedPermission, checkedPermission});
                    }
                    if (((WebViewActivity) ctx).requestStoragePermission()) {
                        if (targetName.equals("")) {
                            String mimeType = payload.substring(0, payload.indexOf(";")).substring(payload.indexOf(":") + 1);
                            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extensionFromMimeType == null) {
                                ToastHelper.show(ctx, invalidNameMessage);
                                noop();
                                return;
                            }
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            String baseName = new StringBuilder(namePrefix).append(randomPart).toString();
                            targetName = new StringBuilder(baseName).append(".").append(extensionFromMimeType).toString();
                        }
                        if (targetName.contains(".") && isPlainFileName(targetName)) {
                            if (payload.contains(",")) {
                                try {
                                    payload = payload.substring(payload.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ToastHelper.show(ctx, outOfMemoryMessage);
                                    noop();
                                    return;
                                }
                            }
                            File destinationDir = new File(targetDirectory);
                            if (!destinationDir.exists()) {
                                destinationDir.mkdirs();
                            }
                            String targetPath = targetPathPrefix + targetName;
                            AppConfig.saveData(payload, targetPath);
                            if (targetPath.endsWith(unknownExtension)) {
                                new FileExtensionResolver(ctx);
                                String detectedExtension = new StringBuilder().append(".").append(FileExtensionResolver.detectExtension(new File(targetPath))).toString();
                                String renamedPath = targetPath.replace(unknownExtension, detectedExtension);
                                new File(targetPath).renameTo(new File(renamedPath));
                                targetPath = renamedPath;
                            }
                            ToastHelper.show(ctx, String.format(ctx.getString(R.string.file_saved_format), targetPath));
                            MediaScanner.scanFile(ctx, new File(targetPath));
                        } else {
                            ToastHelper.show(ctx, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    ToastHelper.show(ctx, errorMessage);
                }
                noop();
                return;
        }
    }
}
