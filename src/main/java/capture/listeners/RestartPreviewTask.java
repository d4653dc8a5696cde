/*
 * Restarts the camera preview and then refreshes one gallery thumbnail, using the activity's
 * scanner as its CameraController and previewSurface as the display.
 */
package capture.listeners;

import android.hardware.Camera;
import android.view.SurfaceView;

import app.camera.CameraController;
import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Reapplies camera parameters, restarts the preview, then rebuilds the page thumbnail.
 */
public final class RestartPreviewTask implements Runnable {
    public final CaptureActivity activity;
    /**
     * thumbPath, imagePath and index are handed unchanged to updateThumbnail after the preview
     * step.
     */
    public final String thumbPath;
    public final String imagePath;
    public final int index;

    @Override
    public void run() {
        CaptureActivity captureActivity = this.activity;
        SurfaceView surface = captureActivity.previewSurface;
        CameraController cameraController = (CameraController) captureActivity.scanner;
        Camera camera = cameraController.camera;
        // With no camera the preview restart is skipped, but the thumbnail is still rebuilt.
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // The focus mode is applied to the parameters object, which must be set back on
                // the camera to take effect.
                cameraController.applyFocusMode(parameters);
                cameraController.camera.setParameters(parameters);
                cameraController.camera.setPreviewDisplay(surface.getHolder());
                // The controller itself receives preview frames as the callback.
                cameraController.camera.setPreviewCallback(cameraController);
                cameraController.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        captureActivity.updateThumbnail(this.thumbPath, this.imagePath, this.index);
    }

    public RestartPreviewTask(CaptureActivity captureActivity, String thumbPath, String imagePath, int index) {
        this.activity = captureActivity;
        this.thumbPath = thumbPath;
        this.imagePath = imagePath;
        this.index = index;
    }
}
