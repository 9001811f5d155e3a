/*
 * Adds only a one-argument constructor over the X5 WebView, so it behaves as that view.
 */
package app.boot.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The X5 web view the app shows. */
public class ContentWebView extends WebView {

    public ContentWebView(Context context) {
        super(context);
    }
}
