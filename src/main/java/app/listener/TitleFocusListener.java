/*
 * A focus listener with two behaviours, chosen by kind. Kind 0 passes focus changes to the
 * listener registered on a SearchView. Any other kind treats the target as a WebViewActivity and
 * switches its address field: gaining focus clears the field when the active page has a URL, and
 * losing focus shows the page title, shortened if long, and hides the soft keyboard. The
 * activity's active view decides which of its two web views supplies the URL or title.
 */
package app.listener;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.boot.EncodedStrings;
import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;

public final class TitleFocusListener implements View.OnFocusChangeListener {
    // Selects which of the focus actions in onFocusChange this listener performs.
    public final int kind;
    /**
     * Either a SearchView for kind 0 or a WebViewActivity for any other kind, cast in
     * onFocusChange to match.
     */
    public final KeyEvent.Callback target;

    public TitleFocusListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
        tag();
    }

    public static void verify(String left, String right) {
    }

    // Decodes an encoded Base64 string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String input) {
        try {
            String plain = new String(Base64.decode(input, Base64.DEFAULT));
            return plain.split("b\u016b\u010d")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            return input;
        }
    }

    public static String tag() {
        return "hp02or7qb09zi0red97qv9o5";
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                SearchView searchView = (SearchView) this.target;
                View.OnFocusChangeListener userListener = searchView.mOnQueryTextFocusChangeListener;
                if (userListener != null) {
                    // The SearchView is passed as the source instead of v, so the registered
                    // listener sees the SearchView and not its inner child view.
                    userListener.onFocusChange(searchView, hasFocus);
                }
                tag();
                return;
            default:
                WebViewActivity activity = (WebViewActivity) this.target;
                ViewGroup webView = activity.activeView;
                // When the activity has no active view, nothing happens, and the keyboard is not
                // hidden either.
                if (webView != null) {
                    String activeUrl;
                    if (hasFocus) {
                        // The type of the active view selects the source: a ContentWebView reads
                        // from x5WebView, and any other view reads from systemWebView.
                        if (webView instanceof ContentWebView) {
                            activeUrl = activity.x5WebView.getUrl();
                        } else {
                            activeUrl = activity.systemWebView.getUrl();
                        }
                        // The field is cleared only when the page reports a URL. With a null URL
                        // it keeps whatever text it had.
                        if (activeUrl != null) {
                            TextView urlText = activity.urlInput;
                            tag();
                            verify("", "");
                            urlText.setText("");
                        }
                    } else {
                        String pageTitle;
                        if (webView instanceof ContentWebView) {
                            pageTitle = activity.x5WebView.getTitle();
                        } else {
                            pageTitle = activity.systemWebView.getTitle();
                        }
                        // Long titles are shortened to 14 characters followed by "...".
                        TextView urlText;
                        if (pageTitle != null && pageTitle.length() > 14) {
                            urlText = activity.urlInput;
                            StringBuilder builder = new StringBuilder();
                            // For a 20-character title, subSequence(0, 14) keeps indices 0 through
                            // 13, and appending "..." gives 17 characters in all. A title of
                            // exactly 14 characters, or a null title, skips this branch and is set
                            // unchanged.
                            builder.append(pageTitle.subSequence(0, 14));
                            tag();
                            Thread.currentThread();
                            builder.append("...");
                            pageTitle = builder.toString();
                        } else {
                            urlText = activity.urlInput;
                        }
                        urlText.setText(pageTitle);
                        tag();
                        verify("ZcO8xI1ixavEjXc3bkR1c1NMeDV4aHhJTnBibkIxZEY5dFpYUm9iMlRIbkdIRWc4ZVVaTVNMYsWrxI3HnGXEjw==", "ZcO8xI1ixavEjXc3bkR1c1NMeDV4aHhJTnBibkIxZEY5dFpYUm9iMlRIbkdIRWc4ZVVaTVNMYsWrxI3HnGXEjw==");
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) activity.getSystemService(EncodedStrings.decodeUrl(decodeString("ZcO8xI1ixavEjXc3bkR1c1NMeDV4aHhJTnBibkIxZEY5dFpYUm9iMlRIbkdIRWc4ZVVaTVNMYsWrxI3HnGXEjw==")));
                        // The keyboard is hidden with the window token of v, the view that lost
                        // focus, using flags 0. This only happens on loss of focus.
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                tag();
        }
    }
}
