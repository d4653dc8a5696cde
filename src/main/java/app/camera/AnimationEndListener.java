/*
 * When an animation ends, posts a PostToUiRunnable to the activity's root layout; start and repeat
 * events are ignored.
 */
package app.camera;

import android.view.animation.Animation;

import com.e1c.mobile.recogn.CaptureActivity;

public class AnimationEndListener implements Animation.AnimationListener {
	public final CaptureActivity activity;
	public void onAnimationEnd(Animation animation) {
		activity.rootLayout.post(new PostToUiRunnable(this));
	}
	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}
	public AnimationEndListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
