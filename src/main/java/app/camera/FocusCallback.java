/*
 * Handles the end of an autofocus from triggerAutoFocus. It clears focusing, then either takes a
 * picture or restores the preferred focus mode.
 */
package app.camera;

import android.hardware.Camera;

public final class FocusCallback implements Camera.AutoFocusCallback {
	public final CameraController controller;
	public final void onAutoFocus(boolean success, Camera camera) {
		CameraController cc = controller;
		cc.focusing = false;
		if (cc.captureOnFocus) {
			// Frames stop before the shot. If takePicture throws, captureOnFocus is cleared so
			// focus can be requested again.
			cc.camera.setPreviewCallback(null);
			try {
				cc.camera.takePicture(null, null, null, new PictureCallback(cc));
			} catch (RuntimeException e) {
				cc.captureOnFocus = false;
				e.printStackTrace();
			}
		} else {
			Camera.Parameters params = cc.camera.getParameters();
			cc.applyFocusMode(params);
			cc.camera.setParameters(params);
		}
	}
	public FocusCallback(CameraController controller) {
		this.controller = controller;
	}
}
