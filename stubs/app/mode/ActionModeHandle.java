package app.mode;

/** Stand-in for AppCompat's action mode: the close button of ActionClickListener kind 0 finishes it. */
public interface ActionModeHandle {
    void finish();
}
