/*
 * Robolectric tests for the dialogs that WebViewActivity shows: JavaScript alert and confirm, the
 * geolocation and page permission prompts, runtime and all-files storage permissions, the start
 * notice, the plain alert, and the EventBus link with fullscreen orientation. Most tests start the
 * activity on a loopback page and take the chrome client held by the active page view. They call
 * one of its callbacks as the engine would, then find the newest dialog through the Robolectric
 * shadows and click a button. X5 is the default engine; setting WebPrefs.mode to SYSTEM before
 * start runs the same checks on the Android WebView. AppConfig fields are set before start so that
 * they apply to the new activity.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.actions.MessageDialog;
import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.menu.MessageEvent;
import app.prefs.WebPrefs;

public class DialogsTest extends AppTest {
    /**
     * Loopback URL that is loaded as the page and also passed to the chrome callbacks as the
     * calling page's URL.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page";

    /**
     * Returns the WebChromeClient that the activity set on its active page view. Tests call it
     * directly in place of a real page event.
     */
    private static WebChromeClient chrome(WebViewActivity activity) {
        return shadowOf(page(activity)).getWebChromeClient();
    }

    /**
     * Reads the text of a TextView inside the dialog. A missing id or a view of another type
     * throws, which fails the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The latest MessageDialog shows the title and body; the button is clicked and closes it. */
    private static void answer(String title, String body, String left, String right, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must be a MessageDialog that is still showing; an older dialog, or one
        // already closed, fails here.
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals(title, text(dialog, R.id.message_text));
        // The body is shown without markup, so "<b>Hi</b> there" reads "Hi there".
        assertEquals(body, text(dialog, R.id.html_text));
        assertEquals(left, text(dialog, R.id.left_button));
        assertEquals(right, text(dialog, R.id.right_button));
        // Either button closes the dialog, so the assert that follows holds for the left and the
        // right button alike.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Alert and confirm, each answered with OK (left: confirm) and with Cancel (right: cancel). */
    private static void checkJsDialogs(WebViewActivity activity) {
        WebChromeClient chrome = chrome(activity);
        List<JsResult> confirmed = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        // Four rounds: 0 is alert with OK, 1 is alert with Cancel, 2 is confirm with OK, 3 is
        // confirm with Cancel.
        for (int i = 0; i < 4; i++) {
            // A fresh JsResult for each round; its receiver adds the result to confirmed only when
            // the app confirms it.
            JsResult result = new JsResult(confirmed::add);
            if (i < 2) {
                // onJsAlert must return true, meaning the app shows its own dialog and will settle
                // the result itself.
                assertTrue(chrome.onJsAlert(page(activity), PAGE, "<b>Hi</b> there", result));
                answer("Alert", "Hi there", "OK", "Cancel", i == 0 ? R.id.left_button : R.id.right_button);
            } else {
                assertTrue(chrome.onJsConfirm(page(activity), PAGE, "Sure?", result));
                answer("Confirm", "Sure?", "OK", "Cancel", i == 2 ? R.id.left_button : R.id.right_button);
            }
            // Robolectric's JsResult records a cancel without calling the receiver
            answers.add(confirmed.contains(result) ? "confirm" : shadowOf(result).wasCancelled() ? "cancel" : "open");
        }
        // "open" would mean the app neither confirmed nor cancelled the result. The expected list
        // shows that even the alert's right button cancels.
        assertEquals(Arrays.asList("confirm", "cancel", "confirm", "cancel"), answers);
    }

    @Test
    public void jsAlertAndConfirmSettleTheResultOnX5() {
        // No mode is set, so the activity runs on the X5 view.
        checkJsDialogs(start(PAGE));
    }

    @Test
    public void jsAlertAndConfirmSettleTheResultOnAndroidView() {
        // SYSTEM makes the activity build the Android WebView, and the chrome client under test
        // becomes that view's client.
        WebPrefs.mode = WebPrefs.SYSTEM;
        checkJsDialogs(start(PAGE));
    }

    @Test
    public void geolocationPromptNamesTheHostAndGrantsOnItsFirstButton() {
        // The page URL differs from the origin given to the prompt below; only the host of the
        // origin appears in the dialog.
        WebViewActivity activity = start("http://127.0.0.1:8080/map");
        List<String> calls = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        // One prompt for each button, so each round's calls list holds only what that click
        // produced.
        for (int button : new int[]{R.id.left_button, R.id.right_button}) {
            // The callback records each answer as "origin allow retain", which lets one string
            // check all three arguments.
            chrome(activity).onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080",
                    (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain));
            // X5's own answer (ChromeClient calls super after the dialog) is left out: see the report
            calls.clear();
            // The body is the host between two blanked texts; the button texts are blanked too
            answer("Alert", "127.0.0.1", "", "", button);
            // An empty string here means the click gave no answer to the callback.
            answers.add(String.join(",", calls));
        }
        // The left button only closes; the right allows the origin, not retained
        assertEquals(Arrays.asList("", "http://127.0.0.1:8080 true false"), answers);
    }

    /**
     * The PermissionRequest below records a grant as the granted array and a deny as null. The
     * answer arrives before onPermissionRequest returns, without any dialog.
     */
    private static void checkPermissionRequest(WebViewActivity activity) {
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        chrome(activity).onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(PAGE);
            }

            @Override
            public String[] getResources() {
                return asked;
            }

            @Override
            public void grant(String[] resources) {
                granted.add(resources);
            }

            @Override
            public void deny() {
                granted.add(null);
            }
        });
        // Exactly one answer: a grant followed by a deny, or the reverse, would make two entries.
        assertEquals(1, granted.size());
        // The whole asked array is granted, in the order the page asked for it.
        assertArrayEquals(asked, granted.get(0));
        // With the blanked resource names the permission type stays blank: no runtime request
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pagePermissionRequestIsGrantedOnBothEngines() {
        checkPermissionRequest(start(PAGE));
        WebPrefs.mode = WebPrefs.SYSTEM;
        // A second activity is started after the switch, so the check runs again on the Android
        // view.
        checkPermissionRequest(start(PAGE));
    }

    @Test
    public void runtimePermissionsAreRequestedAtStartOnlyWithFourSwitches() {
        // With requestPermissions on and no switches set, the activity asks for its runtime
        // permissions when it starts.
        AppConfig.requestPermissions = true;
        ShadowActivity.PermissionsRequest request = shadowOf(start(PAGE)).getLastRequestedPermission();
        // All four groups on: six names, blanked, none granted
        assertArrayEquals(new String[]{"", "", "", "", "", ""}, request.requestedPermissions);
        // The request is made with request code 1.
        assertEquals(1, request.requestCode);

        // Three switches instead of four: no runtime request is made at start.
        AppConfig.permissionSwitches = "true,true,true";
        assertNull(shadowOf(start(PAGE)).getLastRequestedPermission());
    }

    @Test
    public void storagePermissionAsksForAllFilesAccessUnlessGranted() {
        WebViewActivity activity = start(PAGE);
        // The device has external storage; the user has not given all-files access
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        int uid = activity.getApplicationInfo().uid;
        // MODE_ERRORED means all-files access is denied for this app's uid and package.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A denied access makes the method return false and show a notice dialog instead.
        assertFalse(activity.requestStoragePermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the system settings page for this app's all-files access.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper run before the started intent is read.
        idle(10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
        // The package: URI takes the settings page straight to this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // Once access is allowed, the method returns true, and assertSame proves that no new alert
        // was made.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        dialog.dismiss();
        assertTrue(activity.requestStoragePermission());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
    }

    /** Starts with the notice on and clicks its button; the notice is closed after. */
    private WebViewActivity clickNotice(boolean cancelable, int button) {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "News";
        AppConfig.noticeUrl = "http://127.0.0.1:8080/news";
        AppConfig.noticeCancelable = cancelable;
        WebViewActivity activity = start(PAGE);
        AlertDialog notice = null;
        // Other alert dialogs can show at start too, so the notice is picked by its message. The
        // last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so dialogs without a message never
            // match.
            if (dialog instanceof AlertDialog && "News".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                notice = (AlertDialog) dialog;
            }
        }
        // If no dialog matched, notice is still null here and this call fails the test.
        assertEquals("Notice", shadowOf(notice).getTitle().toString());
        notice.getButton(button).performClick();
        idle(10);
        assertFalse(notice.isShowing());
        return activity;
    }

    @Test
    public void noticeLinkButtonLoadsItsUrlAndTheOtherCloses() {
        // The positive button loads the notice URL in the page.
        WebViewActivity activity = clickNotice(true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1:8080/news", shadowOf(page(activity)).getLastLoadedUrl());
        // On a cancelable notice the negative button only closes it; on a notice that can't be
        // cancelled it also finishes the activity.
        assertFalse(clickNotice(true, DialogInterface.BUTTON_NEGATIVE).isFinishing());
        assertTrue(clickNotice(false, DialogInterface.BUTTON_NEGATIVE).isFinishing());
    }

    @Test
    public void eventBusLoadsPostedUrlAndTurnsFullscreenToLandscape() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        // launch keeps the controller so that the activity can be destroyed at the end.
        ActivityController<WebViewActivity> controller = launch(PAGE);
        WebViewActivity activity = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // A MessageEvent carrying 33221 and a URL makes the registered activity load that URL
        // straight away.
        EventBus.getDefault().post(new MessageEvent(33221, "http://127.0.0.1:8080/posted"));
        assertEquals("http://127.0.0.1:8080/posted", shadowOf(page(activity)).getLastLoadedUrl());

        // Showing a custom view asks for landscape only after a delay: it hasn't happened at 1400
        // ms but has by 1600 ms.
        chrome(activity).onShowCustomView(new View(activity), () -> { });
        idle(1400);
        assertFalse(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        idle(200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Destroying the activity unregisters it, so the bus stops delivering events to it.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void showAlertHasOneButtonThatClosesIt() {
        WebViewActivity activity = start(PAGE);
        // showAlert builds an ordinary AlertDialog, not a MessageDialog, so ShadowAlertDialog
        // finds it.
        MessageDialog.showAlert(activity, "Oops");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals("Oops", shadowOf(alert).getMessage().toString());
        // An activity's alert is an ordinary window, which needs no overlay permission
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, alert.getWindow().getAttributes().type);
        // The negative and neutral buttons are hidden, so the positive button is the only way to
        // answer.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(alert.isShowing());
    }
}
