package capture.listeners;

import android.view.View;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Focuses the camera on a tap on the preview overlay, without taking a picture.
 */
public final class FocusClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    /**
     * Focus only; unlike CaptureClickListener, no busy or pending-capture check comes first.
     */
    @Override
    public void onClick(View v) {
        ((CameraController) this.activity.scanner).triggerAutoFocus(false);
    }

    public FocusClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
