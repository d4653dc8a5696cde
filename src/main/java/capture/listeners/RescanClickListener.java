package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Starts a new scan by clearing the recognized text and triggering auto focus.
 */
public final class RescanClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        // Ignored while a capture on focus is pending or the activity is busy.
        if (!((CameraController) captureActivity.scanner).captureOnFocus && !captureActivity.busy) {
            captureActivity.setRecognizedText(null);
            ((CameraController) captureActivity.scanner).triggerAutoFocus(true);
        }
    }

    public RescanClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
