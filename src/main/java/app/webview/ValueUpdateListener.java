/*
 * On each animation frame, writes the animated int onto the bar and into the owner's field:
 * progress for the controller, loadState for the host. The owner's field thus always matches what
 * the bar shows.
 */
package app.webview;

import android.animation.ValueAnimator;

/** The progress animation's value on the bar: 0 the controller's, 1 the host's. */
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ValueUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewController controller = (WebViewController) owner;
            controller.progress = value;
            controller.progressBar.setProgress(value);
        } else {
            WebViewHost host = (WebViewHost) owner;
            host.loadState = value;
            host.progressBar.setProgress(value);
        }
    }
}
