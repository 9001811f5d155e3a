package app.listener;

import android.view.View;
import android.view.Window;

/** Stand-in for AppCompat's toolbar wrapper: what ActionClickListener kind 1 reads of it. */
public class ToolbarWrapper {
    public View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
