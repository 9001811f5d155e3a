/*
 * Shows the page through JsBridgeActivity.showPage and installs FileChooserClient as its chrome
 * client. openFileChooser starts a chooser for any openable file, and onActivityResult hands the
 * pick to whichever pending callback field is set.
 */
package app.boot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;

import app.actions.FileChooserClient;
import app.boot.web.ContentWebView;

/** Shows a page in an X5 view whose file inputs open a content chooser. */
public class FileChooserActivity extends Activity {
    public static final int REQUEST_FILE = 1;
    public ContentWebView webView;
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    public static void openFileChooser(FileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = JsBridgeActivity.showPage(this);
        webView.setWebChromeClient(new FileChooserClient(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, a failure or an empty result gives null, and only the single uri in getData is
        // taken. The request code is not checked.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(result == null ? null : new Uri[]{result});
            // Each callback is cleared after one delivery, and the array form wins when both are
            // set, so a page gets one answer per request.
            filePathCallbackLollipop = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }
}
