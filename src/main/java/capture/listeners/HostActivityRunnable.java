package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;

public final class HostActivityRunnable implements Runnable {
	public final CaptureHost host;

	@Override
	public final void run() {
		CaptureActivity activity = host.activity;
		// Runs on the UI thread because it touches the activity's views.
		activity.dismissNotification();
	}

	public HostActivityRunnable(CaptureHost host) {
		this.host = host;
	}
}
