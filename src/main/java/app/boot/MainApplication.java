/*
 * Keeps process-wide state. A handler bound to the main looper is created when the class loads,
 * and onCreate records the application context and the main thread's id.
 */
package app.boot;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class MainApplication extends Application {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Context instance;
    public static int mainThreadId;
    // Set while a video is fullscreen; the back key then restores the window
    public static boolean ready;
    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = getApplicationContext();
        mainThreadId = Process.myTid();
    }
}
