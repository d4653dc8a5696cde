/*
 * Cancel handler that sets the activity's dialog field to null once the dialog is cancelled, so
 * the activity no longer holds it.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	public final CaptureActivity activity;

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.dialog = null;
	}

	public DialogCancelListener2(CaptureActivity activity) {
		this.activity = activity;
	}
}
