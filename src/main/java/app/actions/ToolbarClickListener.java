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
    public final WebViewActivity panel;

    public ToolbarClickListener(WebViewActivity activity, int mode) {
        this.mode = mode;
        this.panel = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean x5 = panel.activeView instanceof ContentWebView;
        switch (mode) {
            case 0:
                panel.startPanel.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                panel.bottomBar.setVisibility(View.GONE);
                break;
            case 3:
                panel.menuPopup.dismiss();
                reload(x5);
                break;
            case 4:
                if (x5) {
                    panel.x5WebView.goBack();
                } else {
                    panel.systemWebView.goBack();
                }
                break;
            case 5:
                if (x5) {
                    panel.x5WebView.goForward();
                } else {
                    panel.systemWebView.goForward();
                }
                panel.updateNavButtons();
                break;
            case 6:
                panel.menuPopup.dismiss();
                new ActionClickListener(panel, panel.urlInput).onClick(view);
                break;
            case 7:
                panel.loadUrl(panel.urlInput.getText().toString());
                break;
            case 8:
                panel.loadUrlWithDeviceId();
                break;
            case 9:
                reload(x5);
                break;
            case 10:
                panel.menuPopup.showAsDropDown(panel.logoView);
                break;
            case 13:
                // Accepted: go on as a passed start check does
                panel.startPanel.setVisibility(View.GONE);
                panel.requestRuntimePermissions();
                panel.countdownText.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
                new SplashCountdown(panel, 3000L, 1000L, 0).start();
                break;
            case 14:
                panel.finish();
                break;
            default:
                // 11 and 12: the panel's texts
                break;
        }
    }

    private void reload(boolean x5) {
        if (x5) {
            panel.x5WebView.reload();
        } else {
            panel.systemWebView.reload();
        }
    }
}
