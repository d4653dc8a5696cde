/*
 * Button handler that dismisses the clicked dialog and nulls the activity's dialog field for any
 * button, since the which argument is never read.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CaptureActivity activity = this.activity;

		dialog.dismiss();
		activity.dialog = null;
	}

	public DialogDismissListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
