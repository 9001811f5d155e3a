/*
 * Hides the bar only if its progress has reached 100 when the animation ends; an animation that
 * stops earlier leaves the bar shown. Any kind other than 0 casts the owner to WebViewHost.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the bar once its progress animation has reached 100: 0 the controller's, 1 the host's. */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimationEndListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ProgressBar bar = kind == 0 ? ((WebViewController) owner).progressBar : ((WebViewHost) owner).progressBar;
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
