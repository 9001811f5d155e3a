package app.menu2;

/** Stand-in for AppCompat's menu builder callback. */
public interface MenuCallback {
    void onModeChange(MenuBuilder menu);
}
