/*
 * Selects in the gallery the item at the holder's adapter position, read at click time rather than
 * fixed when the listener was built.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.Gallery;

public final class GalleryItemClickListener implements View.OnClickListener {
    public final Gallery.ThumbViewHolder thumbViewHolder;

    @Override
    public void onClick(View v) {
        Gallery.ThumbViewHolder thumbViewHolder = this.thumbViewHolder;
        thumbViewHolder.gallery.selectItem(thumbViewHolder.getAdapterPosition());
    }

    public GalleryItemClickListener(Gallery.ThumbViewHolder thumbViewHolder) {
        this.thumbViewHolder = thumbViewHolder;
    }
}
