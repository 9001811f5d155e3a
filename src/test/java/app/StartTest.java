package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnX5View() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.activeView instanceof ContentWebView);
        android.webkit.WebView inner = (android.webkit.WebView) activity.x5WebView.getView();
        System.out.println("URL " + shadowOf(inner).getLastLoadedUrl());
    }
}
