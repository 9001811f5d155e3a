/*
 * One WebViewClient serves two hosts, selected by mode. Mode 0 treats target as the main
 * WebViewActivity, while the non-zero branches treat it as a WebViewController with its own
 * progress bar. In mode 0, a finished page schedules a delayed handler message, refreshes the
 * navigation buttons and runs the configured and built-in scripts, and each link is checked
 * against known schemes and an optional in-app domain list. Elsewhere, page start and finish
 * report the url or title back to the activity, and a link either goes to an external intent or
 * restarts the progress animation. Script and scheme text is decoded through decodeScript and then
 * EncodedStrings.decodeUrl.
 */
package app.actions;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.webview.WebViewController;
import app.config.AppConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class PageWebClient extends WebViewClient {
    /**
     * Chooses the branch in every callback and decides how target is cast. Mode 0 casts to
     * WebViewActivity and non-zero branches cast to WebViewController, so a mismatched pair throws
     * ClassCastException on the first callback that casts.
     */
    public final int mode;
    /**
     * Cast on each use according to mode, never stored as a typed reference.
     */
    public final Object target;

    public PageWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blankText();
    }

    public static String blankText() {
        return "";
    }

    // Decodes a Base64 payload, keeps the segment after the marker and unescapes it.
    public static String decodeScript(String value) {
        String part;
        try {
            Locale.getDefault();
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(decoded);
            blankText();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = text.split("");
            Resources.getSystem();
            // An index error or a decoding failure goes to the catch, which returns the input
            // unchanged.
            part = parts[1];
        } catch (Exception ignored) {
            blankText();
            return value;
        }
        blankText();
        consumeWebPair("\\'", "\\'");
        blankText();
        consumeWebPair("'", "'");
        // The replacements run in a fixed order, each on the previous result, and only the final
        // string is returned.
        String unescaped = part.replace("\\'", "'");
        Executors.defaultThreadFactory();
        blankText();
        consumeWebPair("", "");
        blankText();
        Looper.getMainLooper();
        String withNewlines = unescaped.replace("", "\n");
        blankText();
        blankText();
        consumeWebPair("", "");
        String result = withNewlines.replace("", "");
        Resources.getSystem();
        blankText();
        return result;
    }

    public static void consumeWebPair(String left, String right) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                WebViewActivity webActivity = (WebViewActivity) target;
                // Message 0 is posted to the activity's handler five seconds after each finished
                // page. A second page finishing within that time posts another, because nothing
                // here removes the earlier one.
                webActivity.delayHandler.sendEmptyMessageDelayed(0, 5000);
                // updateNavButtons is skipped below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webActivity.updateNavButtons();
                }
                String pageScript = AppConfig.pageScript;
                blankText();
                String extraScript = "";
                consumeWebPair("", "");
                // The configured page script runs only when it is non-empty, and it runs before
                // the built-in scripts.
                if (!"".equals(pageScript)) {
                    webActivity.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                // The built-in script runs unless the configuration disables it.
                if (!AppConfig.defaultScriptDisabled) {
                    blankText();
                    webActivity.systemWebView.evaluateJavascript(EncodedStrings.decodeUrl(decodeScript("")), null);
                }
                WebView systemWebView = webActivity.systemWebView;
                blankText();
                System.currentTimeMillis();
                // The final script is built from a base part, an extra part when
                // extraScriptEnabled is set, and a trailing part, and is evaluated in one call.
                // Otherwise extraScript stays empty, so appending it adds nothing.
                StringBuilder script = new StringBuilder(EncodedStrings.decodeUrl(decodeScript("")));
                if (AppConfig.extraScriptEnabled) {
                    blankText();
                    Thread.currentThread();
                    extraScript = EncodedStrings.decodeUrl(decodeScript(""));
                }
                script.append(extraScript);
                blankText();
                consumeWebPair("", "");
                // Every evaluation here passes a null callback, so script results are discarded.
                systemWebView.evaluateJavascript(
                        script.append(EncodedStrings.decodeUrl(decodeScript(""))).toString(),
                        null
                );
                blankText();
                break;
            default:
                WebViewController controller = (WebViewController) target;
                // When loading ends, the progress bar is hidden and the web view is shown. The
                // page title then goes to the activity, but only if the controller still holds
                // one.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                WebViewActivity activity = controller.activity;
                if (activity != null) {
                    activity.navigateToInput(view.getTitle());
                }
                super.onPageFinished(view, url);
                blankText();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                // Only mode 1 forwards the starting url to navigateToInput, and that branch skips
                // the superclass call.
                WebViewActivity activity = ((WebViewController) target).activity;
                if (activity != null) {
                    activity.navigateToInput(url);
                }
                blankText();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                blankText();
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                blankText();
                break;
            default:
                super.onLoadResource(view, url);
                blankText();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 0:
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blankText();
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blankText();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In mode 1, a certificate error cancels the load. Other modes defer to the
                // default handling.
                handler.cancel();
                blankText();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                blankText();
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                blankText();
                // Returning null lets the WebView fetch every request itself in mode 1.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                blankText();
                return response;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Mode 1 converts the request to its url string so both overloads reach the same
                // decision in the string overload's default branch.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewController controller;
        switch (mode) {
            case 0:
                WebViewActivity activity = (WebViewActivity) target;
                // The scheme check runs on a lowercased copy. A url with an unknown scheme is
                // handed, as typed, to openIntentUri, and the WebView does not load it.
                boolean knownScheme = WebViewActivity.startsWithKnownScheme(activity, url.toLowerCase());
                if (!knownScheme) {
                    WebViewActivity.openIntentUri(activity, url);
                    return true;
                }
                String restrictedList = AppConfig.inAppDomains;
                blankText();
                Locale.getDefault();
                // An empty inAppDomains applies no restriction, so every known-scheme url loads in
                // the WebView.
                if (!restrictedList.equals("")) {
                    blankText();
                    String[] restricted = restrictedList.split(",");
                    String host = Uri.parse(url).getHost();
                    int length = restricted.length;
                    int i = 0;
                    boolean listed = false;
                    while (i < length) {
                        String domain = restricted[i];
                        // A host matches a listed domain exactly or as a subdomain, ignoring case.
                        // With example.com listed, m.example.com and Example.COM match but
                        // badexample.com does not. Entries are not trimmed, so an entry that
                        // follows ", " with a space never matches. A url without a host never
                        // matches.
                        if (host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))) {
                            listed = true;
                            break;
                        }
                        i++;
                    }
                    // Hosts outside the configured list open outside the app.
                    if (!listed) {
                        WebViewActivity.launchBrowserFor(activity.activity, url);
                        return true;
                    }
                }
                // Returning false lets the WebView load the url itself.
                return false;
            default:
                controller = (WebViewController) target;
                // Any path that breaks out of this block loads the url in the web view.
                loadInView:
                {
                    Uri uri;
                    boolean matchesFirstScheme;
                    try {
                        blankText();
                        System.currentTimeMillis();
                        // Urls starting with either of the first two decoded prefixes, with ftp,
                        // or with no scheme stay in the WebView. Any exception while decoding or
                        // parsing also falls out to the in-view load.
                        if (url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                            break loadInView;
                        }
                        blankText();
                        Thread.currentThread();
                        if (url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                            break loadInView;
                        }
                        blankText();
                        Collections.emptySet();
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blankText();
                        Collections.emptySet();
                        // Computed inside the try so that a decoding failure here still counts as
                        // an in-view load.
                        matchesFirstScheme = url.startsWith(EncodedStrings.decodeUrl(decodeScript("")));
                    } catch (Exception ignored) {
                        break loadInView;
                    }
                    blankText();
                    consumeWebPair("", "");
                    String webSchemeTwo = EncodedStrings.decodeUrl(decodeScript(""));
                    try {
                        // A url that starts with any prefix tested in this chain skips the inner
                        // checks and reaches the intent launch below.
                        if (!matchesFirstScheme) {
                            blankText();
                            SystemClock.uptimeMillis();
                            if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                                blankText();
                                consumeWebPair("", "");
                                if (!url.startsWith("")) {
                                    blankText();
                                    if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                                        blankText();
                                        consumeWebPair("", "");
                                        if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                                            blankText();
                                            System.nanoTime();
                                            if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                                                blankText();
                                                VelocityTracker.obtain();
                                                if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
                                                    blankText();
                                                    consumeWebPair("", "");
                                                    if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))
                                                            && !url.startsWith(webSchemeTwo)) {
                                                        blankText();
                                                        if (!url.startsWith(EncodedStrings.decodeUrl(decodeScript("")))) {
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
                        blankText();
                        Resources.getSystem();
                        // The intent action comes from a decoded string and carries the parsed
                        // uri, and returning true stops the WebView from loading it. If
                        // startActivity throws, for example ActivityNotFoundException when no app
                        // handles the intent, the empty catch falls through to the in-view load.
                        Intent intent = new Intent(EncodedStrings.decodeUrl(decodeScript("")), uri);
                        controller.context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }
                // Progress is reset to zero and the bar is shown before animateProgress runs, so
                // each in-view load starts its indicator from zero. Returning false lets the
                // WebView load the url.
                controller.progress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
        }
    }
}
