package app.camera;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import d.p.c.n;

public final class DragStartListener implements View.OnTouchListener {
	
	public final GalleryAdapter adapter;
	public final GalleryAdapter.GalleryViewHolder holder;
	/**
	 * Starts a drag on press of the handle; returns false so the touch still reaches the view.
	 */
	public final boolean onTouch(View view, MotionEvent motion) {
		
		GalleryAdapter adapt = adapter;
		RecyclerView.y vh = holder;
		
		// Starts dragging the holder as soon as its handle is pressed
		if (motion.getActionMasked() == 0) {
			n helper = adapt.touchHelper;
			if (helper != null) {
				// The mask tests the drag bits of the movement flags; zero means the holder cannot
				// be dragged.
				if ((helper.m.d(helper.r, vh) & 16711680) == 0) {
					Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
				} else if (vh.a.getParent() != helper.r) {
					Log.e("ItemTouchHelper",
							"Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
				} else {
					// Recycles any earlier tracker so only one VelocityTracker is held at a time.
					if (helper.t != null) {
						helper.t.recycle();
					}
					helper.t = VelocityTracker.obtain();
					// Resets the accumulated drag offsets so the new drag starts from the touch
					// point.
					helper.i = 0.0f;
					helper.h_3 = 0.0f;
					helper.r(vh, 2);
				}
			}
		}
		return false;
	}
	
	public DragStartListener(GalleryAdapter adapter, GalleryAdapter.GalleryViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
}
