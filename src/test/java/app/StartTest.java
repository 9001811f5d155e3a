/*
 * Robolectric tests for which engine view WebViewActivity picks at start and what URL it loads
 * first. X5 is the default and the Android WebView is used when WebPrefs.mode is SYSTEM. Home gets
 * the device parameter appended, and intent data is loaded in place of home.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import app.actions.PageWebClient;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;
import app.boot.web.HitTestWebView;
import app.config.AppConfig;
import app.prefs.WebPrefs;
import app.webview.WebChromeHandler;

public class StartTest extends AppTest {
    // The device parameter that loadUrlWithDeviceId appends: blank name, then the raw id, as no digest is named
    private static final String DEVICE = "null" + "app.shell" + "unknown";

    @Test
    public void startsOnX5ViewAndLoadsHomeWithDeviceId() {
        AppConfig.homeUrl = "http://127.0.0.1:8080/home";
        WebViewActivity activity = start(null);

        // The application object is set once Robolectric has created it for the activity.
        assertTrue(MainApplication.instance != null);
        assertTrue(activity.activeView instanceof ContentWebView);
        assertSame(activity.x5WebView, activity.activeView);
        // The loading layout shows right after start.
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // Home has no query, so the device parameter follows a "?".
        assertEquals("http://127.0.0.1:8080/home?" + DEVICE, shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void startsOnAndroidViewWhenThePrefsSaySo() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        AppConfig.homeUrl = "http://127.0.0.1:8080/a?b=1";
        WebViewActivity activity = start(null);

        assertTrue(activity.activeView instanceof HitTestWebView);
        WebView view = activity.systemWebView;
        // Home already has a query, so the device parameter is joined with "&".
        assertEquals("http://127.0.0.1:8080/a?b=1&" + DEVICE, shadowOf(view).getLastLoadedUrl());
        // The Android view gets the app's own page and chrome clients.
        assertTrue(shadowOf(view).getWebViewClient() instanceof PageWebClient);
        assertTrue(shadowOf(view).getWebChromeClient() instanceof WebChromeHandler);
    }

    @Test
    public void intentDataIsLoadedInsteadOfHome() {
        WebViewActivity activity = start("http://127.0.0.1:8080/given");
        // Intent data is loaded as it is, with no device parameter.
        assertEquals("http://127.0.0.1:8080/given", shadowOf(page(activity)).getLastLoadedUrl());
    }
}
