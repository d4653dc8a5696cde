package capture.listeners;

import android.hardware.Camera;
import android.view.SurfaceView;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Reapplies camera parameters, restarts the preview, then reports the match result.
 */
public final class RestartPreviewTask implements Runnable {
    public final CaptureActivity activity;
    public final String scanName;
    public final String scanTitle;
    public final int scanIndex;

    @Override
    public void run() {
        CaptureActivity captureActivity = this.activity;
        SurfaceView surface = captureActivity.previewSurface;
        CameraController cameraController = (CameraController) captureActivity.scanner;
        // This message is built but never used afterwards.
        String message = cameraController + ".restartPreview() mCamera=" + cameraController.camera;
        Camera camera = cameraController.camera;
        // With no camera the preview restart is skipped, but the match result is still delivered.
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                cameraController.applyFocusMode(parameters);
                cameraController.camera.setParameters(parameters);
                cameraController.camera.setPreviewDisplay(surface.getHolder());
                cameraController.camera.setPreviewCallback(cameraController);
                // Parameters and the display are set before startPreview, as the platform Camera
                // API requires.
                cameraController.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the restart threw, because the exception is caught above.
        captureActivity.handleMatchResult(this.scanName, this.scanTitle, this.scanIndex);
    }

    public RestartPreviewTask(CaptureActivity captureActivity, String str, String str2, int i) {
        this.activity = captureActivity;
        this.scanName = str;
        this.scanTitle = str2;
        this.scanIndex = i;
    }
}
