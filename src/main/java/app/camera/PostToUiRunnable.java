package app.camera;

public final class PostToUiRunnable implements Runnable {
	public final AnimationEndListener host;
	
	public PostToUiRunnable(AnimationEndListener host) {
		this.host = host;
	}
	@Override
	public final void run() {
		AnimationEndListener h = host;
		h.activity.runOnUiThread(new CaptureStartRunnable(h));
	}
}
