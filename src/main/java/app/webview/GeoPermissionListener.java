/*
 * Tapping the button calls the callback with allow true and retain false. The origin therefore
 * gets location access for this request only, and the grant is not remembered for later ones.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The geolocation prompt's yes: the page's origin may use the location. */
public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, false);
    }
}
