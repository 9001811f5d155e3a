/*
 * Holds the engine choice; mode starts as X5.
 */
package app.prefs;

public final class WebPrefs {
    public static final int X5 = 0;
    public static final int SYSTEM = 1;
    // The engine of the web view: X5's or Android's
    public static int mode = X5;
}
