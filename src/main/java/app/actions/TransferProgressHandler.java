/*
 * Receives a download's reports on the main looper, so handleMessage may touch views even when the
 * download runs on another thread. The activity comes from the owner's extra field, which must
 * hold the WebViewActivity.
 */
package app.actions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import app.boot.WebViewActivity;
import app.listener.ActionClickListener;
import app.media.MediaScanner;
import app.ui.ToastHelper;

/** A TransferRequest's reports on the download bar: 0 progress, 1 done, 2 failed. */
public final class TransferProgressHandler extends Handler {
    public final ActionClickListener owner;

    public TransferProgressHandler(ActionClickListener owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        WebViewActivity activity = (WebViewActivity) owner.extra;
        switch (msg.what) {
            case 0:
                // arg1 carries the percentage, so 42 shows 42%.
                activity.headerTitle.setText(msg.arg1 + "%");
                break;
            case 1:
                File file = (File) msg.obj;
                activity.headerTitle.setText(file.getName());
                // Done and failed both re-enable the left button. Only success hands the file to
                // the media scanner; a failure shows obj's text in the header and a toast.
                activity.leftButton.setEnabled(true);
                MediaScanner.scanFile(activity, file);
                break;
            default:
                activity.headerTitle.setText(String.valueOf(msg.obj));
                activity.leftButton.setEnabled(true);
                ToastHelper.show(activity, String.valueOf(msg.obj));
        }
    }
}
