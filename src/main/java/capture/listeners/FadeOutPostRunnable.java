/*
 * Second step after the fade-out ends: runs from the root layout's queue, then hands the dismissal
 * to the UI thread.
 */
package capture.listeners;

public final class FadeOutPostRunnable implements Runnable {
	public final FadeOutEndListener listener;

	@Override
	public final void run() {
		listener.activity.runOnUiThread(new DismissNotificationRunnable(listener));
	}

	public FadeOutPostRunnable(FadeOutEndListener listener) {
		this.listener = listener;
	}
}
