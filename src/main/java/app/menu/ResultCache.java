/*
 * One shared synchronized map; Hashtable rejects null keys and values.
 */
package app.menu;

import java.util.Hashtable;

public final class ResultCache {
    public static final Hashtable<String, String> values = new Hashtable<String, String>();
}
