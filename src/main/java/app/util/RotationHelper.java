package app.util;

import com.e1c.mobile.recogn.CaptureActivity;

public final class RotationHelper {
	/**
	 * Angle that turns a control from the screen's own rotation (rotationIndex steps) to the
	 * device's current rotation. Example: index 1, step 90 and rotation 90 give 0 on a landscape
	 * display.
	 */
	public static int computeRotation(int rotationIndex, int step, int currentRotation, CaptureActivity activity) {
		// The raw difference, possibly negative, goes to toDisplayAngle unnormalized.
		return activity.toDisplayAngle(currentRotation - rotationIndex * step);
	}
}
