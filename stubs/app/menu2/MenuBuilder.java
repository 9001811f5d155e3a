package app.menu2;

/** Stand-in for AppCompat's menu builder: the callback told of a mode change. */
public class MenuBuilder {
    public MenuCallback callback;
}
