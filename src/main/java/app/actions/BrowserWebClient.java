/*
 * Routes page navigation, loading and error callbacks of a Tencent X5 WebView to one of two kinds
 * of owner, chosen by the constructor's mode. Mode 0 works with a WebViewActivity: it sends links
 * to an external browser or an intent handler unless they belong to the configured in-app domains,
 * and after each page it tints the status bar and runs configured and built-in scripts. Any other
 * mode works with a WebViewHost: some URL prefixes are started as activities, and the rest load in
 * the view while a progress bar runs until the page finishes. Most callbacks branch only on mode
 * and otherwise defer to the WebViewClient defaults.
 */
package app.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.webview.WebViewHost;

import java.util.Collections;
import java.util.Locale;

import app.util.PixelHelper;
import app.config.AppConfig;

public final class BrowserWebClient extends WebViewClient {

    // 0: target is a WebViewActivity; any other value: target is a WebViewHost
    public final int mode;
    /**
     * Each callback casts this to the type its mode expects, so a target of the wrong type fails
     * with ClassCastException only when a callback of that mode runs.
     */
    public final Object target;

    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blank();
    }

    /**
     * Decodes a Base64 payload, takes its second piece and unescapes it; returns the input if decoding fails.
     */
    public static String decodeBase64Text(String encoded) {
        String part;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            blank();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = decoded.split("");
            Looper.getMainLooper();
            part = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        Locale.getDefault();
        blank();
        blank();
        System.nanoTime();
        // Unescapes quotes by turning each backslash-quote pair into a plain single quote.
        String unescaped = part.replace("\\'", "'");
        blank();
        Collections.emptyList();
        blank();
        ignore("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        blank();
        blank();
        ignore("", "");
        String result = withBreaks.replace("", "");
        SystemClock.uptimeMillis();
        blank();
        return result;
    }

    public static void ignore(String first, String second) {}

    public static String blank() {
        return "";
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only mode 0 is handled apart; every other value, including 1, takes the WebViewHost
        // branch.
        switch (mode) {
            case 0: {
                WebViewActivity activity = (WebViewActivity) target;
                // The lowercased URL is checked, so scheme matching ignores case.
                if (WebViewActivity.startsWithKnownScheme(activity, url.toLowerCase())) {
                    int notListed = 0;
                    String keywords = AppConfig.inAppDomains;
                    blank();
                    System.nanoTime();
                    // An empty domain list means no restriction, so notListed stays 0 and the
                    // WebView loads the URL.
                    if (!keywords.equals("")) {
                        blank();
                        System.currentTimeMillis();
                        notListed = 1;
                        // A null host, such as from a URL with no authority, matches no keyword
                        // and therefore goes to the external browser.
                        String host = Uri.parse(url).getHost();
                        for (String keyword : keywords.split(",")) {
                            // A host matches a keyword exactly or as a subdomain, ignoring case:
                            // with keyword example.com, m.example.com matches through the endsWith
                            // test, but badexample.com does not. Keywords are compared as split,
                            // without trimming spaces.
                            if (host != null && (host.equalsIgnoreCase(keyword) || host.toLowerCase().endsWith("." + keyword.toLowerCase()))) {
                                notListed = 0;
                            }
                        }
                    }
                    if (notListed == 1) {
                        // The external browser handles the URL, and the break leads to returning
                        // true, so the WebView does not load it.
                        WebViewActivity.launchBrowserFor(activity.activity, url);
                    } else
                        return false;
                } else {
                    // URLs with an unknown scheme go to the intent handler and are not loaded in
                    // the WebView.
                    WebViewActivity.openIntentUri(activity, url);
                }
                break;
            }
            default: {
                WebViewHost host = (WebViewHost) target;
                // Every break out of this block skips the intent handling and goes on to reset the
                // progress bar and return false, so the WebView loads the URL itself.
                loadInView:
                {
                    Uri uri;
                    boolean firstPrefix;
                    try {
                        blank();
                        ignore("", "");
                        if (url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                            break loadInView;
                        }
                        blank();
                        if (url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                            break loadInView;
                        }
                        blank();
                        ignore("ftp", "ftp");
                        // FTP URLs are always loaded in the WebView rather than handed to another
                        // app.
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme cannot form a useful intent, so it is loaded in the
                        // view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        firstPrefix = url.startsWith(EncodedStrings.decode(decodeBase64Text("")));
                    } catch (Exception e) {
                        // A failure while parsing or matching prefixes also falls back to loading
                        // in the view.
                        break loadInView;
                    }
                    blank();
                    ignore("", "");
                    String lastPrefix = EncodedStrings.decode(decodeBase64Text(""));
                    try {
                        // URLs without any of the handled prefixes are neither started nor loaded
                        if (!firstPrefix) {
                            blank();
                            ignore("", "");
                            if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                blank();
                                ignore("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                        blank();
                                        ViewConfiguration.getPressedStateDuration();
                                        if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                            blank();
                                            ignore("", "");
                                            if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                                blank();
                                                ignore("", "");
                                                if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                                    blank();
                                                    ignore("", "");
                                                    if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        blank();
                                                        SystemClock.uptimeMillis();
                                                        if (!url.startsWith(EncodedStrings.decode(decodeBase64Text("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        blank();
                        ignore("", "");
                        // The intent action is derived through EncodedStrings.decode, and the
                        // parsed URI is its data.
                        String action = EncodedStrings.decode(decodeBase64Text(""));
                        Intent intent = new Intent(action, uri);
                        // If no activity can handle the intent, startActivity throws, and the
                        // catch below lets the URL load in the WebView instead.
                        host.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the WebView
                    }
                }

                // Resets the load state and shows an empty progress bar, then asks the host to
                // animate it from 0 toward 95 over 400. The page-finished callback later hides the
                // bar.
                host.loadState = 0;
                host.progressBar.setProgress(0);
                host.progressBar.setVisibility(View.VISIBLE);
                host.animateProgress(0, 95, 400);
                return false;
            }
        }
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            // In mode 1, returning null lets the WebView fetch every resource itself. Other modes
            // use the default behaviour.
            case 1: {
                blank();
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                blank();
                return response;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1: {
                // Mode 1 passes the request's URL to the string overload, which takes its
                // WebViewHost branch. Other modes keep the default handling of request-based
                // navigation.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1: {
                // In mode 1, a certificate error cancels the load rather than letting it proceed.
                handler.cancel();
                blank();
                return;
            }
            default: {
                super.onReceivedSslError(view, handler, error);
                blank();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1: {
                // Both branches keep the default error handling.
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                return;
            }
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                WebViewHost host = (WebViewHost) target;
                // The started URL is shown through the host's activity only when one is attached.
                // Mode 1 does not call the default handler here.
                if (host.activity != null) {
                    host.activity.navigateToInput(url);
                }
                blank();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                blank();
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebViewActivity activity = (WebViewActivity) target;
                super.onPageFinished(view, url);
                String themeColor = AppConfig.statusBarColor;
                blank();
                SystemClock.elapsedRealtime();
                String extraScript = "";
                // Without a configured colour, take one from the rendered page
                if ("".equals(themeColor)) {
                    Bitmap cache = view.getDrawingCache();
                    if (cache != null) {
                        int pixel = cache.getPixel(100, 3);
                        PixelHelper.applyPixelColor(activity, pixel);
                    }
                }
                // Queues message 0 on the activity's delay handler to run 5000 ms after each
                // finished page.
                activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // The navigation buttons are refreshed only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                // Scripts run in a fixed order: the configured page script if set, then the
                // default script unless it is disabled, then a composed script.
                if (!"".equals(AppConfig.pageScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                if (!AppConfig.defaultScriptDisabled) {
                    WebView scriptView = activity.x5WebView;
                    blank();
                    ignore("", "");
                    scriptView.evaluateJavascript(EncodedStrings.decode(decodeBase64Text("")), null);
                }

                WebView pageView = activity.x5WebView;
                blank();
                String baseScript = EncodedStrings.decode(decodeBase64Text(""));
                // The composed script joins the base part, then the extra part (left empty unless
                // the extra script is enabled), then a trailing part, and runs them in one
                // evaluateJavascript call.
                StringBuilder builder = new StringBuilder(baseScript);
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    ignore("", "");
                    extraScript = EncodedStrings.decode(decodeBase64Text(""));
                }
                StringBuilder withExtra = builder.append(extraScript);
                blank();
                Thread.currentThread();
                pageView.evaluateJavascript(withExtra.append(EncodedStrings.decode(decodeBase64Text("")))
                        .toString(), null);
                blank();
                return;
            }

            default: {
                WebViewHost host = (WebViewHost) target;
                // Hides the progress bar that was shown when the URL began loading, and makes the
                // WebView visible.
                host.progressBar.setVisibility(View.GONE);

                host.webView.setVisibility(View.VISIBLE);
                if (host.activity != null) {
                    // The page title replaces the URL that mode 1 showed when the page started.
                    host.activity.navigateToInput(view.getTitle());
                }
                super.onPageFinished(view, url);
                blank();
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches keep the default resource-loading callback.
        switch (mode) {
            case 1: {
                super.onLoadResource(view, url);
                blank();
                return;
            }
            default: {
                super.onLoadResource(view, url);
                blank();
            }
        }
    }

}
