/*
 * Robolectric tests for moving files between the page and the device. They cover uploads through
 * the file chooser and the camera on both engines, downloads the engine reports, the download bar
 * run by LinkTask, the bridge's down for data URLs, and the long-press image menu. Work that
 * finishes on other threads is awaited with poll, which alternates main-looper idling with short
 * sleeps. Real fetches go to a local server set up by serve. Files the tests write are deleted in
 * finally blocks, so no run leaves files behind for the next one.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.prefs.WebPrefs;
import app.task.LinkTask;
import app.webview.JsBridge;
import app.webview.WebBridge;

public class TransfersTest extends AppTest {
    /**
     * Short payloads that begin with the PNG, JPEG and PDF signatures. The bridge detects the type
     * from these leading bytes, which is how photo.dat is saved as jpg.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0};
    private static final byte[] JPG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16};
    private static final byte[] PDF = "%PDF-1.4 report".getBytes();

    /**
     * All-files access: Robolectric 4.18.1 has no setter for it; Environment.isExternalStorageManager() needs an
     * external dir (else it fails) and then reads the app op, which Robolectric allows by default.
     */
    private static void storageAccess() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * Newest AlertDialog, which is each time the one the last action opened.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the main looper and the background threads run until done, for at most 5 s. */
    private static void poll(BooleanSupplier done) {
        // The check runs before each round, so a condition that is already met returns at once.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(10);
            LockSupport.parkNanos(15_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page's file input as the engine reports it to the app's chrome client; the user picks an option. */
    private static AtomicReference<Object> choose(WebViewActivity activity, int item) {
        // A non-null starting value, so that a null answer from the app can be told apart from no
        // answer at all.
        AtomicReference<Object> got = new AtomicReference<>("nothing yet");
        WebView view = page(activity);
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        assertTrue(client.onShowFileChooser(view, got::set, null));
        // The app shows its own picker. Index 0 is Camera, 1 is File and 2 is Cancel.
        assertArrayEquals(new CharSequence[]{"Camera", "File", "Cancel"}, shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(item);
        return got;
    }

    /**
     * Takes the next activity started for a result and checks its request code: 10000 for the file
     * chooser and 11 for the camera.
     */
    private static IntentForResult started(WebViewActivity activity, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void uploadOnX5GivesThePageTheChosenFileOrPhoto() throws Exception {
        WebViewActivity activity = start(null);
        AtomicReference<Object> got = choose(activity, 1);
        IntentForResult chooser = started(activity, 10000);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        Uri file = Uri.parse("content://docs/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // A single picked file reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{file}, (Uri[]) got.get());

        // The older file input: the X5 wrapper hands openFileChooser on to ChromeClient; a camera shot
        Object client = shadowOf(page(activity)).getWebChromeClient();
        // The method is looked up and called by reflection on the client's runtime class.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) got::set, "image/*", "camera");
        shadowOf(dialog()).clickOnItem(0);
        IntentForResult camera = started(activity, 11);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to activity.cameraUri, given as EXTRA_OUTPUT.
        assertEquals(activity.cameraUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Through the older entry, a result with no data gives the bare cameraUri, not an array.
        assertEquals(activity.cameraUri, got.get());
    }

    @Test
    public void uploadOnAndroidGivesThePageSeveralFilesOrThePhoto() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        WebViewActivity activity = start(null);
        AtomicReference<Object> got = choose(activity, 1);
        Uri a = Uri.parse("content://docs/a");
        Uri b = Uri.parse("content://docs/b");
        // Two picked files come back as ClipData items; the page gets them in clip order.
        ClipData clip = new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a));
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(started(activity, 10000).intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{a, b}, (Uri[]) got.get());

        got = choose(activity, 0);
        shadowOf(activity).receiveResult(started(activity, 11).intent, Activity.RESULT_OK, null);
        // Through the newer entry, the photo comes back as a one-element array holding cameraUri.
        assertArrayEquals(new Uri[]{activity.cameraUri}, (Uri[]) got.get());
    }

    @Test
    public void cancelledUploadGivesThePageNull() {
        WebViewActivity activity = start(null);
        // All three ways of backing out give the page null: the Cancel item, cancelling the picker
        // dialog, and a chooser result of RESULT_CANCELED.
        AtomicReference<Object> got = choose(activity, 2);
        assertNull(got.get());
        got = choose(activity, 1);
        dialog().cancel();
        idle(10);
        assertNull(got.get());
        got = choose(activity, 1);
        shadowOf(activity).receiveResult(started(activity, 10000).intent, Activity.RESULT_CANCELED, null);
        assertNull(got.get());
    }

    /** The engine reports a download: refused with links off (another app gets it), taken with links on. */
    private static void pageDownloads(WebViewActivity activity) {
        String url = "http://127.0.0.1:1/file.zip";
        AppConfig.linksEnabled = false;
        // With links off, the download is handed to another app through ACTION_VIEW. That happens
        // off the main thread, hence the poll.
        shadowOf(page(activity)).getDownloadListener().onDownloadStart(url, "", "", "application/zip", 10);
        poll(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("Downloads are turned off", ShadowToast.getTextOfLatestToast());

        // Links on: the blank prefix matches every URL, so the page loads "" + url + "" + url + ""
        AppConfig.linksEnabled = true;
        shadowOf(page(activity)).getDownloadListener().onDownloadStart(url, "", "", "application/zip", 10);
        // The download reaches the page as a load; the toast confirms it.
        poll(() -> (url + url).equals(shadowOf(page(activity)).getLastLoadedUrl()));
        assertEquals("Opening link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageDownloadOnX5() {
        pageDownloads(start(null));
    }

    @Test
    public void pageDownloadOnAndroid() {
        WebPrefs.mode = WebPrefs.SYSTEM;
        pageDownloads(start(null));
    }

    /** Waits for the "saved" dialog of a download-bar fetch, checks the file and removes it; gives the dialog. */
    private static AlertDialog saved(String name, byte[] body) throws Exception {
        // Download-bar fetches are saved in the public Downloads directory under the URL's file
        // name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        try {
            // The saved dialog is the sign that the background fetch has finished.
            poll(() -> ("Saved to " + file).equals(String.valueOf(shadowOf(dialog()).getMessage())));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            return dialog();
        } finally {
            file.delete();
        }
    }

    @Test
    public void downloadBarFetchesTheFileAndItsButtonsHideIt() throws Exception {
        WebViewActivity activity = start(null);
        String url = serve("/files/report.pdf", "application/pdf", PDF);
        StringBuilder shown = new StringBuilder();
        // Records each text the header title shows, each followed by '|', so that the order of
        // updates can be checked.
        activity.headerTitle.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(android.text.Editable s) { shown.append(s).append('|'); }
        });
        new LinkTask(activity, activity, url, 3).run();
        // The bar shows at once, with the left button disabled while the fetch runs.
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.leftButton.isEnabled());

        AlertDialog saved = saved("report.pdf", PDF);
        // The header shows "100%", then the file name.
        assertEquals("100%|report.pdf|", shown.toString());
        assertTrue(activity.leftButton.isEnabled());
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(saved.isShowing());

        // The middle and right buttons both hide the bar.
        activity.middleButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.rightButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void failedDownloadIsReportedInTheBar() throws Exception {
        WebViewActivity activity = start(null);
        String url = serve("/files/a.pdf", "application/pdf", PDF).replace("a.pdf", "gone.pdf");
        // The URL names a file the server doesn't have, so the fetch fails.
        new LinkTask(activity, activity, url, 3).run();
        // The left button is enabled again once the task ends, even on failure.
        poll(() -> activity.leftButton.isEnabled());
        String error = "java.io.IOException: 404 " + url;
        // The exception text, with status 404 and the URL, goes both into the header and into a
        // toast.
        assertEquals(error, activity.headerTitle.getText().toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The bridge's down(dataUrl, name). The blank target folder and path prefix put the file in the working
     * directory; the blank unknownExtension always matches, so replace("", ".ext") puts the detected type
     * between all the name's characters.
     */
    private static void bridgeSaves(BiConsumer<String, String> down, byte[] bytes, String name, String type) throws Exception {
        File file = new File(name.replace("", "." + type));
        try {
            // The data URL claims octet-stream, so the saved type can come only from the payload's
            // bytes.
            down.accept("data:application/octet-stream;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP), name);
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            // The plain name is never created; only the name with the type added is.
            assertFalse(new File(name).exists());
            assertEquals("Saved to " + file, ShadowToast.getTextOfLatestToast());
            idle(10);
            // The toast shows at once and the saved dialog follows after idling.
            assertEquals("Saved to " + file, shadowOf(dialog()).getMessage());
        } finally {
            file.delete();
            new File(name).delete();
        }
    }

    @Test
    public void bridgeDownOnX5SavesThePayload() throws Exception {
        storageAccess();
        WebViewActivity activity = start(null);
        // The WebBridge the activity registered on the X5 page.
        WebBridge bridge = (WebBridge) shadowOf(page(activity)).getJavascriptInterface("");
        bridgeSaves(bridge::down, PNG, "pic.png", "png");
    }

    @Test
    public void bridgeDownOnAndroidSavesThePayloadAndRefusesPaths() throws Exception {
        storageAccess();
        WebPrefs.mode = WebPrefs.SYSTEM;
        WebViewActivity activity = start(null);
        // The interface name is an encoded literal that passes through unchanged
        JsBridge bridge = (JsBridge) shadowOf(page(activity)).getJavascriptInterface("x5pkxIPHnGHEg2phdmFfb2Jqx5xhxIPun4hjxIM=");
        bridgeSaves(bridge::down, JPG, "photo.dat", "jpg");

        String data = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);
        // A name that climbs out of the folder or names a subfolder is refused. No file is written
        // and a toast shows.
        for (String name : new String[]{"../x.png", "a/b.png"}) {
            try {
                bridge.down(data, name);
                assertEquals("", ShadowToast.getTextOfLatestToast()); // its message is blank
                assertFalse(new File(name).exists());
            } finally {
                new File(name).delete();
            }
        }
    }

    /** A long press on the page, as the view hands it to the listener the app set. */
    private static boolean pressed(WebView view) {
        // Calls the page's long-click listener and returns whether it handled the press.
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    private static AlertDialog longPress(WebView view) {
        assertTrue(pressed(view));
        // Item indexes: 0 saves, 1 copies the address, 2 opens the image, 3 cancels.
        assertArrayEquals(new CharSequence[]{"Save image", "Copy address", "Open image", "Cancel"},
                shadowOf(dialog()).getItems());
        return dialog();
    }

    @Test
    public void imageMenuOnX5CopiesOpensClosesAndIgnoresOtherHits() {
        storageAccess();
        WebViewActivity activity = start(null);
        WebView view = page(activity);
        String url = "http://127.0.0.1:1/img.png";
        AlertDialog before = dialog();
        // An anchor hit is not handled: the listener returns false and no new dialog is made.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        assertFalse(pressed(view));
        assertSame(before, dialog());

        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        AlertDialog menu = longPress(view);
        // Copy puts the image URL on the clipboard and closes the menu.
        shadowOf(menu).clickOnItem(1);
        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Open loads the image URL in the page.
        shadowOf(longPress(view)).clickOnItem(2);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        menu = longPress(view);
        shadowOf(menu).clickOnItem(3);
        assertFalse(menu.isShowing());
    }

    @Test
    public void imageMenuOnAndroidSavesTheImage() throws Exception {
        storageAccess();
        WebPrefs.mode = WebPrefs.SYSTEM;
        WebViewActivity activity = start(null);
        WebView view = page(activity);
        String url = serve("/img/cat.png", "image/png", PNG);
        // A linked image also brings up the menu; Save fetches the image through the download bar
        // into Downloads.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url));
        shadowOf(longPress(view)).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        saved("cat.png", PNG);
    }
}
