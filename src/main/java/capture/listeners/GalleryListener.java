/*
 * Gallery selection listener that only stores the capture activity it is built with.
 */
package capture.listeners;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

public final class GalleryListener implements Gallery.SelectionListener {
	public final CaptureActivity activity;

	public GalleryListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
