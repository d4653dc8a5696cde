/*
 * Binds gallery items to RecyclerView rows showing a big thumbnail, a quality badge and a
 * two-digit position number. Rows are read from filteredItems, a copy of the constructor's list,
 * while items keeps the given list. Each row's drag handle starts a drag through touchHelper, and
 * DragCallback reorders only filteredItems as rows move. Item ids come from mID and are declared
 * stable.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;
import com.nwp.mobile_store.R;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter {
	
	public final ArrayList<Gallery.Item> items;
	public final CaptureActivity activity;
	/**
	 * Display order. It starts as a copy of items and is the only list onMove changes.
	 */
	public final ArrayList<Gallery.Item> filteredItems;
	/**
	 * Null until assigned; while null, pressing a drag handle does nothing.
	 */
	public ItemTouchHelper touchHelper;
	
	public GalleryAdapter(CaptureActivity activity, ArrayList<Gallery.Item> arrayList) {
		this.activity = activity;
		this.items = arrayList;
		this.filteredItems = new ArrayList<>(arrayList);
		// Enables stable ids
		setHasStableIds(true);
	}
	
	@Override
	public int getItemCount() {
		return filteredItems.size();
	}
	
	@Override
	public long getItemId(int arrayPosition) {
		return filteredItems.get(arrayPosition).mID;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int arrayPosition) {
		GalleryViewHolder galleryHolder = (GalleryViewHolder) viewHolder;
		
		Gallery.Item item = filteredItems.get(arrayPosition);
		
		String fileName = item.getThumbBigPath();
		Uri imageUri = null;
		// When the big thumbnail file is missing, the scanning result image is decoded at the
		// gallery's big thumbnail size. The path is used only if BitmapUtils.matchesBitmap returns
		// true for it.
		boolean fileExist = new File(fileName).exists();
		if(!fileExist) {
			String imagePath = item.getScanningResult();
			if(imagePath != null) {
				fileExist = BitmapUtils.matchesBitmap(fileName,
						BitmapUtils.decodeScaled(imagePath, Gallery.bigThumbWidth, Gallery.bigThumbHeight));
				if(fileExist) {
					imageUri = Uri.parse(fileName);
				}
			}
		} else {
			imageUri = Uri.parse(fileName);
		}
		
		BitmapDrawable bitmapDrawable = null;
		GradientDrawable backColor = null;
		
		if (imageUri != null) {
			// The target density is set to the bitmap's own, so the drawable is drawn without
			// density scaling.
			bitmapDrawable = new BitmapDrawable(activity.getResources(), imageUri.getPath());
			bitmapDrawable.setTargetDensity(bitmapDrawable.getBitmap().getDensity());
			
			// Only items without qualityAccepted get a colored badge; others get no background.
			if(!item.qualityAccepted) {
				float mGeneralizedQuality = item.mGeneralizedQuality;
				
				// Reuses the badge background already on the view, so a rebind only changes its
				// color. A new badge gets 18 dp corners and a 2 dp black stroke.
				GradientDrawable gdFooter = (GradientDrawable) galleryHolder.attentionIcon.getBackground();
				if (gdFooter == null) {
					gdFooter = new GradientDrawable();
					gdFooter.setShape(GradientDrawable.RECTANGLE);
					gdFooter.setCornerRadius(CaptureActivity.dpToPx(activity, 18));
					gdFooter.setStroke(CaptureActivity.dpToPx(activity, 2), Color.BLACK);
				}
				
				// Score 7 or more is green, 4 up to 7 is yellow, and below 4 is red; e.g. 5.5
				// gives yellow.
				if (mGeneralizedQuality >= 7.0F) {
					gdFooter.setColor(Color.GREEN);
				} else if (mGeneralizedQuality >= 4.0F) {
					gdFooter.setColor(Color.YELLOW);
				} else {
					gdFooter.setColor(Color.RED);
				}
				
				backColor = gdFooter;
			}
		}
		// Image and background are set on every bind, null included, so a recycled row shows
		// nothing of its previous item.
		galleryHolder.thumbView.setImageDrawable(bitmapDrawable);
		galleryHolder.attentionIcon.setBackgroundDrawable(backColor);
		// Position + 1 padded to two digits, e.g. position 0 shows 01.
		galleryHolder.numberText.setText(String.format(Locale.US, "%02d", arrayPosition + 1));
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_big_item, viewGroup, false);
		GalleryViewHolder holder = new GalleryViewHolder(view);
		holder.dragHandle.setOnTouchListener(new DragStartListener(this, holder));
		return holder;
	}
	
	public static class DragCallback extends ItemTouchHelper.SimpleCallback {
		
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			View itemView = viewHolder.itemView;
			Object elevationTag = itemView.getTag(R.id.item_touch_helper_previous_elevation);
			Float previousElevation = null;
			if (elevationTag instanceof Float) {
				previousElevation = (Float) elevationTag;
			}
			
			if (previousElevation != null) {
				ViewCompat.setElevation(itemView, previousElevation.floatValue());
			}
			itemView.setTag(R.id.item_touch_helper_previous_elevation, null);
			itemView.setTranslationX(0.0F);
			itemView.setTranslationY(0.0F);
			if (viewHolder instanceof GalleryViewHolder) {
				GalleryViewHolder galleryViewHolder = (GalleryViewHolder) viewHolder;
				galleryViewHolder.itemView.setSelected(false);
				galleryViewHolder.itemView.setAlpha(1.0F);
			}
		}
		
		/**
		 * Moves the dragged page within filteredItems, so Done in the reorder mode sees the new order.
		 */
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			GalleryAdapter adapter = (GalleryAdapter) recyclerView.getAdapter();
			int from = viewHolder.getAdapterPosition();
			int to = target.getAdapterPosition();
			// Moving 0 to 2 in [A,B,C,D] removes A and inserts it at 2, giving [B,C,A,D]; items is
			// not changed.
			adapter.filteredItems.add(to, adapter.filteredItems.remove(from));
			adapter.notifyItemMoved(from, to);
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// swipe is disabled
		}

		public DragCallback() {
			// Dragging goes in all four directions; 0 disables swipe.
			super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
		}
	}
	
	public static class GalleryViewHolder extends RecyclerView.ViewHolder {
		
		public final View attentionIcon;
		public final ImageButton dragHandle;
		public final TextView numberText;
		public final ImageView thumbView;
		
		/**
		 * Looks up the thumbnail, badge, number and drag handle by their ids in the row view.
		 */
		public GalleryViewHolder(View itemView) {
			super(itemView);
			this.thumbView = itemView.findViewById(R.id.thumbView);
			this.attentionIcon = itemView.findViewById(R.id.attentionIconView);
			this.numberText = itemView.findViewById(R.id.numberView);
			this.dragHandle = itemView.findViewById(R.id.dragHandler);
		}
	}
	
}
