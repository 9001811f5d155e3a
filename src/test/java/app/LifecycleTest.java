/*
 * Robolectric tests for WebViewActivity from launch to close. They cover the start page countdown
 * and its skips, the start-check panel, fullscreen video on both engines, the back key, rotation,
 * a URL taken from a remote API, the licence and expiry dialogs, window settings and the status
 * bar colour. Two smaller activities, JsBridgeActivity and FileChooserActivity, are tested as
 * well. Each test sets AppConfig or WebPrefs fields, starts the activity, then drives it through
 * views found by id, chrome callbacks or a configuration change. idle moves the clock forward so
 * that the timers fire. Loaded URLs are read back from the shadow of the active page view.
 */
package app;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.actions.X5ButtonBridge;
import app.boot.FileChooserActivity;
import app.boot.JsBridgeActivity;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.menu.ResultCache;
import app.prefs.WebPrefs;

public class LifecycleTest extends AppTest {
    /**
     * Home URL without a query, so the device parameter is appended after a "?".
     */
    private static final String HOME = "http://127.0.0.1:8080/home";
    // What loadUrlWithDeviceId makes of HOME: blank parameter name, then the raw id
    private static final String HOME_ID = HOME + "?nullapp.shellunknown";

    /**
     * Last URL the active page view was asked to load. It is null while nothing has been loaded,
     * for example while the start page is counting down.
     */
    private static String url(WebViewActivity activity) {
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    /**
     * True when the window's FLAG_FULLSCREEN bit is set.
     */
    private static boolean fullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0;
    }

    /**
     * With no intent data the activity aims at homeUrl. The enabled start page holds that load
     * back until the countdown ends or is skipped.
     */
    private static WebViewActivity startPage() {
        AppConfig.homeUrl = HOME;
        AppConfig.startPageEnabled = true;
        return start(null);
    }

    @Test
    public void startPageCountsDownThenLoadsHome() {
        // Start page shown and nothing loaded yet.
        WebViewActivity activity = startPage();
        assertEquals(View.VISIBLE, activity.startPage.getVisibility());
        assertNull(url(activity));
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        idle(1000);
        // One second in, the countdown reads 2, so it counts down from 3 in one-second steps.
        assertEquals("2", activity.countdownText.getText().toString());
        idle(2100);
        // At 3100 ms in all, the countdown has run out and home has been loaded with the device
        // parameter.
        assertEquals(HOME_ID, url(activity));
        assertEquals(View.GONE, activity.startPage.getVisibility());
    }

    @Test
    public void tappingIconOrCountdownSkipsStartPage() {
        WebViewActivity activity = startPage();
        // Clicking the view with id h6x8 loads home at once and hides the start page.
        activity.findViewById(R.id.h6x8).performClick();
        assertEquals(HOME_ID, url(activity));
        assertEquals(View.GONE, activity.startPage.getVisibility());
        // The countdown then ends without loading home over the page the user went on to
        activity.urlInput.setText("http://127.0.0.1:8080/other");
        // Clicking lj6g loads the URL typed into urlInput.
        activity.findViewById(R.id.lj6g).performClick();
        // 3500 ms is past the end of the countdown, yet the last load is still the typed page.
        idle(3500);
        assertEquals("http://127.0.0.1:8080/other", url(activity));

        // A second activity, skipped this time by clicking the countdown text itself.
        WebViewActivity second = start(null);
        second.countdownText.performClick();
        assertEquals(HOME_ID, url(second));
    }

    @Test
    public void failingStartCheckShowsPanelWhoseButtonsAct() {
        // With these three settings the start check fails and the panel j73c shows over the start
        // page.
        AppConfig.splashEnabled = true;
        AppConfig.reloadLocked = true;
        ResultCache.values.put("", "x");
        WebViewActivity activity = startPage();
        View panel = activity.findViewById(R.id.j73c);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.h6x8).performClick();
        idle(3500);
        // The skip is locked and the countdown doesn't run, so nothing loads even after 3500 ms.
        assertNull("a locked skip and no countdown", url(activity));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // h5kx hides the panel. rqiq then starts the countdown, which loads home when it ends, and
        // bdj5 finishes the activity.
        activity.findViewById(R.id.h5kx).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.rqiq).performClick();
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        idle(3100);
        assertEquals(HOME_ID, url(activity));
        activity.findViewById(R.id.bdj5).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenVideoOnAndroidViewCoversWindowAndHidingRestores() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        AppConfig.showPopupOnFullscreen = true;
        WebViewActivity activity = start(null);
        WebChromeClient chrome = shadowOf(page(activity)).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback flips hidden[0], so the test can see that hiding the view calls the engine
        // back.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The video is attached to the window's decor view; the page view and bcxb are hidden and
        // the window goes fullscreen.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, page(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bcxb).getVisibility());
        assertTrue(fullscreen(activity));
        // MainApplication.ready is true while the custom view is shown; the back-key test shows
        // that leaving fullscreen clears it.
        assertTrue(MainApplication.ready);
        assertTrue(activity.menuPopup.isShowing());
        idle(3100); // the popup's timer, and event 332341's turn to landscape
        assertFalse(activity.menuPopup.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Hiding reverses every step: the video is detached, the callback runs, the views show
        // again, fullscreen is cleared and the orientation goes back to portrait.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bcxb).getVisibility());
        assertFalse(fullscreen(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void fullscreenVideoOnX5ViewCoversWindowAndHidingRestores() {
        WebViewActivity activity = start(null);
        // Without the X5 core the SDK's Android wrapper has no custom-view entry: the app's client it holds
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Same layout changes as on the Android view: the video on the decor view, the X5 view
        // hidden, the window fullscreen.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertTrue(fullscreen(activity));

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertFalse(fullscreen(activity));
        // Blank compare: with no orientation set, X5's side turns to landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void backKeyInFullscreenRestoresWindowAndGoesBack() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        WebViewActivity activity = start(null);
        WebView view = page(activity);
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8080/a");
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8080/b");
        shadowOf(view).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        // Back in fullscreen is consumed (returns true). It leaves fullscreen, shows bcxb again
        // and goes back one page in a single press.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(MainApplication.ready);
        assertFalse(fullscreen(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bcxb).getVisibility());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    @Test
    public void rotationKeepsActivityPageAndVideo() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        AppConfig.homeUrl = HOME;
        ActivityController<WebViewActivity> controller = launch(null);
        WebViewActivity activity = controller.get();
        View video = new View(activity);
        shadowOf(page(activity)).getWebChromeClient().onShowCustomView(video, () -> { });
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration is sent to the running activity.
        controller.configurationChange(landscape);
        assertSame("handled by onConfigurationChanged, not recreated", activity, controller.get());
        assertFalse(activity.isDestroyed());
        // The first home load is still the last one, so the page wasn't reloaded by the rotation.
        assertEquals(HOME_ID, url(activity));
        // The fullscreen video stays attached across the rotation.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
    }

    @Test
    public void apiAnswerIsLoadedAndFailedFetchChangesNothing() throws Exception {
        AppConfig.homeUrl = HOME;
        AppConfig.apiEnabled = true;
        // serve returns the URL of a local server path. The body's leading space and trailing
        // newline are trimmed away, leaving the URL that gets loaded.
        String api = serve("/api", "text/plain", " http://127.0.0.1:8080/from-api\n".getBytes());
        // The same server at a path it doesn't serve, so the fetch fails.
        AppConfig.apiUrl = api.replace("/api", "/missing");
        WebViewActivity failed = start(null);
        // Gives the background fetch time to finish, then lets any result posted to the main
        // looper run.
        Thread.sleep(300);
        idle(10);
        assertEquals("a failed fetch changes nothing", HOME_ID, url(failed));

        AppConfig.apiUrl = api;
        WebViewActivity activity;
        // A half-sent request holds the server until the web view is there: an earlier answer finds none
        try (Socket hold = new Socket("127.0.0.1", new URL(api).getPort())) {
            OutputStream out = hold.getOutputStream();
            // Only the request line is sent, with no blank line after it, so the request is never
            // complete.
            out.write("GET /api HTTP/1.1\r\n".getBytes());
            out.flush();
            Thread.sleep(200);
            activity = start(null);
            // Home with the device parameter is loaded first, before any API answer.
            assertEquals(HOME_ID, url(activity));
        }
        // Polls for up to 500 rounds of 10 ms sleep plus idle, stopping as soon as the API's URL
        // has been loaded.
        for (int i = 0; i < 500 && !"http://127.0.0.1:8080/from-api".equals(url(activity)); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("http://127.0.0.1:8080/from-api", url(activity));
    }

    @Test
    public void wrongLicenceKeyIsRefusedAndAppCloses() {
        WebViewActivity activity = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, the licence dialog titled expiryTitle shows at start.
        assertEquals(AppConfig.expiryTitle, shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // A wrong key shows the key_refused toast and finishes the activity.
        assertEquals(activity.getString(R.string.key_refused), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedExpiryDateDecidesBetweenExpiredDialogAndVerify() {
        // The preferences file named after the activity class, where the expiry date is stored.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app.boot.WebViewActivity", Context.MODE_PRIVATE);
        // A date in the past makes the expired dialog show at start.
        prefs.edit().putString("", "Jan 1, 2020").commit();
        start(null);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", shadowOf(expired).getTitle().toString());
        // The expired dialog's negative button leads on to a new licence dialog.
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(expired, again);
        assertEquals(AppConfig.expiryTitle, shadowOf(again).getTitle().toString());

        // A future date skips the expired dialog: a toast shows, then a dialog with expiryMessage.
        prefs.edit().putString("", "Jan 1, 2999").commit();
        start(null);
        assertEquals("", ShadowToast.getTextOfLatestToast()); // blank prefix, date pattern and suffix
        assertEquals(AppConfig.expiryMessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void windowSettingsApplyAtStart() {
        AppConfig.statusBarColor = "#336699";
        AppConfig.fullscreen = true;
        AppConfig.orientation = "portrait";
        AppConfig.allowScreenshots = false;
        WebViewActivity activity = start(null);
        Window window = activity.getWindow();
        // The configured hex colour is applied to the status bar as is.
        assertEquals(Color.parseColor("#336699"), window.getStatusBarColor());
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Fullscreen sets FLAG_LAYOUT_NO_LIMITS and extends the layout into the short-edge
        // cutouts; disallowing screenshots sets FLAG_SECURE.
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
        // Blank compare: any orientation set, "portrait" too, turns to landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void pageColourGoesOnStatusBarWhenNoneIsSet() {
        WebViewActivity activity = start(null);
        Window window = activity.getWindow();
        // A pixel near the top edge of the X5 view's drawing cache, at x 100 and y 3.
        int pixel = activity.x5WebView.getDrawingCache().getPixel(100, 3);
        assertNotEquals(pixel, window.getStatusBarColor());
        WebView view = page(activity);
        // Once the page finishes, its colour at that pixel is copied onto the status bar, since no
        // statusBarColor is configured.
        shadowOf(view).getWebViewClient().onPageFinished(view, HOME);
        assertEquals(pixel, window.getStatusBarColor());
    }

    @Test
    public void jsBridgeActivityShowsPageWithX5ButtonBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsBridgeActivity.class)
                .setData(Uri.parse("http://127.0.0.1:8080/bridge"));
        // Intent data names the page, and the view registers an X5ButtonBridge under "x5bridge".
        JsBridgeActivity activity = Robolectric.buildActivity(JsBridgeActivity.class, intent).setup().get();
        WebView inner = (WebView) activity.webView.getView();
        assertEquals("http://127.0.0.1:8080/bridge", shadowOf(inner).getLastLoadedUrl());
        assertTrue(shadowOf(inner).getJavascriptInterface("x5bridge") instanceof X5ButtonBridge);

        AppConfig.homeUrl = HOME;
        // Without data the activity loads homeUrl as it is, with no device parameter, unlike
        // WebViewActivity.
        JsBridgeActivity plain = Robolectric.buildActivity(JsBridgeActivity.class).setup().get();
        assertEquals(HOME, shadowOf((WebView) plain.webView.getView()).getLastLoadedUrl());
    }

    @Test
    public void fileChooserActivityHandsChosenFileToPage() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        WebView inner = (WebView) activity.webView.getView();
        WebChromeClient chrome = shadowOf(inner).getWebChromeClient();
        Uri file = Uri.parse("content://app.test/file.txt");
        // A one-slot array so that the lambda can store the value it is given.
        Uri[][] files = {null};
        // onShowFileChooser accepts null params and returns true, meaning the app will answer the
        // callback.
        assertTrue(chrome.onShowFileChooser(inner, value -> files[0] = value, null));
        // The chooser wraps an ACTION_GET_CONTENT intent and is started for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // A single picked file reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{file}, files[0]);

        // The older entry keeps its callback too (the mended slip)
        Uri[] single = {null};
        // The older entry answers with a single Uri rather than an array.
        chrome.openFileChooser(value -> single[0] = value, "", "");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, single[0]);
    }
}
