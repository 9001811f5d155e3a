/*
 * Drives WebViewActivity through its UI and its web view clients on both engines. It checks what
 * reaches Android's WebView shadow: addresses loaded, back, forward and reload counts, scripts run
 * and settings. Most tests loop over ENGINES and start a fresh activity per engine; statics
 * changed inside a loop stay changed for the next engine and are restored only after the test.
 * Exits are caught by a security manager that turns System.exit into an exception.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.prefs.WebPrefs;

public class BrowsingTest extends AppTest {
    private static final int[] ENGINES = {WebPrefs.X5, WebPrefs.SYSTEM};

    /** Android's web view shadow that keeps every script evaluated, not just the last. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static and shared by every activity; tests clear it right before the call they check.
         */
        static final List<String> RUN = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            RUN.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * The mode must be set before start, because the view is built from WebPrefs.mode once the
     * activity starts.
     */
    private static WebViewActivity on(int engine) {
        WebPrefs.mode = engine;
        return start(null);
    }

    private static void back(WebViewActivity activity) {
        // Sends down then up, as a real key press arrives, so the activity sees both events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void enter(WebViewActivity activity) {
        // The down event alone is enough for the bar to load its text.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A link as the engine asks about it (API 24+: with a request). */
    private static boolean link(WebView view, String url) {
        // Calls the request form of shouldOverrideUrlLoading. True means the client keeps the link
        // out of the view; false lets the view load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    /** Runs an action that ends in finish(); System.exit(0), with the exit stopped. */
    private static void exits(WebViewActivity activity, Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so this manager can be installed and later replaced.
        // Only checkExit refuses, turning System.exit into a SecurityException that unwinds out of
        // the action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the catch below doesn't take, so an action that
            // never exits fails the test.
            fail("no exit");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void urlBarEnterAndSearchLoadTheTypedAddress() {
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            ShadowWebView view = shadowOf(page(activity));
            activity.urlInput.setText("http://127.0.0.1:8080/typed");
            enter(activity);
            // Text typed into the bar is loaded unchanged, whether by Enter or by the search
            // button.
            assertEquals("http://127.0.0.1:8080/typed", view.getLastLoadedUrl());
            activity.urlInput.setText("http://127.0.0.1:8080/searched");
            activity.searchButton.performClick();
            assertEquals("http://127.0.0.1:8080/searched", view.getLastLoadedUrl());
            // Enter on an empty bar hands the view an empty address, nothing more
            activity.urlInput.setText("");
            enter(activity);
            assertEquals("", view.getLastLoadedUrl());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void toolbarButtonsActOnTheActiveView() {
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            ShadowWebView view = shadowOf(page(activity));
            view.pushEntryToHistory("http://127.0.0.1:8080/a");
            view.pushEntryToHistory("http://127.0.0.1:8080/b");
            activity.backButton.performClick();
            // Each button makes exactly one call on the view.
            assertEquals(1, view.getGoBackInvocations());
            activity.forwardButton.performClick();
            assertEquals(1, view.getGoForwardInvocations());
            // back on b: history behind, none ahead
            assertEquals(255, activity.backButton.getImageAlpha());
            assertEquals(120, activity.forwardButton.getImageAlpha());
            activity.refreshButton.performClick();
            assertEquals(1, view.getReloadInvocations());
            // A different home per engine keeps the second iteration from passing on the first
            // one's load.
            AppConfig.homeUrl = "http://127.0.0.1:8080/home" + engine;
            activity.homeButton.performClick();
            // A query string is appended to the home address before it is loaded.
            assertTrue(view.getLastLoadedUrl().startsWith(AppConfig.homeUrl + "?"));
        }
    }

    @Test
    public void logoShowsThePopupWhoseReloadItemReloads() {
        WebViewActivity activity = start(null);
        activity.logoView.performClick();
        assertTrue(activity.menuPopup.isShowing());
        // yrai is the popup's reload item; clicking it closes the popup and reloads the page once.
        activity.menuPopup.getContentView().findViewById(R.id.yrai).performClick();
        assertFalse(activity.menuPopup.isShowing());
        assertEquals(1, shadowOf(page(activity)).getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackThenWarnsThenExits() {
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            ShadowWebView view = shadowOf(page(activity));
            view.pushEntryToHistory("http://127.0.0.1:8080/a");
            view.pushEntryToHistory("http://127.0.0.1:8080/b");
            back(activity);
            // With history present, the first back goes back in the view instead of warning.
            assertEquals(1, view.getGoBackInvocations());
            WebViewActivity.startTime = 0; // the last warning is long past
            back(activity);
            assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // A third press right after the warning finishes the activity and calls System.exit.
            exits(activity, () -> back(activity));
        }
    }

    @Test
    public void exitDialogClosesOrExits() {
        AppConfig.exitDialog = true;
        WebViewActivity activity = start(null);
        // With no history and exitDialog on, back opens a dialog instead of showing the toast.
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit the app?", ((TextView) dialog.findViewById(R.id.html_text)).getText().toString());
        TextView stay = dialog.findViewById(R.id.right_button);
        assertEquals("Cancel", stay.getText().toString());
        // Cancel only closes the dialog; the activity keeps running.
        stay.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back shows a fresh dialog, whose left button exits.
        back(activity);
        TextView exit = ShadowDialog.getLatestDialog().findViewById(R.id.left_button);
        assertEquals("Exit", exit.getText().toString());
        exits(activity, exit::performClick);
    }

    @Test
    public void linksOffTheInAppDomainsGoOutsideListedOnesLoad() {
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            WebView view = page(activity);
            // An empty list sends no link out, so every address loads in the view.
            AppConfig.inAppDomains = "";
            assertFalse(link(view, "http://other.test/x"));
            AppConfig.inAppDomains = "example.org,127.0.0.1";
            assertTrue(link(view, "http://other.test/x"));
            // launchBrowserFor: blank names find no browser and no chooser target
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(link(view, "http://EXAMPLE.org/page"));
            assertFalse(link(view, "http://www.example.org/page"));
            // A listed name in another host's path or query does not keep that host in the app
            assertTrue(link(view, "http://other.test/example.org?next=127.0.0.1"));
        }
    }

    @Test
    @Config(shadows = Scripts.class)
    public void pageFinishedRunsThePageScriptDimsNavAndHidesLoading() {
        AppConfig.pageScript = "document.body.id='shell'";
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            WebView view = page(activity);
            // Cleared after start, so scripts run while the activity was starting aren't counted.
            Scripts.RUN.clear();
            shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1:8080/");
            // then the built-in scripts, blank here
            assertEquals(Arrays.asList(AppConfig.pageScript, "", ""), Scripts.RUN);
            // There is no history here, so both arrows are dimmed to alpha 120.
            assertEquals(120, activity.backButton.getImageAlpha());
            assertEquals(120, activity.forwardButton.getImageAlpha());
            // The two idles bracket the hide: the loading layout is still shown 4900 ms after this
            // call and gone 200 ms later.
            idle(4900);
            assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
            idle(200);
            assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        }
    }

    @Test
    public void titleShowsInTheUrlBar() {
        for (int engine : ENGINES) {
            WebViewActivity activity = on(engine);
            WebView view = page(activity);
            // The title replaces the text in the URL bar.
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Shell page");
            assertEquals("Shell page", activity.urlInput.getText().toString());
            // contains("") always matches: the view is then given the blank address
            assertEquals("", shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsTakeZoomFromPrefsAgentAndCacheFromConfig() {
        AppConfig.userAgent = "Shell/1.0";
        AppConfig.cacheEnabled = false;
        Context app = RuntimeEnvironment.getApplication();
        // WebViewHost's prefs: blank name and key
        SharedPreferences x5Prefs = app.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        // A zoom of 30 is stored before start. Afterwards both the view and this pref read 100, so
        // the stored value was overwritten rather than applied.
        x5Prefs.edit().putInt("", 30).commit();
        WebSettings settings = page(start(null)).getSettings();
        assertEquals(100, settings.getTextZoom());
        assertEquals(100, x5Prefs.getInt("", 0));
        // The agent string and the cache mode come from AppConfig: cacheEnabled false gives
        // LOAD_NO_CACHE, and mixed content is refused.
        assertEquals("Shell/1.0", settings.getUserAgentString());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

        // With AppConfig.prefs null and the system engine, the zoom of 150 stored under spn and ts
        // is applied to the view.
        AppConfig.prefs = null;
        AppConfig.cacheEnabled = true;
        app.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS).edit().putInt("ts", 150).commit();
        settings = page(on(WebPrefs.SYSTEM)).getSettings();
        assertEquals(150, settings.getTextZoom());
        assertEquals("Shell/1.0", settings.getUserAgentString());
        // cacheEnabled true gives back the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }
}
