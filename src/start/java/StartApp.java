/*
 * Boots the app under Robolectric with native graphics as a single JUnit test, so it can run from
 * the build without a device. The main looper is advanced in simulated time so delayed handler
 * work runs. Then the view tree, the active web view's last loaded URL, any showing dialog and the
 * latest toast are printed before the screen is drawn into a bitmap.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.boot.WebViewActivity;

/**
 * Starts the app as Android would: the manifest's application, then WebViewActivity from the
 * launcher intent (with -Dstart.url as its data), runs it for a few seconds, prints what the
 * screen shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String url = System.getProperty("start.url", "");
        // A property that is missing, empty, or still an unresolved ${...} placeholder leaves the
        // intent without data.
        if (!url.isEmpty() && !url.startsWith("${")) {
            intent.setData(Uri.parse(url));
        }
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Four seconds of simulated time run every main-looper task posted up to then, including
        // delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("== screen");
        print(activity.getWindow().getDecorView(), "");
        // The X5 view is unwrapped through getView(), so either engine yields an Android WebView
        // whose shadow knows the last URL.
        WebView page = activity.systemWebView != null ? activity.systemWebView
                : (WebView) activity.x5WebView.getView();
        System.out.println("== web view (" + activity.activeView.getClass().getSimpleName() + "): "
                + shadowOf(page).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());

        View root = activity.getWindow().getDecorView();
        // The bitmap is laid out and drawn at exactly 1080 by 1920 pixels, whatever the configured
        // screen size.
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog lives in its own window, so it is drawn by hand over the screen. First comes a
        // translucent black wash, then the dialog at 4/5 of the width (864 px), shifted 108 px
        // right so both margins match. It is centred vertically: for example, a 400 px tall box
        // starts at (1920 - 400) / 2 = 760.
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            box.measure(View.MeasureSpec.makeMeasureSpec(width * 4 / 5, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.translate(width / 10f, (height - box.getMeasuredHeight()) / 2f);
            box.draw(canvas);
        }
        // The path is relative to the working directory; target must already exist or
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Skips hidden views and their subtrees. A view is printed only if it has an id, is a TextView
     * or is a WebView, but children are still visited. Indentation therefore follows depth in the
     * tree, not the printed lines.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() || view instanceof WebView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // Ids without a resource entry, such as generated ones, throw
            // Resources.NotFoundException and print no name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
