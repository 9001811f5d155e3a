/*
 * Downloads one URL on a background thread. start() marks the request started and runs run() on a
 * new Thread, which opens an HttpURLConnection with the configured timeout and streams the body
 * into the public Downloads folder. The listener gets what 0 with arg1 as the percent done, at
 * most once per interval, then what 1 with the saved File, or what 2 with the exception's text if
 * any step fails. config, interval and listener must be set before start(), because the worker
 * thread reads them.
 */
package app.transfer;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.actions.TransferProgressHandler;
import app.menu.AppUtils;

/** Fetches a URL into the download folder on its own thread, reporting to its listener. */
public final class TransferRequest implements Runnable {
    public final String url;
    public final Config config = new Config();
    public String title;
    public boolean enabled;
    public Object extras;
    // Milliseconds between two progress reports
    public int interval;
    public TransferProgressHandler listener;
    public boolean started;

    public static final class Config {
        public final Timing timing = new Timing();
    }

    public static final class Timing {
        // Connect and read timeout, in milliseconds
        public int timeout;
    }

    public TransferRequest(String url) {
        this.url = url;
    }

    public void start() {
        started = true;
        new Thread(this).start();
    }

    // The name that the server's Content-Disposition gave, else the URL's last segment
    private String fileName() {
        Object name = AppUtils.params == null ? null : AppUtils.params.get(url);
        if (name == null || name.toString().trim().isEmpty()) {
            name = Uri.parse(url).getLastPathSegment();
        }
        // Falls back to "download" when no name is found. getName() keeps only the last path part,
        // so a name such as "a/b.zip" is saved as "b.zip" inside the Downloads folder.
        return name == null ? "download" : new File(name.toString().trim()).getName();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout of 0, the int default, means HttpURLConnection waits without limit.
            connection.setConnectTimeout(config.timing.timeout);
            connection.setReadTimeout(config.timing.timeout);
            // Responses of 400 and above become an IOException, which is reported below as what 2
            // like any other failure.
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException(connection.getResponseCode() + " " + url);
            }
            long total = connection.getContentLengthLong();
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            File file = new File(folder, fileName());
            long done = 0;
            long reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // reported starts at 0, so the first chunk always reports. When the length is
                    // unknown (total of -1 or 0), no progress is sent. Example: 4096 of 16384
                    // bytes gives 409600 / 16384 = 25; this is computed in long so large files
                    // don't overflow.
                    if (total > 0 && System.currentTimeMillis() - reported >= interval) {
                        reported = System.currentTimeMillis();
                        listener.obtainMessage(0, (int) (done * 100 / total), 0).sendToTarget();
                    }
                }
            } finally {
                connection.disconnect();
            }
            listener.obtainMessage(1, file).sendToTarget();
        } catch (Exception e) {
            listener.obtainMessage(2, e.toString()).sendToTarget();
        }
    }
}
