/*
 * Click handler that switches the held capture activity into mode 4 through setMode on every tap
 * of its view.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class CropClickListener implements View.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(View v) {
		CaptureActivity activity = this.activity;
		activity.setMode(4);
	}

	public CropClickListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
