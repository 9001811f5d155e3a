package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Stand-in for AppCompat's SearchView: only the focus listener that TitleFocusListener kind 0 forwards to. */
public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    /**
     * Builds an empty layout, unlike AppCompat's SearchView, which inflates its query field here.
     */
    public SearchView(Context context) {
        super(context);
    }
}
