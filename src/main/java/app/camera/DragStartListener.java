/*
 * Starts an ItemTouchHelper drag of one gallery row when a finger touches down on its handle.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class DragStartListener implements View.OnTouchListener {
	
	public final GalleryAdapter adapter;
	public final GalleryAdapter.GalleryViewHolder holder;
	public final boolean onTouch(View view, MotionEvent motion) {
		
		// Starts dragging the holder as soon as its handle is pressed
		if (motion.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// If touchHelper is null nothing happens. Returning false leaves the event to the
			// view's other handling.
			ItemTouchHelper helper = adapter.touchHelper;
			if (helper != null) {
				helper.startDrag(holder);
			}
		}
		return false;
	}
	
	public DragStartListener(GalleryAdapter adapter, GalleryAdapter.GalleryViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
}
