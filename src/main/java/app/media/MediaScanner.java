/*
 * scanFile returns at once. The work is posted to the main handler as a DispatchTask with code 12,
 * carrying the file and the context.
 */
package app.media;

import android.content.Context;

import java.io.File;

import app.boot.MainApplication;
import app.listener.DispatchTask;

public final class MediaScanner {
    public static int state;

    // Announces a saved file to the media scanner and tells the user, on the UI thread
    public static void scanFile(Context context, File file) {
        MainApplication.mainHandler.post(new DispatchTask(file, 12, context));
    }
}
