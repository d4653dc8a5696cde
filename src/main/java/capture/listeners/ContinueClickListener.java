/*
 * Leaves capture and returns to post-processing the current page, ignoring taps while the camera
 * is focusing, waiting to shoot on focus, or the activity is busy.
 */
package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

public final class ContinueClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        boolean idle = true;
        // Both camera flags must be clear for the tap to count.
        if (((CameraController) captureActivity.scanner).captureOnFocus || ((CameraController) captureActivity.scanner).focusing) {
            idle = false;
        }
        if (idle && !captureActivity.busy) {
            // With no current item the last gallery item is used, so the gallery must hold at
            // least one item here.
            if (captureActivity.currentItem == null) {
                captureActivity.currentItem = captureActivity.gallery.items.get(captureActivity.gallery.items.size() - 1);
            }
            CaptureActivity.onVisualContextBreak(captureActivity.nativeObject);
            CaptureActivity.backToPagePostprocessing(captureActivity.nativeObject, captureActivity.currentItem.basePath);
            captureActivity.setMode(3);
        }
    }

    public ContinueClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
