/*
 * Opens a JavaScript-enabled X5 page and exposes X5ButtonBridge to it under the name x5bridge.
 */
package app.boot;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import app.actions.X5ButtonBridge;
import app.boot.web.ContentWebView;
import app.config.AppConfig;

/** Shows the home URL, or the intent's data, in an X5 view whose page can call X5ButtonBridge. */
public class JsBridgeActivity extends Activity {
    public ContentWebView webView;

    // The X5 view on the intent's data, or else the home URL
    public static ContentWebView showPage(Activity activity) {
        ContentWebView view = new ContentWebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        // The view becomes the whole content before loading, and the intent's data uri takes
        // precedence over the configured home URL.
        activity.setContentView(view);
        Uri data = activity.getIntent().getData();
        view.loadUrl(data != null ? data.toString() : AppConfig.homeUrl);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = showPage(this);
        // The page's scripts reach the bridge as the global x5bridge.
        webView.addJavascriptInterface(new X5ButtonBridge(this), "x5bridge");
    }
}
