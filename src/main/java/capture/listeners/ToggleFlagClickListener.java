/*
 * Toggles automatic capture, refreshes its icon and shows a hint with 1500 as the argument, but
 * only when no focus-triggered shot is pending and the activity is not busy.
 */
package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

public final class ToggleFlagClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        if (!((CameraController) captureActivity.scanner).captureOnFocus && !captureActivity.busy) {
            // XOR with true flips the flag.
            captureActivity.autoCaptureOn ^= true;
            captureActivity.updateAutoShotIcon();
            captureActivity.showAutoCaptureHint(1500);
        }
    }

    public ToggleFlagClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
