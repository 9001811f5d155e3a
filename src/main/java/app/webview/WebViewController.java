/*
 * Sets up a HitTestWebView and its progress bar for the activity, then attaches a PageWebClient, a
 * WebChromeHandler and a JsBridge that points back to this controller. The text zoom is read from
 * the "spn" shared preferences under "ts" and kept in PixelHelper.textScale; a stored value below
 * 50 is reset to 100 and written back. The constructor applies every setting before it installs
 * the two clients, and animateProgress later drives the bar through a single ValueAnimator that
 * replaces any running one.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.actions.PageWebClient;
import app.boot.EncodedStrings;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.boot.web.HitTestWebView;
import app.config.AppConfig;
import app.util.PixelHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WebViewController {
    public final WebViewActivity activity;
    public final HitTestWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    /**
     * Fullscreen video view and its callback; they are only meaningful as a pair.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoLoadingView;
    /**
     * Holds the current load progress; progressAnimator is the only animator kept, and
     * animateProgress replaces it.
     */
    public int progress = 0;
    public ValueAnimator progressAnimator;

    public WebViewController(WebViewActivity activity, HitTestWebView webView, ProgressBar progressBar, WebViewActivity context) {
        new ArrayList<>();
        PageWebClient webViewClient = new PageWebClient(1, this);
        WebChromeHandler webChromeClient = new WebChromeHandler(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        marker();
        note("w7zDvMSJw7rFq8SJeDVwa3hJUEhuR0hFZzJwaGRtRmZiMkpxeDV4aHhJUHVuNGhqeElNPcO6xavEiWJhxIs=", "w7zDvMSJw7rFq8SJeDVwa3hJUEhuR0hFZzJwaGRtRmZiMkpxeDV4aHhJUHVuNGhqeElNPcO6xavEiWJhxIs=");
        // The bridge is exposed to page script under a name decoded at runtime.
        webView.addJavascriptInterface(jsBridge, EncodedStrings.decodeUrl(WebViewController.decodeText("w7zDvMSJw7rFq8SJeDVwa3hJUEhuR0hFZzJwaGRtRmZiMkpxeDV4aHhJUHVuNGhqeElNPcO6xavEiWJhxIs=")));
        WebSettings currentSettings = this.settings;
        currentSettings.setBlockNetworkImage(false);
        Context app = MainApplication.instance;
        // The application instance must already exist; without it the constructor fails at once,
        // before any setting or client is applied.
        if (app == null) {
            throw new IllegalStateException();
        }
        int textSize = PixelHelper.textScale;
        SharedPreferences prefs = AppConfig.prefs;
        marker();
        Calendar.getInstance();
        if (prefs == null) {
            AppConfig.prefs = prefs = app.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        marker();
        note("ts", "ts");
        // Reads the saved zoom, defaulting to the current scale. For example, a stored 30 is
        // replaced by 100 and saved back, while 120 is used as it is.
        if ((PixelHelper.textScale = prefs.getInt("ts", textSize)) < 50) {
            PixelHelper.textScale = 100;
            app = MainApplication.instance;
            if (app == null) {
                throw new IllegalStateException();
            }
            int savedScale = PixelHelper.textScale;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = app.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the reset value is on disk before the constructor
            // goes on.
            AppConfig.prefs.edit().putInt("ts", savedScale).commit();
        }
        int textScale = PixelHelper.textScale;
        this.settings.setTextZoom(textScale);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        marker();
        VelocityTracker.obtain();
        // The user agent is only overridden when the configured string is non-empty; otherwise the
        // WebView keeps its default.
        boolean isEmpty = "".equals(userAgent);
        if (!isEmpty) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // With caching turned off in AppConfig, every load goes to the network.
        if (!AppConfig.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        marker();
        note("w7rDvMSLw7rFq8SJWkdURWhjZWNZY1NEWTJGamFHWEhuR0hFZzhPNng1ckVoUT09w7rFq8SJxavHnMSN", "w7rDvMSLw7rFq8SJWkdURWhjZWNZY1NEWTJGamFHWEhuR0hFZzhPNng1ckVoUT09w7rFq8SJxavHnMSN");
        // getDir creates the directory if needed; only that side effect matters, since the
        // returned path is discarded.
        applicationContext.getDir(EncodedStrings.decodeUrl(WebViewController.decodeText("w7rDvMSLw7rFq8SJWkdURWhjZWNZY1NEWTJGamFHWEhuR0hFZzhPNng1ckVoUT09w7rFq8SJxavHnMSN")), Context.MODE_MULTI_PROCESS).getPath();
        Context webViewContext = webView.getContext();
        marker();
        note("ZGPEjcO6xavEiXc3bG14SWZIbkdIRWcyUmhkR0ZpWVhObHg1eGh4SU5odzd6RWh3PT3DusWrxIliw7zEjw==", "ZGPEjcO6xavEiXc3bG14SWZIbkdIRWcyUmhkR0ZpWVhObHg1eGh4SU5odzd6RWh3PT3DusWrxIliw7zEjw==");
        // A separate app directory holds the WebView database.
        String dbPath = webViewContext.getDir(EncodedStrings.decodeUrl(WebViewController.decodeText("ZGPEjcO6xavEiXc3bG14SWZIbkdIRWcyUmhkR0ZpWVhObHg1eGh4SU5odzd6RWh3PT3DusWrxIliw7zEjw==")), Context.MODE_MULTI_PROCESS).getPath();
        settings.setDatabasePath(dbPath);
        // HTTPS pages may not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // The bar's range is 0 to 100, which matches the progress values the WebView reports.
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are installed only after all settings, so the first callbacks see the final
        // configuration.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        marker();
    }

    /**
     * Animates the bar from progress to target over duration milliseconds with a decelerating
     * curve. Update listeners are removed before a running animation is cancelled, so the old
     * animator can no longer write values over the new one.
     */
    public final void animateProgress(int progress, int target, int duration) {
        ValueAnimator current = this.progressAnimator;
        if (current != null && current.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(progress, target);
        // Both listeners get code 0 and this controller, so updates and the end event act on this
        // instance.
        this.progressAnimator.addUpdateListener(new ValueUpdateListener(0, this));
        this.progressAnimator.addListener(new AnimationEndListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        marker();
    }

    // Does nothing.
    public static void note(String a, String b) {
    }

    /**
     * Returns a fixed string; callers ignore it.
     */
    public static String marker() {
        return "h37zpzqvt7avzz";
    }

    /**
     * Decodes a Base64 string and returns the part after the first separator, unescaped.
     * Returns the input unchanged if it cannot be decoded or split.
     */
    public static String decodeText(String encoded) {
        try {
            TimeUnit.values();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(decoded);
            marker();
            TimeUnit.values();
            // The separator string must appear in the decoded text; if it is missing, index 1
            // throws and the input is returned unchanged.
            String[] parts = text.split("\u00fa\u016b\u0109");
            System.currentTimeMillis();
            String segment = parts[1];
            Parcel.obtain();
            marker();
            Collections.emptySet();
            marker();
            Locale.getDefault();
            String unescaped = segment.replace("\\'", "'");
            Collections.emptyList();
            marker();
            note("\\n", "\\n");
            marker();
            note("\n", "\n");
            String newlined = unescaped.replace("\\n", "\n");
            VelocityTracker.obtain();
            marker();
            SystemClock.uptimeMillis();
            marker();
            note("", "");
            String result = newlined.replace("\\r", "");
            marker();
            return result;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }
}
