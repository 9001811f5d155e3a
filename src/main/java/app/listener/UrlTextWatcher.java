/*
 * All three TextWatcher callbacks have empty bodies, so no edit to the text runs any code. The
 * activity and kind given to the constructor are kept in final fields.
 */
package app.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.boot.WebViewActivity;

/** Watches the URL bar's text; the bar acts only on Enter and search. */
public final class UrlTextWatcher implements TextWatcher {
    public final WebViewActivity activity;
    public final int kind;

    public UrlTextWatcher(WebViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
