/*
 * Runs the app's main browser screen, which wraps one of two web views: the Tencent X5 view
 * (x5WebView) or the system view (systemWebView). Navigation, back presses, file-upload results
 * and teardown all go to whichever one activeView currently is. onCreate applies window settings
 * from AppConfig, may request runtime permissions, and wires the toolbar, popup menu, notice
 * dialog and API thread. It then runs a stored-date expiry check and finally shows either a start
 * panel or a splash countdown. Links go either to outside apps through intents, or through an HTTP
 * header check in handleLink before a LinkTask opens them. EventBus messages let other components
 * load a URL or restart the countdown, and permission dialogs and callbacks update
 * storagePermissionGranted.
 */
package app.boot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.actions.ActionDialogListener;
import app.actions.MessageDialog;
import app.actions.OptionsDialogListener;
import app.actions.SplashCountdown;
import app.actions.ToolbarClickListener;
import app.actions.SkipStartListener;
import app.actions.UrlEnterKeyListener;
import app.boot.web.ContentWebView;
import app.boot.web.HitTestWebView;
import app.config.AppConfig;
import app.display.CutoutHelper;
import app.listener.DispatchTask;
import app.listener.InputTouchListener;
import app.listener.TitleFocusListener;
import app.listener.UrlTextWatcher;
import app.media.MediaScanner;
import app.menu.ApiTask;
import app.menu.AppUtils;
import app.actions.DialogCancelListener;
import app.menu.LinkMenuListener;
import app.menu.MessageEvent;
import app.menu.ResultCache;
import app.permission.PermissionHelper;
import app.prompt.ReloadListener;
import app.task.LinkTask;
import app.ui.CompatDialog;
import app.ui.DelayHandler;
import app.ui.DialogBuilder;
import app.ui.DialogParams;
import app.util.PixelHelper;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WebViewActivity extends Activity {
    /**
     * Time in milliseconds of the last back press that showed the exit toast, used by
     * confirmExit's two-second double-press window. It is static, so it outlives a single
     * instance. Its starting value of 0 makes the first press always show the toast.
     */
    public static long startTime = 0;
    /**
     * Holds two entries that the static initializer builds once from decoded constants. It is
     * final, so the array reference never changes after class loading.
     */
    public static final String[] prefixes;
    /**
     * URL taken from the launching intent's data in onCreate. When it is non-null,
     * loadUrlWithDeviceId loads it instead of the start URL it builds.
     */
    public URL currentUrl;
    public TextView headerTitle;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public View bottomBar;
    /**
     * At most one storage-permission dialog is tracked here. requestStoragePermission closes and
     * replaces it before showing another, so two dialogs never stack.
     */
    public CompatDialog permissionDialog;
    /**
     * Set to this in onCreate. confirmExit and setFullscreen read it, so calling them before
     * onCreate runs would dereference null.
     */
    public WebViewActivity activity;
    /**
     * Single-Uri upload callback for the X5 path. Like the two below, it must receive exactly one
     * value and is then set to null.
     */
    public ValueCallback uploadCallback;
    /**
     * X5 upload callback that takes a Uri array. When both X5 callbacks are pending, the camera
     * result and request 10000 prefer this one.
     */
    public ValueCallback uploadCallbackX5;
    /**
     * Upload callback of the framework web view, taking a Uri array. Only the non-X5 branches read
     * it.
     */
    public android.webkit.ValueCallback uploadCallbackSystem;
    public TextView countdownText;
    public FrameLayout startPanel;
    public WebView webView;
    public FrameLayout overlayContainer;
    public LinearLayout loadingLayout;
    public ViewGroup startPage;
    public PopupWindow menuPopup;
    /**
     * Output location for a camera capture. onActivityResult hands it to the pending callback when
     * request code 11 returns RESULT_OK.
     */
    public Uri cameraUri;
    /**
     * Its runtime type decides which web view every call uses: a ContentWebView means x5WebView,
     * anything else means systemWebView. When it is null, loadUrl and onNewIntent do nothing.
     */
    public ViewGroup activeView;
    public ContentWebView x5WebView;
    public HitTestWebView systemWebView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton searchButton;
    public ImageView logoView;
    public EditText urlInput;
    /**
     * Shares the application's main-thread handler rather than creating a new one.
     */
    public final Handler uiHandler = MainApplication.mainHandler;
    public String targetUrl;
    public ProgressBar progressBar;
    /**
     * Result of the last storage-permission check. Both requestStoragePermission and
     * onRequestPermissionsResult (request code 1) overwrite it.
     */
    public boolean storagePermissionGranted;
    /**
     * Built with this activity in the constructor. onCreate sends it message 1 after 10 ms, and
     * onDestroy drops anything still queued.
     */
    public final DelayHandler delayHandler;

    static {
        // Fills prefixes with two decoded values when the class loads, before any instance exists.
        blank();
        trace("", "");
        String[] schemes = new String[2];
        schemes[0] = EncodedStrings.decodeUrl(decodeBase64Text(""));
        blank();
        Resources.getSystem();
        schemes[1] = EncodedStrings.decodeUrl(decodeBase64Text(""));
        prefixes = schemes;
        blank();
    }

    /**
     * Sets defaults before onCreate: an empty target URL, no progress bar until setupProgressBar
     * runs, and storage permission not yet granted.
     */
    public WebViewActivity() {
        blank();
        ViewConfiguration.getLongPressTimeout();
        targetUrl = "";
        progressBar = null;
        storagePermissionGranted = false;
        delayHandler = new DelayHandler(this);
        blank();
    }

    /**
     * Returns true as soon as str starts with one of four decoded prefixes, checked in order. It
     * returns false only when all four fail. The activity parameter is not read, and a null str
     * throws at the first startsWith.
     */
    public static boolean startsWithKnownScheme(WebViewActivity activity, String str) {
        blank();
        if (!str.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
            blank();
            Locale.getDefault();
            if (!str.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                blank();
                if (!str.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                    blank();
                    trace("", "");
                    if (!str.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Starts the activity described by an intent URI, or falls back to a plain intent for the URI
    public static void openIntentUri(WebViewActivity activity, String url) {
        // Parsing with URI_INTENT_SCHEME turns an intent: URI into a full Intent. Adding
        // CATEGORY_BROWSABLE and clearing the component and selector means it can only reach
        // activities that declare browsable filters, never a class named inside the URI.
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When no activity resolves the parsed intent, a plain intent is rebuilt from a
            // decoded action with the raw URI as data. The two branches differ only in whether url
            // contains a decoded marker.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                blank();
                trace("", "");
                if (url.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                    blank();
                    VelocityTracker.obtain();
                    String action = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    intent = new Intent(action);
                    intent.setData(Uri.parse(url));
                } else {
                    blank();
                    Collections.emptySet();
                    String action = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    Uri uri = Uri.parse(url);
                    intent = new Intent(action, uri);
                }
            }
            // Errors from parsing or starting (for example, no handler at all) are caught and
            // logged under the tag "==", so this method never throws to its caller.
            activity.startActivity(intent);
        } catch (Exception e) {
            blank();
            TimeUnit.values();
            Log.e("==", e.getMessage());
        }
        blank();
    }

    /**
     * The body is empty, so every call to trace has no effect whatever its arguments.
     */
    public static void trace(String first, String second) {
    }

    /**
     * Queries activities matching a decoded action and category, keeping only default-capable
     * ones. It launches the first whose label contains one of three decoded names; if none does,
     * it falls back to an implicit view intent in a chooser.
     */
    public static void launchBrowserFor(WebViewActivity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        blank();
        trace("", "");
        String mainAction = EncodedStrings.decodeUrl(decodeBase64Text(""));
        Intent browserQuery = new Intent(mainAction, null);
        blank();
        trace("", "");
        browserQuery.addCategory(EncodedStrings.decodeUrl(decodeBase64Text("")));
        List<ResolveInfo> browsersList = pm.queryIntentActivities(browserQuery, PackageManager.MATCH_DEFAULT_ONLY);
        blank();
        trace("", "");
        final String viewAction = EncodedStrings.decodeUrl(decodeBase64Text(""));
        if (browsersList != null && browsersList.size() > 0) {
            for (ResolveInfo browser : browsersList) {
                // Lowercasing with Locale.ROOT keeps the name match from depending on the device
                // language; under a Turkish locale, for example, "I" would otherwise lowercase to
                // a dotless i.
                String appName = pm.getApplicationLabel(browser.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                blank();
                Looper.getMainLooper();
                if (!appName.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                    blank();
                    System.nanoTime();
                    if (!appName.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                        blank();
                        trace("", "");
                        if (!appName.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                            // A label matching none of the three names skips this entry; the loop
                            // moves on to the next activity.
                            continue;
                        }
                    }
                }
                // Setting the package and class explicitly opens the matched app directly, with no
                // chooser. The return then stops any further matching or fallback.
                Intent browserIntent = new Intent();
                browserIntent.setAction(viewAction);
                browserIntent.setData(Uri.parse(url));
                ActivityInfo activityInfo = browser.activityInfo;
                browserIntent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(browserIntent);
                blank();
                return;
            }
        }

        // Fallback when the list is null, empty, or has no matching label. The chooser is titled
        // with R.string.is9q and started only if some activity can handle the URI; otherwise
        // nothing is launched.
        Intent viewIntent = new Intent();
        viewIntent.setAction(viewAction);
        viewIntent.setData(Uri.parse(url));
        if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(viewIntent, activity.getString(R.string.is9q)));
        }
        blank();
    }

    /**
     * Always returns an empty string and has no side effects.
     */
    public static String blank() {
        return "";
    }

    // Base64-decodes the input and keeps its second part; returns the input unchanged on failure
    public static String decodeBase64Text(String input) {
        // Any exception in the try block returns the original input untouched. This covers text
        // that is not valid Base64, or a split that yields fewer than two parts (index 1 out of
        // range).
        String decodedValue;
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decodedString = new String(data);
            blank();
            Collections.emptyList();
            String[] decodedParts = decodedString.split("");
            SystemClock.uptimeMillis();
            decodedValue = decodedParts[1];
        } catch (Exception e) {
            blank();
            return input;
        }
        System.nanoTime();
        blank();
        trace("\\'", "\\'");
        blank();
        trace("'", "'");
        // After the part is taken, three replace passes run in order; this first one turns each
        // escaped \' into a plain quote.
        decodedValue = decodedValue.replace("\\'", "'");
        Thread.currentThread();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        trace("\n", "\n");
        decodedValue = decodedValue.replace("", "\n");
        SystemClock.elapsedRealtime();
        blank();
        Executors.defaultThreadFactory();
        blank();
        trace("", "");
        decodedValue = decodedValue.replace("", "");
        Runtime.getRuntime();
        blank();
        return decodedValue;
    }

    /**
     * Alpha 255 makes a button look active and 120 dims it. Both buttons stay clickable; only
     * their look follows canGoBack and canGoForward of the active web view.
     */
    public final void updateNavButtons() {
        if (activeView instanceof ContentWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!x5WebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }

        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        }
        blank();
    }

    /**
     * Resets the flag, then handles three API bands. Android 11+ needs all-files access. Android 6
     * and below grant storage at install. Versions in between use a runtime check. When a dialog
     * is shown, the method returns false at once, and the dialog's listeners (codes 1 and 0 on
     * Android 11+, code 2 otherwise) continue the flow.
     */
    public final boolean requestStoragePermission() {
        storagePermissionGranted = false;
        int sdkInt = Build.VERSION.SDK_INT;
        CompatDialog alertDialog;
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                storagePermissionGranted = true;
            } else {
                // Closing and forgetting any earlier dialog first ensures only the newest one is
                // on screen and referenced.
                CompatDialog previousDialog = permissionDialog;
                if (previousDialog != null) {
                    previousDialog.close();
                    permissionDialog = null;
                }

                DialogBuilder builder = new DialogBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.mv1k);
                builder.params.message = builder.params.context.getText(R.string.j23j);

                // Only the Android 11+ dialog gets a positive button (listener code 1); cancelling
                // it goes to listener code 0.
                ActionDialogListener startListener = new ActionDialogListener(this, 1);
                builder.params.positiveText = builder.params.context.getText(R.string.dialog_button_secondary);
                builder.params.positiveListener = startListener;

                builder.setCancelListener(new ActionDialogListener(this, 0));

                alertDialog = builder.create();
                permissionDialog = alertDialog;
                alertDialog.show();
            }
        } else if (sdkInt <= Build.VERSION_CODES.M) {
            storagePermissionGranted = true;
        } else {
            blank();
            if (PermissionHelper.checkPermission(this,
                    EncodedStrings.decodeUrl(decodeBase64Text("")))
                    == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            } else {
                CompatDialog previousDialog = permissionDialog;
                if (previousDialog != null) {
                    previousDialog.close();
                    permissionDialog = null;
                }

                DialogBuilder builder = new DialogBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.mv1k);
                builder.params.message = builder.params.context.getText(R.string.j23j);

                // This dialog has no positive button, so its cancel listener (code 2) is the only
                // action wired to it.
                builder.setCancelListener(new ActionDialogListener(this, 2));

                alertDialog = builder.create();
                permissionDialog = alertDialog;
                alertDialog.show();
            }
        }

        return storagePermissionGranted;
    }

    /**
     * Does nothing when the X5 view is null or its extension is unavailable (getX5WebViewExtension
     * returns null). Otherwise it passes a bundle of two booleans and the int 2 to one decoded
     * misc method.
     */
    public final void configureX5Extension() {
        com.tencent.smtt.sdk.WebView x5View = this.x5WebView;
        if (x5View != null && x5View.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            blank();
            Collections.emptyList();
            bundle.putBoolean(EncodedStrings.decodeUrl(decodeBase64Text("")),
                    true);
            blank();
            trace("", "");
            bundle.putBoolean(EncodedStrings.decodeUrl(decodeBase64Text("")),
                    false);
            blank();
            trace("", "");
            bundle.putInt(EncodedStrings.decodeUrl(decodeBase64Text("")),
                    2);
            IX5WebViewExtension x5WebViewExtension = this.x5WebView.getX5WebViewExtension();
            blank();
            Parcel.obtain();
            x5WebViewExtension.invokeMiscMethod(EncodedStrings.decodeUrl(decodeBase64Text("")),
                    bundle);
        }
        blank();
    }

    // Show Dialog and confirm Exit
    public final void confirmExit() {
        // Without the exit dialog, exiting takes two back presses within 2000 ms. For example, a
        // press at t=10,000 with startTime 0 gives a gap of 10,000, so the toast shows and
        // startTime becomes 10,000. A press at 11,500 gives a gap of 1,500, so the activity
        // finishes. A press at 12,500 instead would show the toast again.
        if (!AppConfig.exitDialog) {

            if (System.currentTimeMillis() - startTime > 2000L) { // Check Click back time < 2s
                Toast.makeText(getApplicationContext(), getString(R.string.vvg9), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else {
                finish();
                // finish alone would leave the process alive; System.exit(0) ends it right after
                // the activity is closed.
                System.exit(0);
            }
            blank();
            return;
        }

        // The dialog path uses the activity field, which onCreate sets. ActionDialogListener codes
        // 5 and 4 carry out the two button actions.
        MessageDialog dialog = new MessageDialog(this);

        dialog.message = activity.getString(R.string.mv1k);
        dialog.messageHtml = getString(R.string.df26);

        String positiveText = activity.getString(R.string.dialog_button_primary);

        ActionDialogListener positiveListener = new ActionDialogListener(this, 5);
        dialog.rightButtonText = positiveText;
        dialog.leftClickListener = positiveListener;

        String neutralText = getString(R.string.ubwq);

        ActionDialogListener neutralListener = new ActionDialogListener(this, 4);
        dialog.leftButtonText = neutralText;
        dialog.rightClickListener = neutralListener;

        dialog.show();
        blank();
    }

    // Each of the four comma-separated switches enables one group of runtime permissions
    public final void requestRuntimePermissions() {
        // Umeng analytics starts only when a key is configured, using device type 1 and no push
        // secret.
        String authToken = AppConfig.umengKey;
        blank();
        trace("", "");

        if (!authToken.equals("")) {
            UMConfigure.init(this, 1, null);
        }

        // Requests runtime permissions only when enabled and SDK_INT is above Lollipop. The
        // permission string needs exactly four comma-separated entries; any other count requests
        // nothing.
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String permissionSwitches = AppConfig.permissionSwitches;
            blank();
            Runtime.getRuntime();
            String[] permissionDetails = permissionSwitches.split(",");
            List<String> permissionList = new ArrayList<String>();
            boolean needPermission;

            if (permissionDetails.length == 4) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so an entry
                // such as " true" with a leading space counts as false.
                boolean firstGroup = Boolean.parseBoolean(permissionDetails[0]);
                boolean secondGroup = Boolean.parseBoolean(permissionDetails[1]);
                boolean thirdGroup = Boolean.parseBoolean(permissionDetails[2]);
                boolean fourthGroup = Boolean.parseBoolean(permissionDetails[3]);

                if (firstGroup) {
                    blank();
                    String permission = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    final int firstResult = PermissionHelper.checkPermission(this, permission);
                    blank();
                    trace("", "");
                    String permission2 = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    // needPermission becomes true when any permission in an enabled group is not
                    // yet granted, and the later groups OR into it. For example,
                    // "true,false,true,false" adds group one's two permissions and group three's
                    // one permission. The list is requested only if at least one of those three is
                    // missing.
                    needPermission = firstResult != PackageManager.PERMISSION_GRANTED
                            || PermissionHelper.checkPermission(this, permission2) != PackageManager.PERMISSION_GRANTED;

                    permissionList.add(permission);
                    permissionList.add(permission2);
                } else {
                    needPermission = false;
                }

                if (secondGroup) {
                    blank();
                    Thread.currentThread();
                    String permission = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    needPermission = needPermission
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;

                    permissionList.add(permission);
                }

                if (thirdGroup) {
                    blank();
                    trace("", "");
                    final String permission = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    needPermission = needPermission
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;

                    permissionList.add(permission);
                }

                if (fourthGroup) {
                    blank();
                    trace("", "");
                    String permission = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    blank();
                    String permission2 = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    needPermission = needPermission
                            || PermissionHelper.checkPermission(this, permission2) != PackageManager.PERMISSION_GRANTED
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;

                    permissionList.add(permission2);
                    permissionList.add(permission);
                }
            } else {
                needPermission = false;
            }

            if (needPermission) {
                // The whole list of enabled permissions is requested, including ones already
                // granted.
                String[] permissionArray = permissionList.toArray(new String[0]);
                PermissionHelper.requestPermissions(this, permissionArray);
            }
        }
        blank();
    }

    /**
     * A maximum of 100 makes progress values percentages. If the custom drawable fails to load,
     * the default look stays and the failure is ignored.
     */
    public final void setupProgressBar() {
        progressBar = findViewById(R.id.p4cf);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.vt2f));
        } catch (Exception ignored) {
        }
        blank();
    }

    public final boolean handleLink(Activity activity, String url) {
        // With links turned off, the user gets a toast and the caller is told the link was not
        // handled.
        if (!AppConfig.linksEnabled) {
            AppUtils.showToast(activity, activity.getString(R.string.f4li));
            return false;
        }
        blank();
        // URLs with this decoded prefix never reach the network. The user sees a toast, and only
        // when a second, narrower prefix also matches is a message built from the URL posted to
        // activeView through DispatchTask code 7. Either way the method returns true.
        if (url.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
            AppUtils.showToast(this, activity.getString(R.string.nsv2));
            blank();
            trace("", "");
            if (url.startsWith(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                blank();
                trace("", "");
                String prefix = EncodedStrings.decodeUrl(decodeBase64Text(""));
                StringBuilder builder = new StringBuilder(prefix).append(url);
                blank();
                SystemClock.elapsedRealtime();
                builder.append(EncodedStrings.decodeUrl(decodeBase64Text("")))
                        .append(url);
                blank();
                trace("", "");
                String body = builder.append(EncodedStrings.decodeUrl(decodeBase64Text("")))
                        .toString();
                blank();
                trace("", "");
                String head = EncodedStrings.decodeUrl(decodeBase64Text(""));
                final String msgText = new StringBuilder(head).append(body).toString();
                activeView.post(new DispatchTask(this, 7, msgText));
            }
            return true;
        }
        try {
            // The GET request blocks the calling thread. getHeaderFields connects and reads the
            // response headers, and any I/O error ends in the catch below with false.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            blank();
            System.nanoTime();
            connection.setRequestMethod("GET");
            Map<String, List<String>> map = connection.getHeaderFields();
            blank();
            trace("", "");
            List<String> headerValue = map.get(EncodedStrings.decodeUrl(decodeBase64Text("")));
            // A response without the first decoded header counts as not handled.
            if (headerValue == null) {
                connection.disconnect();
                return false;
            }
            // toString of the value list gives a bracketed form such as "[a, b]", so the contains
            // check below scans every value of the header at once.
            String headerText = headerValue.toString();
            blank();
            Locale.getDefault();
            if (headerText.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                connection.disconnect();
                return false;
            }

            blank();
            trace("", "");
            List<String> secondHeaderValue = map.get(EncodedStrings.decodeUrl(decodeBase64Text("")));
            if (secondHeaderValue != null) {
                // When the second decoded header is present, its values are stored with
                // AppUtils.putParam under the URL as key, before the connection is closed.
                AppUtils.putParam(url, secondHeaderValue.toString());
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only a URL that passed both header checks gets here; LinkTask code 3 then opens it with
        // the given activity.
        LinkTask runnable = new LinkTask(this, activity, url, 3);
        // Run directly on the main thread, otherwise post to it
        if (MainApplication.mainThreadId == android.os.Process.myTid()) {
            runnable.run();
        } else {
            MainApplication.mainHandler.post(runnable);
        }
        return true;
    }

    // Builds the start URL with a hashed device identifier and loads it
    public final void loadUrlWithDeviceId() {
        // homeUrl may list several URLs separated by commas, and one is picked at random. For
        // example, "a,b,c" picks index nextInt(3), that is 0, 1 or 2.
        String homeUrl = this.targetUrl = AppConfig.homeUrl;
        blank();
        Collections.emptySet();
        if (homeUrl.contains(",")) {
            String[] urls = this.targetUrl.split(",");
            this.targetUrl = urls[new Random().nextInt(urls.length)];
        }
        StringBuilder builder = new StringBuilder().append(this.targetUrl);
        String current = this.targetUrl;
        blank();
        SystemClock.elapsedRealtime();
        String separator = "?";
        if (current.contains("?")) {
            blank();
            Collections.emptyList();
            separator = "&";
        }
        builder.append(separator);
        blank();
        Runtime.getRuntime();
        builder.append(EncodedStrings.decodeUrl(decodeBase64Text("")));
        ContentResolver contentResolver = getContentResolver();
        blank();
        Parcel.obtain();
        // The raw identifier joins a secure setting value, the package name and Build.SERIAL. Only
        // a shortened hash of it goes into the URL.
        String deviceId = Settings.Secure.getString(contentResolver,
                EncodedStrings.decodeUrl(decodeBase64Text("")))
                + getPackageName() + Build.SERIAL;
        try {
            blank();
            trace("", "");
            SystemClock.elapsedRealtime();
            MessageDigest md = MessageDigest.getInstance("");
            byte[] bytes = deviceId.getBytes();
            Executors.defaultThreadFactory();
            byte[] digest = md.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            // Each digest byte becomes two hex digits, with a zero added for values under 16; for
            // example 0x0a gives "a", padded to "0a". Masking with 0xff keeps negative bytes in
            // the 0-255 range.
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xff);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }

            // Keeps the first 10 hex characters, that is 5 digest bytes. If the algorithm lookup
            // throws NoSuchAlgorithmException, the catch leaves deviceId as the unhashed joined
            // string, and that is appended instead.
            deviceId = hexString.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // targetUrl ends up as the chosen URL, the separator, the decoded parameter name and the
        // device id.
        this.targetUrl = builder.append(deviceId).toString();

        this.loadingLayout.setVisibility(View.VISIBLE);

        // A URL from the launching intent takes priority over the built start URL, though
        // targetUrl is still updated. The start page is hidden afterwards in both cases.
        URL url = currentUrl;
        loadUrl(url == null ? this.targetUrl : url.toString());
        startPage.setVisibility(View.GONE);
        blank();
    }

    /**
     * Does nothing when no web view is active. Errors from loading are swallowed, and focus moves
     * to the view so key input goes to the page.
     */
    public final void loadUrl(String url) {
        try {
            if (activeView == null) {
                blank();
                return;
            }
            // The X5 container uses the Tencent web view, anything else the system web view
            if (activeView instanceof ContentWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            activeView.requestFocus();
        } catch (Exception ignored) {
        }
        blank();
    }

    /**
     * Acts only for request 10000 with a callback pending. The result stays null on cancel or with
     * no intent, and ClipData fills one Uri per item for multi-select. A single data string then
     * replaces that array. For example, three picked files and no data string give three Uris, but
     * with a data string present, just one.
     */
    public final void deliverFileChooserResult(int function, int resultCode, Intent intent) {
        if (activeView instanceof ContentWebView) {
            if (function != 10000 || uploadCallbackX5 == null) {
                blank();
                return;
            }
            Uri[] results = null;

            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The web view expects exactly one onReceiveValue per chooser. Clearing the field
            // afterwards keeps a later result from being delivered twice.
            uploadCallbackX5.onReceiveValue(results);
            uploadCallbackX5 = null;
        } else {
            if (function == 10000 && uploadCallbackSystem != null) {
                Uri[] results = null;

                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                uploadCallbackSystem.onReceiveValue(results);
                uploadCallbackSystem = null;
            }
        }
        blank();
    }

    /**
     * Puts str in the address field. The four decoded markers are tested in order, and the first
     * one str contains loads its matching decoded URL. If none matches, only the text changes.
     */
    public final void navigateToInput(String str) {
        urlInput.setText(str);
        blank();
        trace("", "");
        if (str.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
            blank();
            trace("", "");
            loadUrl(EncodedStrings.decodeUrl(decodeBase64Text("")));
        } else {
            blank();
            trace("", "");
            if (str.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                blank();
                trace("", "");
                loadUrl(EncodedStrings.decodeUrl(decodeBase64Text("")));
            } else {
                blank();
                Runtime.getRuntime();
                if (str.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                    blank();
                    trace("", "");
                    loadUrl(EncodedStrings.decodeUrl(decodeBase64Text("")));
                } else {
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    if (str.contains(EncodedStrings.decodeUrl(decodeBase64Text("")))) {
                        blank();
                        trace("", "");
                        loadUrl(EncodedStrings.decodeUrl(decodeBase64Text("")));
                    }
                }
            }
        }
        blank();
    }

    /**
     * EventBus delivers these on the main thread. Code 33221 needs a String in event.data, since
     * any other type throws ClassCastException on the cast. Code 332341 restarts the countdown
     * with 1500 ms total and 500 ms ticks in mode 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        int code = event.code;
        if (code == 33221) {
            loadUrl((String) event.data);
        }
        if (event.code == 332341) {
            new SplashCountdown(this, 1500L, 500L, 1).start();
        }

        blank();
    }

    public final void showOptionsDialog() {
        // AppConfig.prepare runs before the dialog is built. Item clicks go to
        // ActionDialogListener code 3 by index (0 to 2), and cancelling goes to
        // OptionsDialogListener.
        AppConfig.prepare(this);

        final String[] options = {getString(R.string.tpql), getString(R.string.asuh), getString(R.string.gmis)};

        DialogBuilder optionsBuilder = new DialogBuilder(this);
        ActionDialogListener optionsClickListener = new ActionDialogListener(this, 3);
        DialogParams params = optionsBuilder.params;
        params.items = options;
        params.itemsListener = optionsClickListener;
        params.cancelListener = new OptionsDialogListener(this);

        optionsBuilder.create().show();

        blank();
    }

    /**
     * Logs every result first. For camera request 11 with RESULT_OK, cameraUri goes to the X5
     * array callback, or else to the single one; the system path uses its array callback. A
     * cancelled result clears all pending callbacks. File-chooser request 10000 is handled
     * afterwards.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        blank();
        trace("", "");
        String prefix = EncodedStrings.decodeUrl(decodeBase64Text(""));
        StringBuilder builder = new StringBuilder(prefix).append(requestCode);
        blank();
        Collections.emptySet();
        builder.append(EncodedStrings.decodeUrl(decodeBase64Text("")))
                .append(resultCode);
        blank();
        Collections.emptySet();
        final String msg = builder.append(EncodedStrings.decodeUrl(decodeBase64Text("")))
                .append(data).toString();
        blank();
        SystemClock.uptimeMillis();
        Log.e("==", msg);

        if (resultCode == RESULT_OK) {
            if (activeView instanceof ContentWebView) {
                switch (requestCode) {
                    case 11:
                        if (uploadCallbackX5 != null) {
                            uploadCallbackX5.onReceiveValue(new Uri[]{cameraUri});
                            uploadCallbackX5 = null;
                        } else if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(cameraUri);
                            uploadCallback = null;
                        }
                        break;
                }
            } else {
                switch (requestCode) {
                    case 11:
                        if (uploadCallbackSystem != null) {
                            uploadCallbackSystem.onReceiveValue(new Uri[]{cameraUri});
                            uploadCallbackSystem = null;
                        }
                        break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // For example, cancelling request 10000 nulls every callback here, so the 10000 block
            // below finds none pending and returns early.
            clearUploadCallbacks();
        }

        if (requestCode == 10000) {
            if (activeView instanceof ContentWebView) {
                // In the X5 path, the array callback is handed to deliverFileChooserResult; the
                // single callback gets data.getData() directly, or null when cancelled or when
                // there is no intent.
                if (uploadCallback == null && uploadCallbackX5 == null) {
                    blank();
                    return;
                }

                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                if (uploadCallbackX5 == null) {
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                } else {
                    deliverFileChooserResult(requestCode, resultCode, data);
                }
            } else {
                if (uploadCallbackSystem == null) {
                    blank();
                    return;
                }
                if (data != null && resultCode == RESULT_OK) {
                    data.getData();
                }
                if (uploadCallbackSystem != null) {
                    deliverFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
        blank();
    }

    /**
     * Goes back one page when the active web view has history, otherwise asks to exit. A null
     * activeView fails the instanceof check and the null check, so it goes straight to
     * confirmExit.
     */
    @Override
    public final void onBackPressed() {
        if (activeView instanceof ContentWebView) {
            if (activeView != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                confirmExit();
            }
        } else {
            if (activeView != null && systemWebView.canGoBack()) {
                systemWebView.goBack();
            } else {
                confirmExit();
            }
        }
        blank();
    }

    /**
     * Only calls the superclass, so the activity neither reloads nor rearranges anything itself on
     * a configuration change.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        blank();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen and bar bounds. On Android
        // 9+, CutoutHelper also sets how the window uses a display cutout.
        if (AppConfig.fullscreen) {
            int sdkInt = Build.VERSION.SDK_INT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (sdkInt >= Build.VERSION_CODES.P)
                CutoutHelper.applyCutout(attributes);
            getWindow().setAttributes(attributes);
        }

        blank();
        ViewConfiguration.getLongPressTimeout();
        // statusBarColor must be a form Color.parseColor accepts, such as "#RRGGBB"; any other
        // non-empty text throws here, since nothing catches it.
        if (!"".equals(AppConfig.statusBarColor)) {
            int color = Color.parseColor(AppConfig.statusBarColor);
            PixelHelper.setStatusBarColor(this, color);
        }

        blank();
        trace("", "");
        // Any non-empty orientation setting locks the screen: portrait when it equals the decoded
        // value, landscape for every other value.
        if (!"".equals(AppConfig.orientation)) {
            blank();
            String curOrientation = decodeBase64Text("");
            setRequestedOrientation(curOrientation.equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // An intent flagged as brought-to-front ends this new instance at once, before any view or
        // EventBus setup. The existing one stays in use.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            blank();
            return;
        }

        // The start check reads ResultCache under a decoded key, falling back to a decoded
        // default. It passes when it equals a decoded expected value, and always passes when the
        // start page is disabled. Permissions are requested only on a pass.
        Hashtable cache = ResultCache.values;
        blank();
        trace("", "");
        String cacheKey = EncodedStrings.decodeUrl(decodeBase64Text(""));
        String startCheck;
        if (cache.containsKey(cacheKey)) {
            startCheck = (String) cache.get(cacheKey);
        } else {
            blank();
            trace("", "");
            startCheck = decodeBase64Text("");
        }

        blank();
        trace("", "");
        boolean startCheckPassed = startCheck.equals(decodeBase64Text(""));
        if (!AppConfig.startPageEnabled) {
            startCheckPassed = true;
        }
        if (startCheckPassed)
            requestRuntimePermissions();
        setContentView(R.layout.rhe7);
        View content = getLayoutInflater().inflate(R.layout.u6d4, null);
        // The popup menu wraps its content size, and its two items send ToolbarClickListener codes
        // 3 and 6.
        menuPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setOutsideTouchable(true);

        View firstMenuItem = content.findViewById(R.id.yrai);
        firstMenuItem.setOnClickListener(new ToolbarClickListener(this, 3));

        View secondMenuItem = content.findViewById(R.id.xb8s);
        secondMenuItem.setOnClickListener(new ToolbarClickListener(this, 6));

        EventBus bus = EventBus.getDefault();
        boolean registered;
        // EventBus.register throws if the same subscriber is registered twice, so registration
        // happens only after checking it is not already registered.
        synchronized (bus) {
            registered = bus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();

        if (intent != null) {
            try {
                // A missing data URI throws NullPointerException here and is silently ignored; a
                // malformed one prints a stack trace. In both cases currentUrl stays null, so the
                // start URL is used.
                String urlPath = intent.getData().toString();
                currentUrl = new URL(urlPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int bits = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                getWindow().setFlags(bits, bits);
            }
        } catch (Exception ignored) {
        }
        startPage = findViewById(R.id.dji9);
        loadingLayout = findViewById(R.id.dslq);
        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its
        // contents in the recent-apps view.
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        backButton = findViewById(R.id.sbqe);
        forwardButton = findViewById(R.id.hhzx);
        refreshButton = findViewById(R.id.a5ii);
        homeButton = findViewById(R.id.o2a1);
        urlInput = findViewById(R.id.oshd);
        searchButton = findViewById(R.id.lj6g);
        logoView = findViewById(R.id.w0gv);

        // Toolbar and navigation bar are shown or removed from layout per config. setFullscreen
        // later toggles only the ones shown here.
        findViewById(R.id.bcxb).setVisibility(AppConfig.showToolbar ? View.VISIBLE : View.GONE);
        findViewById(R.id.ofk2).setVisibility(AppConfig.showNavigationBar ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(new ToolbarClickListener(this, 4));
        forwardButton.setOnClickListener(new ToolbarClickListener(this, 5));
        urlInput.setOnKeyListener(new UrlEnterKeyListener(this));
        searchButton.setOnClickListener(new ToolbarClickListener(this, 7));

        urlInput.setOnFocusChangeListener(new TitleFocusListener(this, 1));
        urlInput.addTextChangedListener(new UrlTextWatcher(this, 1));
        homeButton.setOnClickListener(new ToolbarClickListener(this, 8));
        refreshButton.setOnClickListener(new ToolbarClickListener(this, 9));
        logoView.setOnClickListener(new ToolbarClickListener(this, 10));

        // Schedules message 1 on delayHandler 10 ms later; onDestroy removes it if it is still
        // queued.
        delayHandler.sendEmptyMessageDelayed(1, 10L);

        if (AppConfig.showNotice) {
            String message = AppConfig.noticeMessage;
            String url = AppConfig.noticeUrl;
            final boolean cancelable = AppConfig.noticeCancelable;
            // The builder is non-cancelable, so back presses and outside taps never close this
            // notice. The negative button's listener gets the cancelable flag, and the positive
            // one opens noticeUrl through LinkMenuListener.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.mv1k))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.dialog_button_secondary), new DialogCancelListener(cancelable))
                    .setPositiveButton(getString(R.string.dialog_button_primary), new LinkMenuListener(this, url));

            Dialog dialog = alertDialogBuilder.create();
            if (!cancelable) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        if (AppConfig.apiEnabled) {
            final String url = AppConfig.apiUrl;
            final boolean isGuest = AppConfig.guestMode;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                blank();
                VelocityTracker.obtain();
                String permission = EncodedStrings.decodeUrl(decodeBase64Text(""));
                if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    blank();
                    Collections.emptySet();
                    // Requests the checked permission together with a second decoded one when the
                    // first is missing. The API task starts right away whatever the answer.
                    PermissionHelper.requestPermissions(this,
                            new String[]{EncodedStrings.decodeUrl(decodeBase64Text("")),
                            permission});
                }
            }
            ApiTask apiTask = new ApiTask(this, url, isGuest);
            // ApiTask runs on its own thread so its work never blocks the main thread.
            Thread apiThread = new Thread(apiTask);
            apiThread.start();
        }

        expiryCheck:
        {
            // A labeled block lets the expired branch jump past the rest of the check with break
            // once its blocking dialog is shown.
            if (AppConfig.expiryCheck) {
                String title = AppConfig.expiryTitle;
                String message = AppConfig.expiryMessage;
                int scannerState = MediaScanner.state;

                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                blank();
                trace("", "");
                String dateKey = EncodedStrings.decodeUrl(decodeBase64Text(""));
                blank();
                trace("", "");

                // The stored date is parsed with Date(String), which throws
                // IllegalArgumentException for text it cannot parse. compareTo <= 0 means that
                // moment is now or past. For example, a date of yesterday shows the non-cancelable
                // reload dialog, while tomorrow shows a long toast with the formatted date.
                if (!preferences.getString(dateKey, "").equals("")) {
                    String storedDate = getPreferences(Context.MODE_PRIVATE).getString(dateKey, "");

                    // The stored date has passed: block the app with a reload dialog
                    if (new Date(storedDate).compareTo(new Date()) <= 0) {
                        AlertDialog reloadDialog = new AlertDialog.Builder(this).create();
                        blank();
                        trace("", "");
                        reloadDialog.setMessage(EncodedStrings.decodeUrl(decodeBase64Text("")));
                        blank();
                        trace("", "");
                        reloadDialog.setTitle(EncodedStrings.decodeUrl(decodeBase64Text("")));
                        reloadDialog.setCancelable(false);
                        ReloadListener reLoadListener = new ReloadListener(this, title, message);
                        blank();
                        trace("", "");
                        reloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                EncodedStrings.decodeUrl(decodeBase64Text("")),
                                reLoadListener);
                        reloadDialog.show();
                        break expiryCheck;
                    }
                    blank();
                    trace("", "");
                    String toastPrefix = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    StringBuilder toastBuilder = new StringBuilder(toastPrefix);
                    blank();
                    String datePattern = EncodedStrings.decodeUrl(decodeBase64Text(""));
                    DateFormat dateFormat = new SimpleDateFormat(datePattern);
                    String dateString = getPreferences(Context.MODE_PRIVATE).getString(dateKey, "");
                    StringBuilder toastBuilder1 = toastBuilder.append(dateFormat.format(new Date(dateString)));
                    blank();
                    trace("", "");
                    Toast.makeText(this,
                            toastBuilder1.append(EncodedStrings.decodeUrl(decodeBase64Text("")))
                            .toString(), Toast.LENGTH_LONG).show();
                }

                SharedPreferences preferences0 = getPreferences(Context.MODE_PRIVATE);
                blank();
                String storedValue = preferences0.getString(EncodedStrings.decodeUrl(decodeBase64Text("")),
                        "");
                blank();
                System.currentTimeMillis();

                // When the second stored value equals the decoded expected one, verification runs
                // only if the stored key differs from AppConfig.computeKey. Any other stored
                // value, including the empty default, always triggers AppConfig.verify.
                if (storedValue.equals(decodeBase64Text(""))) {
                    SharedPreferences preferences2 = getPreferences(Context.MODE_PRIVATE);
                    blank();
                    Executors.defaultThreadFactory();
                    if (!preferences2.getString(EncodedStrings.decodeUrl(decodeBase64Text("")),
                            "").equals(AppConfig.computeKey(this))) {
                        AppConfig.verify(this, title, message);
                    }
                } else {
                    AppConfig.verify(this, title, message);
                }
            }
        }

        startPage.setVisibility(AppConfig.startPageEnabled ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new InputTouchListener(1, this));

        headerTitle = findViewById(R.id.qoqe);
        leftButton = findViewById(R.id.wq7i);
        middleButton = findViewById(R.id.hfph);
        rightButton = findViewById(R.id.ninx);

        bottomBar = findViewById(R.id.l2v2);
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Everything below sets up the start page, so with it disabled onCreate ends here.
        if (!AppConfig.startPageEnabled) {
            blank();
            return;
        }

        RelativeLayout containerLayout = findViewById(R.id.c9zs);
        ImageView iconView = findViewById(R.id.h6x8);
        webView = findViewById(R.id.bsf5);
        startPanel = findViewById(R.id.j73c);
        TextView panelText = findViewById(R.id.y47l);
        TextView panelReason = findViewById(R.id.jary);
        overlayContainer = findViewById(R.id.rlrq);
        countdownText = findViewById(R.id.znto);
        // A failed start check with splash enabled shows the start panel and hides the countdown.
        // countdownText and startPanel are null-checked here.
        if (!startCheckPassed && AppConfig.splashEnabled) {
            if (countdownText != null)
                countdownText.setVisibility(View.GONE);
            if (startPanel != null) {
                startPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (startPanel != null) {
                startPanel.setVisibility(View.GONE);
            }
            // With splash enabled and the check passed, a second cached value is compared the same
            // way. On a mismatch a fresh instance of this activity starts and this one finishes.
            if (AppConfig.splashEnabled) {
                blank();
                trace("", "");
                String splashKey = EncodedStrings.decodeUrl(decodeBase64Text(""));
                String splashCheck;
                if (cache.containsKey(splashKey)) {
                    splashCheck = (String) cache.get(splashKey);
                } else {
                    blank();
                    SystemClock.elapsedRealtime();
                    splashCheck = decodeBase64Text("");
                }
                blank();
                Calendar.getInstance();
                if (!splashCheck.equals(decodeBase64Text(""))) {
                    Intent main = new Intent(this, WebViewActivity.class);
                    startActivity(main);
                    finish();
                }
            }
        }

        panelText.setOnClickListener(new ToolbarClickListener(this, 11));
        panelReason.setOnClickListener(new ToolbarClickListener(this, 12));
        // Both skip listeners get the start-check result; mode 0 is for the icon and mode 1 for
        // the countdown text.
        iconView.setOnClickListener(new SkipStartListener(this, startCheckPassed, 0));
        countdownText.setOnClickListener(new SkipStartListener(this, startCheckPassed, 1));
        findViewById(R.id.rqiq).setOnClickListener(new ToolbarClickListener(this, 13));
        findViewById(R.id.bdj5).setOnClickListener(new ToolbarClickListener(this, 14));
        findViewById(R.id.h5kx).setOnClickListener(new ToolbarClickListener(this, 0));

        // The countdown starts only when splash is off or the check passed. It runs 3000 ms with
        // 1000 ms ticks, so three ticks, and is visible only if showCountdown is set. With the
        // start panel shown, no countdown starts.
        countdownText.setVisibility(View.GONE);
        if (!AppConfig.splashEnabled || startCheckPassed) {
            countdownText.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            new SplashCountdown(this, 3000L, 1000L, 0).start();
        }
        blank();
    }

    /**
     * Queued delayHandler messages are removed first so none reach a destroyed activity. Then the
     * active web view is destroyed and the subscriber leaves EventBus.
     */
    @Override
    public final void onDestroy() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (activeView != null) {
            if (activeView instanceof ContentWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        blank();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The custom back handling runs only while MainApplication.ready is true. Resetting it to
        // false means one back press uses it up. Any other key, or back while not ready, goes to
        // default handling, which for back reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && MainApplication.ready) {
            MainApplication.ready = false;

            String settingOrientation = AppConfig.orientation;
            blank();
            trace("", "");
            if (!"".equals(settingOrientation)) {
                String orientationSetting = AppConfig.orientation;
                blank();
                trace("", "");
                String curOrientation = decodeBase64Text("");
                // Reapplies the configured orientation and fullscreen state, undoing any change
                // made while ready was set.
                setRequestedOrientation(curOrientation.equals(orientationSetting) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(AppConfig.fullscreen);
            // With backNavigation on, a page with history goes back and the key is consumed with
            // true. Without history, default handling runs and can lead to confirmExit through
            // onBackPressed.
            if (AppConfig.backNavigation) {
                if (activeView instanceof ContentWebView) {
                    if (activeView != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (activeView != null && systemWebView.canGoBack()) {
                        systemWebView.goBack();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A new intent only loads its data URI into the current view. Nothing happens without an
        // active view or data.
        if (intent != null && activeView != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
        blank();
    }

    @Override
    public final void onPause() {
        super.onPause();
        blank();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 updates the flag. An empty grantResults (an interrupted request)
        // counts as not granted.
        if (requestCode == 1) {
            storagePermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        blank();
    }

    @Override
    public final void onResume() {
        super.onResume();
        blank();
    }

    /**
     * Passing null tells each pending callback the choice was cancelled. The web view opens no new
     * chooser until the previous callback has received a value, and nulling the fields stops a
     * second delivery.
     */
    public final void clearUploadCallbacks() {
        if (activeView instanceof ContentWebView) {
            if (uploadCallbackX5 != null) {
                uploadCallbackX5.onReceiveValue(null);
                uploadCallbackX5 = null;
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            if (uploadCallbackSystem != null) {
                uploadCallbackSystem.onReceiveValue(null);
                uploadCallbackSystem = null;
            }
        }
        blank();
    }

    public final void setFullscreen(boolean on) {
        // Bars that config hides stay hidden; only configured bars hide when on and come back when
        // off.
        if (AppConfig.showToolbar) {
            findViewById(R.id.bcxb).setVisibility(on ? View.GONE : View.VISIBLE);
        }

        if (AppConfig.showNavigationBar) {
            findViewById(R.id.ofk2).setVisibility(on ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.p4cf).setVisibility(on ? View.GONE : View.VISIBLE); // Hide the progress bar when in fullscreen mode
        // Passing FLAG_FULLSCREEN as the mask with bits set to 0 clears the flag, and with the
        // flag as bits sets it. So setFullscreen(false) leaves fullscreen and setFullscreen(true)
        // enters it.
        int bits = on ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        activity.getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        blank();
    }
}
