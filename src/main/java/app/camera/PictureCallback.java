/*
 * Takes the JPEG from takePicture and stores it in the gallery. It marks the activity busy, turns
 * the torch off unless a series is being captured, adds a new item or resets the current one,
 * hands the image on, and clears captureOnFocus.
 */
package app.camera;

import android.hardware.Camera;

import androidx.recyclerview.widget.RecyclerView;

import capture.listeners.ProcessImageTask;
import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

public final class PictureCallback implements Camera.PictureCallback {
	
	public final CameraController controller;
	public final void onPictureTaken(byte[] imageData, Camera camera) {
		CameraController cc = controller;
		CaptureActivity a = cc.activity;
		a.busy = true;
		if (!a.captureSeries && ((CameraController)a.scanner).hasTorch())
			((CameraController)a.scanner).setTorch(false);
		int insertIndex;
		// Without a current item, a new one gets the next id and is scrolled into view; otherwise
		// the current item is reset and its row refreshed.
		if (a.currentItem == null) {
			Gallery.Item item = a.currentItem = new Gallery.Item(++a.gallery.lastItemId, a.gallery.cacheDir, false, a.rotateIndex);
			insertIndex = a.gallery.addItem(item);
			RecyclerView thumbnailList = a.thumbnailList;
			if (thumbnailList != null) {
				thumbnailList.scrollToPosition(insertIndex);
			}
		} else {
			a.currentItem.reset();
			a.gallery.notifyItemChanged(a.gallery.items.indexOf(a.currentItem));
		}
		// With a thumbnail list the image goes to the worker handler; otherwise it is processed on
		// this callback's thread.
		if (a.thumbnailList != null)
			a.workerHandler.post(new ProcessImageTask(a, imageData));
		else
			a.saveAndProcessPhoto(imageData);
		cc.captureOnFocus = false;
	}
	
	public PictureCallback(CameraController controller) {
		this.controller = controller;
	}
}
