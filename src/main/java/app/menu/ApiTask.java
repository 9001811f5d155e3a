/*
 * Makes a blocking request to the API address and reads the whole reply, so run must not be called
 * on the main thread, where Android forbids network access.
 */
package app.menu;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import app.boot.WebViewActivity;

/** Asks the configured API for an address; one that comes back is loaded through MessageEvent 33221. */
public final class ApiTask implements Runnable {
    public final WebViewActivity activity;
    public final String url;
    public final boolean isGuest;

    public ApiTask(WebViewActivity activity, String url, boolean isGuest) {
        this.activity = activity;
        this.url = url;
        this.isGuest = isGuest;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String reply;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter reads the body as one token. An empty body gives an empty
                // reply, and the text is trimmed before the check below.
                reply = scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
            } finally {
                connection.disconnect();
            }
            if (reply.startsWith("http://") || reply.startsWith("https://")) {
                EventBus.getDefault().post(new MessageEvent(33221, reply));
            }
        } catch (Exception e) {
            // no answer: the app goes on as it was
        }
    }
}
