/*
 * Hands a download address to whatever app handles ACTION_VIEW for it, using the activity of the
 * listener that queued the task.
 */
package app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.actions.DownloadStartListener;

import ui.PageListener;

/** A download that handleLink turned down goes to another app: 10 from X5's view, 11 from Android's. */
public final class ExternalViewTask implements Runnable {
    public final int kind;
    public final DispatchTask task;

    public ExternalViewTask(int kind, DispatchTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        // Kind 10 reads the owner of a PageListener target; any other kind treats the target as a
        // DownloadStartListener. The payload must be the address string.
        Activity activity = kind == 10 ? ((PageListener) task.target).owner : ((DownloadStartListener) task.target).activity;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) task.payload)));
    }
}
