/*
 * Button handler that dismisses the clicked dialog and clears the activity's dialog field; the
 * same happens whichever button was pressed, since which is ignored.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CaptureActivity activity = this.activity;

		dialog.dismiss();
		activity.dialog = null;
	}

	public DialogCloseListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
