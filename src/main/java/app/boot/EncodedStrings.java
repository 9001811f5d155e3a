/*
 * Both methods return the very string they are given, null included, and do no work.
 */
package app.boot;

/**
 * The hidden strings pass through as they are: no decoder ships with the app,
 * so every blanked string stays blank.
 */
public final class EncodedStrings {

    public static String decode(String value) {
        return value;
    }

    public static String decodeUrl(String value) {
        return value;
    }
}
