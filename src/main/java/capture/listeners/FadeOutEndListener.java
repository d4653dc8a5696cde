package capture.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Listens to the toast's fade-out and has the toast dismissed once it is invisible.
 */
public final class FadeOutEndListener extends AnimatorListenerAdapter {
	public final CaptureActivity activity;

	/**
	 * onAnimationEnd also follows a cancel, so a cancelled fade-out still dismisses the toast.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		// Posted through the root layout, as AnimationEndListener does for the hint image.
		activity.rootLayout.post(new FadeOutPostRunnable(this));
	}

	public FadeOutEndListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
