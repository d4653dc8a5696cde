package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Takes a picture: clears the recognized text and focuses, and the shot follows the focus.
 */
public final class CaptureClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        // Ignored while a capture on focus is pending or the activity is busy.
        if (!((CameraController) captureActivity.scanner).captureOnFocus && !captureActivity.busy) {
            // Cleared first; triggerAutoFocus(true) then asks for the shot once focus settles,
            // unlike FocusClickListener's false.
            captureActivity.setRecognizedText(null);
            ((CameraController) captureActivity.scanner).triggerAutoFocus(true);
        }
    }

    public CaptureClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
