/*
 * When run, queues a RemoveHintImageRunnable on the listener activity's UI thread.
 */
package app.camera;

public final class PostToUiRunnable implements Runnable {
	public final AnimationEndListener listener;
	
	public PostToUiRunnable(AnimationEndListener listener) {
		this.listener = listener;
	}
	@Override
	public final void run() {
		listener.activity.runOnUiThread(new RemoveHintImageRunnable(listener));
	}
}
