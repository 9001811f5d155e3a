/*
 * Builds the page-display stack for WebViewActivity. The constructor attaches a WebBridge and the
 * custom web and chrome clients, restores the saved text zoom, and applies JavaScript, storage,
 * cache and X5 extension settings. It also prepares the progress bar. The clients receive this
 * host and reach the view, activity and animator through its public fields. animateProgress later
 * drives the bar with a single shared ValueAnimator, replacing any animation still running, and
 * decodeText unpacks configuration strings used during setup.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.actions.BrowserWebClient;
import app.boot.EncodedStrings;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;
import app.config.AppConfig;
import app.util.PixelHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Hosts and configures the WebView instance with all client settings,
 * navigation handling, and progress UI.
 */
public final class WebViewHost {

    // Core references
    public final ContentWebView webView;
    public final ProgressBar progressBar;
    public final WebViewActivity activity;
    public final Context context;
    public WebSettings webSettings;

    // State
    public int loadState = 0;
    public ValueAnimator progressAnimator;

    // Fullscreen support
    public View customView;
    public View fullscreenView;
    public IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
    public View videoLoadingView;



    /**
     * Requires MainApplication.instance to be set, otherwise it throws IllegalStateException. The
     * activity is passed twice, once as activity and once as context.
     */
    public WebViewHost(WebViewActivity activity, ContentWebView webView, 
                       ProgressBar progressBar, WebViewActivity context) {
        // Both clients get this host while its final fields are still unassigned. They are
        // attached to the view only at the end, after all settings are in place.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        ChromeClient webChromeClient = new ChromeClient(this);

        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = webView.getSettings();

        WebBridge bridge = new WebBridge(this);
        blank();
        touch("", "");
        // The bridge is registered before any page loads, so scripts on the first page can already
        // reach it.
        webView.addJavascriptInterface(bridge,
            EncodedStrings.decodeUrl(decodeText("")));

        this.webSettings.setBlockNetworkImage(false);

        Context appCtx = MainApplication.instance;
        if (appCtx == null) throw new IllegalStateException();

        int defaultProfile = PixelHelper.textScale;
        SharedPreferences currentPrefs = AppConfig.prefs;
        blank();
        touch("", "");
        // AppConfig.prefs is created lazily with MODE_MULTI_PROCESS and reused by every later read
        // and write in this constructor.
        if (currentPrefs == null)
            AppConfig.prefs = appCtx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);

        SharedPreferences zoomPrefs = AppConfig.prefs;
        blank();
        TimeUnit.values();
        PixelHelper.textScale = zoomPrefs.getInt("", defaultProfile);
        // A stored zoom below 50 percent is treated as invalid. For example, a stored 30 is
        // replaced by 100, written back synchronously with commit, and then applied.
        if (PixelHelper.textScale < 50) {
            PixelHelper.textScale = 100;
            Context ctx = MainApplication.instance;
            if (ctx == null) throw new IllegalStateException();
            int value = PixelHelper.textScale;
            if (AppConfig.prefs == null)
                AppConfig.prefs = ctx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            AppConfig.prefs.edit().putInt("", value).commit();
        }

        int textAdjust = PixelHelper.textScale;
        this.webSettings.setTextZoom(textAdjust);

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

        String storedUA = AppConfig.userAgent;
        blank();
        // The platform default user agent is kept unless AppConfig supplies a non-empty one.
        if (!"".equals(storedUA))
            settings.setUserAgentString(AppConfig.userAgent);

        // AppConfig.cacheEnabled drives both the HTTP cache mode and the application cache below,
        // so the two stay consistent.
        if (AppConfig.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE leaves the application cache size effectively uncapped.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        Context appLevelCtx = webView.getContext().getApplicationContext();
        blank();
        // getDir creates the directory if it does not exist, so the path is valid before the cache
        // uses it. The database directory below is made the same way from the view's own context.
        File appCacheDir = appLevelCtx.getDir(EncodedStrings.decodeUrl(decodeText("")), Context.MODE_MULTI_PROCESS);
        settings.setAppCachePath(appCacheDir.getPath());

        Context cacheContext = webView.getContext();
        blank();
        touch("", "");
        File dbDir = cacheContext.getDir(EncodedStrings.decodeUrl(decodeText("")), Context.MODE_MULTI_PROCESS);
        settings.setDatabasePath(dbDir.getPath());

        // Uses the platform WebSettings constant, so HTTPS pages never load plain HTTP
        // subresources.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // This block only runs when the X5 extension is available. It passes two flags and one
        // integer in a Bundle through invokeMiscMethod.
        if (webView.getX5WebViewExtension() != null) {
            Bundle extensionConfig = new Bundle();
            blank();
            extensionConfig.putBoolean(EncodedStrings.decodeUrl(decodeText("")), true);
            blank();
            Executors.defaultThreadFactory();
            extensionConfig.putBoolean(EncodedStrings.decodeUrl(decodeText("")), false);
            blank();
            touch("", "");
            extensionConfig.putInt(EncodedStrings.decodeUrl(decodeText("")), 1);

            IX5WebViewExtension ext = webView.getX5WebViewExtension();
            blank();
            ext.invokeMiscMethod(EncodedStrings.decodeUrl(decodeText("")), extensionConfig);
        }

        IX5WebViewExtension miscExt = webView.getX5WebViewExtension();
        if (miscExt != null) miscExt.setScrollBarFadingEnabled(false);

        // Focus is requested several ways so the page can receive keyboard and touch input as soon
        // as it shows.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        this.progressBar.setProgress(0);
        // The bar uses a 0 to 100 scale, so callers pass percentages.
        this.progressBar.setMax(100);
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        int verticalPadding = 0;
        int horizontalPadding = -5;
        this.progressBar.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        this.progressBar.setSecondaryProgress(0);

        // Setting the clients last means the settings above are already in place when the clients
        // first receive callbacks.
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(webChromeClient);
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void touch(String first, String second) {}

    /** Decodes a Base64 string and takes the part after the separator. */
    public static String decodeText(String raw) {
        // Any failure, whether bad Base64 or too few pieces after splitting, is caught, and the
        // raw argument is returned unchanged.
        String result;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            String decoded = new String(bytes);
            blank();
            touch("", "");
            String[] parts = decoded.split("");
            Collections.emptySet();
            result = parts[1];
        } catch (Exception e) {
            blank();
            return raw;
        }
        Thread.currentThread();
        blank();
        touch("\\'", "\\'");
        blank();
        touch("'", "'");
        result = result.replace("\\'", "'");
        blank();
        Locale.getDefault();
        blank();
        touch("\n", "\n");
        result = result.replace("", "\n");
        Parcel.obtain();
        blank();
        Calendar.getInstance();
        blank();
        touch("", "");
        result = result.replace("", "");
        Resources.getSystem();
        blank();
        return result;
    }

    /** 平滑动画更新进度条值 */
    public final void animateProgress(final int fromProgress, final int toProgress, int durationMs) {
        // Only the update listeners are removed before cancel, so the old animation stops writing
        // to the bar. Its AnimationEndListener still receives onAnimationEnd from cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        // For example, animating from 20 to 80 over 300 ms produces integer steps that slow down
        // toward 80 under the decelerate interpolator. Each step is passed to a new
        // ValueUpdateListener bound to this host.
        progressAnimator = ValueAnimator.ofInt(fromProgress, toProgress);
        progressAnimator.addUpdateListener(new ValueUpdateListener(1, this));
        progressAnimator.addListener(new AnimationEndListener(1, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        blank();
    }

}
