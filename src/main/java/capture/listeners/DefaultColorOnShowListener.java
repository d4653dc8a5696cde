/*
 * Show handler for the activity's current dialog that colors the positive button with the accent
 * color and the negative one red, then lays the dialog out for the current rotation.
 */
package capture.listeners;

import android.content.DialogInterface;
import android.graphics.Color;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DefaultColorOnShowListener implements DialogInterface.OnShowListener {
	public final CaptureActivity activity;

	@Override
	public final void onShow(DialogInterface dialog) {
		CaptureActivity activity = this.activity;
		// Reads activity.dialog rather than the dialog argument, so that field must already hold
		// the dialog being shown or this throws.
		activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.accentColor);
		activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
		// The angle is currentRotation minus rotationIndex*90 before toDisplayAngle; for example
		// 270 with index 1 passes 180.
		activity.layoutDialog(activity.dialog,
				activity.toDisplayAngle(activity.currentRotation-activity.rotationIndex*90), true);
	}

	public DefaultColorOnShowListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
