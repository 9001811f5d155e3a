package app.permission;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the androidx permission calls: hands on to the framework's. */
public final class PermissionHelper {
    // onRequestPermissionsResult reads the storage answer under this code
    public static final int REQUEST_CODE = 1;

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * The request code is always REQUEST_CODE, unlike ActivityCompat, whose caller passes it.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
