/*
 * Click handler that toggles the torch: unless the camera captures on focus or the activity is
 * busy, it inverts lightOn, refreshes the light icon and passes the new state to setTorch.
 */
package capture.listeners;

import android.view.View;

import app.camera.CameraController;

import com.e1c.mobile.recogn.CaptureActivity;

public final class ToggleClickListener implements View.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(View v) {
		CaptureActivity activity = this.activity;
		if(!((CameraController)activity.scanner).captureOnFocus && !activity.busy) {
			activity.lightOn = !activity.lightOn;
			activity.updateLightIcon();
			((CameraController)activity.scanner).setTorch(activity.lightOn);
		}
	}

	public ToggleClickListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
