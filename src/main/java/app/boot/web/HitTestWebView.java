/*
 * Adds only a one-argument constructor over android.webkit.WebView; nothing else is changed.
 */
package app.boot.web;

import android.content.Context;
import android.webkit.WebView;

/** Android's web view, used when the prefs choose it over X5's. */
public class HitTestWebView extends WebView {

    public HitTestWebView(Context context) {
        super(context);
    }
}
