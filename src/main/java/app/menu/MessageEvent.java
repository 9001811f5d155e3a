/*
 * An immutable pair of a code and optional data; the one-argument constructor leaves data null.
 */
package app.menu;

/** What the event bus carries: 33221 loads the URL in data, 332341 a video went fullscreen. */
public final class MessageEvent {
    public final int code;
    public final Object data;

    public MessageEvent(int code) {
        this(code, null);
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
