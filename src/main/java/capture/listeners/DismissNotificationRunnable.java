/*
 * Runnable, queued by FadeOutPostRunnable onto the UI thread, that has the listener's activity
 * dismiss its notification once the fade-out ends.
 */
package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DismissNotificationRunnable implements Runnable {
	public final FadeOutEndListener listener;

	@Override
	public final void run() {
		CaptureActivity activity = listener.activity;
		activity.dismissNotification();
	}

	public DismissNotificationRunnable(FadeOutEndListener listener) {
		this.listener = listener;
	}
}
