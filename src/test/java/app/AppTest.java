/*
 * Base for the Robolectric tests. A class-load snapshot of the app's public mutable statics is
 * written back after every test, and two further statics are reset by hand. Helpers launch
 * WebViewActivity, advance the main looper, reach the Android WebView of either engine and serve
 * fixed responses from a local HTTP server.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.menu.AppUtils;
import app.menu.ResultCache;
import app.prefs.WebPrefs;
import app.util.PixelHelper;

/** Starts the app as the launcher does and puts its static settings back after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();
    private HttpServer server;

    static {
        for (Class<?> type : new Class<?>[]{AppConfig.class, WebPrefs.class, MainApplication.class, PixelHelper.class}) {
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        DEFAULTS.put(field, field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            // Only references are put back: an object held in one of these fields and changed in
            // place keeps its changes.
            entry.getKey().set(null, entry.getValue());
        }
        // ResultCache.values and AppUtils.params lie outside the snapshot, so they are reset here
        // directly.
        ResultCache.values.clear();
        AppUtils.params = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /** The launcher intent, with the URL as its data when one is given, through onCreate and the web view's start. */
    protected static WebViewActivity start(String url) {
        return launch(url).get();
    }

    protected static ActivityController<WebViewActivity> launch(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // setup() takes the activity through create, start, resume and visible. The 50 ms idle
        // then runs what was posted within that much simulated time.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle(50);
        return controller;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Android's web view that shows the page: the system view, or the one inside the X5 view. */
    protected static WebView page(WebViewActivity activity) {
        return activity.systemWebView != null ? activity.systemWebView : (WebView) activity.x5WebView.getView();
    }

    /** Serves the body at the path on 127.0.0.1 and gives its URL; the server stops after the test. */
    protected String serve(String path, String contentType, byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The server is created once per test and
            // shared by every path served.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // Registering the same path twice in one test makes createContext throw
        // IllegalArgumentException.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The length is the exact body size. An empty body gives 0, which HttpServer sends as
            // a chunked response with no data.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
