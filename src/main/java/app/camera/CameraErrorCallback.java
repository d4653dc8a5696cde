/*
 * On any camera error, clears the controller's focusing and captureOnFocus flags so focus requests
 * are accepted again.
 */
package app.camera;

import android.hardware.Camera;

public final class CameraErrorCallback implements Camera.ErrorCallback {
	
	public final CameraController controller;
	public final void onError(int error, Camera camera) {
		CameraController cc = controller;
		cc.captureOnFocus = false;
		cc.focusing = false;
	}
	
	public CameraErrorCallback(CameraController controller) {
		this.controller = controller;
	}
}
