/*
 * Show handler that gives both the positive and negative buttons of the activity's current dialog
 * the accent color, then lays the dialog out for the current rotation.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DialogColorOnShowListener implements DialogInterface.OnShowListener {
	public final CaptureActivity activity;

	@Override
	public final void onShow(DialogInterface dialog) {
		CaptureActivity activity = this.activity;
		// Uses activity.dialog, not the argument, so the field must be set to this dialog before
		// it is shown.
		activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.accentColor);
		activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.accentColor);
		activity.layoutDialog(activity.dialog,
				activity.toDisplayAngle(activity.currentRotation-activity.rotationIndex*90), true);
	}

	public DialogColorOnShowListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
