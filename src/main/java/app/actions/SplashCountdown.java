/*
 * Kind 0 writes the seconds left into the countdown text on each tick; any other kind acts only
 * once the time is up.
 */
package app.actions;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;

import app.boot.WebViewActivity;

/** 0: counts the start page down, then goes on as a skip does; 1: turns a fullscreen video to landscape. */
public final class SplashCountdown extends CountDownTimer {
    public final WebViewActivity activity;
    public final int kind;

    public SplashCountdown(WebViewActivity activity, long total, long tick, int kind) {
        super(total, tick);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (kind == 0) {
            // Rounds up to whole seconds, so 2001 ms shows 3 and 1000 ms shows 1.
            activity.countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public final void onFinish() {
        if (kind != 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (activity.startPage.getVisibility() == View.VISIBLE) {
            new SkipStartListener(activity, true, 1).onClick(activity.countdownText);
        }
    }
}
