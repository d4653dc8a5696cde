/*
 * Runnable that makes the activity's gallery refresh the single item at the position fixed at
 * construction, via notifyItemRangeChanged with a count of one.
 */
package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;

public final class GalleryPositionRunnable implements Runnable {
	public final CaptureActivity activity;
	public final int position;

	@Override
	public final void run() {
		CaptureActivity activity = this.activity;
		int position = this.position;
		activity.gallery.notifyItemRangeChanged(position, 1);
	}

	public GalleryPositionRunnable(CaptureActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
}
