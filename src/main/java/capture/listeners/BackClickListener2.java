/*
 * Click handler that forwards every tap on its view to the capture activity's onBackPressed,
 * acting like the system back button.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class BackClickListener2 implements View.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(View v) {
		CaptureActivity activity = this.activity;

		activity.onBackPressed();
	}

	public BackClickListener2(CaptureActivity activity) {
		this.activity = activity;
	}
}
