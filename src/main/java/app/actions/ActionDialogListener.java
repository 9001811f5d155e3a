/*
 * Handles the buttons and cancels of several dialogs, choosing the action by the kind fixed at
 * construction and, for the upload options, by the item index. One instance serves one dialog, so
 * kind decides both what onClick does and whether onCancel does anything.
 */
package app.actions;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.boot.WebViewActivity;
import app.permission.PermissionHelper;

public final class ActionDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    // 0, 2 the storage dialogs' cancels; 1 all-files access; 3 the upload options; 4 exit, 5 stay
    public final int kind;
    public final WebViewActivity activity;

    public ActionDialogListener(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 3:
                // Item 0 is the camera. An empty row is inserted in the shared image store first,
                // so the camera has a content uri to write into. That uri is kept on the activity
                // for when request 11 returns.
                if (which == 0) {
                    activity.cameraUri = activity.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(camera, 11);
                } else if (which == 1) {
                    // Item 1 lets the user pick any number of files of any type through the system
                    // chooser, under request 10000.
                    Intent file = new Intent(Intent.ACTION_GET_CONTENT);
                    file.addCategory(Intent.CATEGORY_OPENABLE);
                    file.setType("*/*");
                    file.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    activity.startActivityForResult(Intent.createChooser(file, null), 10000);
                } else {
                    // Any other index ends the page's pending file request with nothing chosen.
                    activity.clearUploadCallbacks();
                }
                break;
            case 4:
                activity.finish();
                // After finish the process is ended outright, so nothing of the app keeps running.
                System.exit(0);
                break;
            default:
                // Kinds 0, 2, 5 and any unknown kind only close the dialog.
                dialog.dismiss();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only cancelling the kind 2 dialog asks for storage write permission; a cancel of any
        // other kind does nothing.
        if (kind == 2) {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }
}
