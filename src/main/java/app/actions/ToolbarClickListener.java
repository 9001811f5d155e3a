/*
 * Dispatches clicks from the toolbar, its popup menu, the download bar and the start panel by the
 * mode given at construction. Each click first checks whether the active view is the X5 view, so
 * back, forward and reload go to whichever engine is showing.
 */
package app.actions;

import android.view.View;

import app.boot.WebViewActivity;
import app.boot.web.ContentWebView;
import app.config.AppConfig;
import app.listener.ActionClickListener;

public final class ToolbarClickListener implements View.OnClickListener {
    // 4 back, 5 forward, 7 search, 8 home, 9 reload, 10 logo; 3 and 6 the popup's items;
    // 1 and 2 the download bar's buttons; 0 and 11-14 the start page's panel
    public final int mode;
    public final WebViewActivity activity;

    public ToolbarClickListener(WebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean x5 = activity.activeView instanceof ContentWebView;
        switch (mode) {
            case 0:
                activity.startPanel.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                activity.bottomBar.setVisibility(View.GONE);
                break;
            case 3:
                activity.menuPopup.dismiss();
                // Reload from the popup closes the popup before reloading, unlike mode 9.
                reload(x5);
                break;
            case 4:
                if (x5) {
                    activity.x5WebView.goBack();
                } else {
                    activity.systemWebView.goBack();
                }
                break;
            case 5:
                if (x5) {
                    activity.x5WebView.goForward();
                } else {
                    activity.systemWebView.goForward();
                }
                // After going forward, the back and forward buttons are refreshed.
                activity.updateNavButtons();
                break;
            case 6:
                activity.menuPopup.dismiss();
                // The item hands the same click to an ActionClickListener built on the URL input.
                new ActionClickListener(activity, activity.urlInput).onClick(view);
                break;
            case 7:
                // Loads the URL bar's text exactly as typed.
                activity.loadUrl(activity.urlInput.getText().toString());
                break;
            case 8:
                activity.loadUrlWithDeviceId();
                break;
            case 9:
                reload(x5);
                break;
            case 10:
                activity.menuPopup.showAsDropDown(activity.logoView);
                break;
            case 13:
                // Accepted: go on as a passed start check does
                activity.startPanel.setVisibility(View.GONE);
                // Accepting continues as the start check does. Permissions are requested, the
                // countdown text is shown only if configured, and a 3 s timer ticking each second
                // ends by skipping the start page.
                activity.requestRuntimePermissions();
                activity.countdownText.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
                new SplashCountdown(activity, 3000L, 1000L, 0).start();
                break;
            case 14:
                // Declining finishes the activity.
                activity.finish();
                break;
            default:
                // 11 and 12: the panel's texts
                break;
        }
    }

    private void reload(boolean x5) {
        if (x5) {
            activity.x5WebView.reload();
        } else {
            activity.systemWebView.reload();
        }
    }
}
