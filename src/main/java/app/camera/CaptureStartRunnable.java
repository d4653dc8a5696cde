package app.camera;

public final class CaptureStartRunnable implements Runnable {
	public final AnimationEndListener host;
	/**
	 * Runs on the UI thread, posted by PostToUiRunnable.
	 */
	public void run() {
		AnimationEndListener h = host;
		h.activity.removeHintImage();
	}
	public CaptureStartRunnable(AnimationEndListener host) {
		this.host = host;
	}
}
