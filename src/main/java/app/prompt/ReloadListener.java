/*
 * Reopens the licence prompt with the title and message stored at construction, so each press
 * shows a fresh verify dialog with the same texts.
 */
package app.prompt;

import android.app.Activity;
import android.content.DialogInterface;

import app.config.AppConfig;

/** The expired dialog's button: asks for the licence key again. */
public final class ReloadListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String title;
    public final String message;

    public ReloadListener(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.verify(activity, title, message);
    }
}
