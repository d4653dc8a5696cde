/*
 * Runnable that, when run, has the listener's activity remove its hint image.
 */
package app.camera;

public final class RemoveHintImageRunnable implements Runnable {
	public final AnimationEndListener listener;
	public void run() {
		listener.activity.removeHintImage();
	}
	public RemoveHintImageRunnable(AnimationEndListener listener) {
		this.listener = listener;
	}
}
