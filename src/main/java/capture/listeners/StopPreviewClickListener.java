package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Handles the stop preview button by triggering auto focus with the flag set to false.
 */
public final class StopPreviewClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        ((CameraController) this.activity.scanner).triggerAutoFocus(false);
    }

    public StopPreviewClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
