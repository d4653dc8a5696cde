/*
 * Tears down the capture controls and any open page menu, then closes the scanner with false.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class ScannerCloseClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        captureActivity.removeCloseAndReshootButtons();
        View popupView = captureActivity.overlayLayout;
        if (popupView != null) {
            captureActivity.contentLayout.removeView(popupView);
            // Nulling overlayLayout lets ShowMenuClickListener build a new menu, since it only
            // builds one when the field is null.
            captureActivity.overlayLayout = null;
        }
        captureActivity.removeMoreButton();
        CaptureActivity.closeScanner(false);
    }

    public ScannerCloseClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
