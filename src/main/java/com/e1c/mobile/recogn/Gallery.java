/*
 * A RecyclerView adapter that shows a strip of captured page thumbnails, together with the file
 * and quality state behind each page. Each Item derives all of its file names from basePath and
 * can copy one file to a _tmp backup and restore it; placeholder items have no files and are drawn
 * with the plus drawable. The adapter keeps the items, a selection index that is only used in
 * selection mode, and a placeholder count. selectItem marks the chosen row and then drives
 * CaptureActivity through the listener. The constructor sets shared static thumbnail sizes and
 * recreates an empty recogn_tmp working directory.
 */
package com.e1c.mobile.recogn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.BitmapUtils;

import com.nwp.mobile_store.R;

import capture.listeners.GalleryItemClickListener;
import capture.listeners.GalleryListener;

import ui.resources.DrawableLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Gallery extends RecyclerView.Adapter {

    public static class Item {

        /**
         * Stable id. It names the item's files, and getItemId returns it, so ids must differ
         * between items.
         */
        @Keep
        public final int mID;
        public int rotateSteps;
        /**
         * Placeholders keep basePath null, and both file-removal methods return early for them.
         */
        public final boolean isPlaceholder;

        /**
         * When set, the doc image is the scanning result, and removeFilesExceptResultImage also
         * deletes the idle and photo images.
         */
        @Keep
        public boolean mDocIsCaptured;
        public int filterIndex;
        public int rotationIndex;

        /**
         * copyFrom clones this array, so two items never share it.
         */
        public float[] corners;

        public boolean hasPhoto;

        /**
         * When false, onBindViewHolder draws a badge coloured by mGeneralizedQuality.
         */
        public boolean qualityAccepted;
        @Keep
        public float mGeneralizedQuality;
        @Keep
        public float mPerspectiveDistortionQuality;
        @Keep
        public float mWhitePaperQuality;
        @Keep
        public float mTextContrastQuality;
        @Keep
        public float mBorderQuality;
        @Keep
        public long mTips;

        public boolean lowQuality;

        public boolean qualityWarning;
        /**
         * selectItem shows this text only when qualityWarning is set.
         */
        public String resultText;

        /**
         * Kept in step with selectedIndex by selectItem and setSelectionMode, and drawn as the
         * selection overlay.
         */
        public boolean selected;
        /**
         * The directory joined with "i" plus the id; the path getters add suffixes to it.
         */
        public String basePath;

        public Uri originalUri;
        public Uri resultUri;

        /**
         * Gives id 0, not a placeholder, and a null basePath.
         */
        public Item() {
            mID = 0;
            isPlaceholder = false;
        }

        /**
         * Example: directory "/c" and id 3 give basePath "/c/i3", so the doc image is
         * "/c/i3_doc.jpg".
         */
        public Item(int id, String basePath, boolean isPlaceholder, int rotateSteps) {
            mID = id;
            // the placeholder item has no files
            if (!isPlaceholder)
                this.basePath = new File(basePath, "i" + mID).getAbsolutePath();
            this.isPlaceholder = isPlaceholder;
            this.rotateSteps = rotateSteps;
        }

        /**
         * Copies the file to path + "_tmp" through the static BitmapUtils.buffer. Any exception,
         * including a missing source, is swallowed.
         */
        public final void backupFile(String path) {
            String tempPath = getTempPath(path);
            try (InputStream in = new FileInputStream(path)) {
                try (OutputStream out = new FileOutputStream(tempPath)) {
                    int read;
                    while ((read = in.read(BitmapUtils.buffer)) != -1)
                        out.write(BitmapUtils.buffer, 0, read);
                    out.flush();
                }
            } catch (Exception ignored) {
                // a failed backup is not reported
            }
        }

        /**
         * The current file is deleted first, so if no backup exists the file is simply gone. The
         * result of the rename is ignored.
         */
        public final void restoreFile(String path) {
            String tempPath = getTempPath(path);
            BitmapUtils.deleteFile(path);
            File file = new File(tempPath);
            if (file.exists())
                //noinspection ResultOfMethodCallIgnored
                file.renameTo(new File(path));
        }

        /**
         * Deletes the _tmp backups of the state, idle and doc files as well as all six item files.
         */
        @Keep
        public void removeAllFiles() {
            if (isPlaceholder)
                return;

            BitmapUtils.deleteFile(getTempPath(getStatePath()));
            BitmapUtils.deleteFile(getTempPath(getIdlePath()));
            BitmapUtils.deleteFile(getTempPath(getDocPath()));

            BitmapUtils.deleteFile(getStatePath());
            BitmapUtils.deleteFile(getThumbPath());
            BitmapUtils.deleteFile(getThumbBigPath());
            BitmapUtils.deleteFile(getPhotoPath());
            BitmapUtils.deleteFile(getIdlePath());
            BitmapUtils.deleteFile(getDocPath());
        }

        /**
         * Keeps the doc image. The idle and photo images are kept when no doc was captured,
         * because getScanningResult then returns the photo. _tmp backups are not touched.
         */
        @Keep
        public void removeFilesExceptResultImage() {
            if (isPlaceholder)
                return;

            BitmapUtils.deleteFile(getStatePath());
            BitmapUtils.deleteFile(getThumbPath());
            BitmapUtils.deleteFile(getThumbBigPath());
            if (mDocIsCaptured) {
                BitmapUtils.deleteFile(getIdlePath());
                BitmapUtils.deleteFile(getPhotoPath());
            }
        }

        public final String getTempPath(String path) {
            return path + "_tmp";
        }

        public String getDocPath() {
            return basePath + "_doc.jpg";
        }

        /**
         * Returns the doc path if captured, else the photo path if hasPhoto, else null. It does
         * not check that the file exists.
         */
        @Keep
        public String getScanningResult() {
            if (mDocIsCaptured) {
                return getDocPath();
            } else if (hasPhoto) {
                return getPhotoPath();
            }
            return null;
        }

        public String getPhotoPath() {
            return basePath + "_photo.jpg";
        }

        public String getIdlePath() {
            return basePath + "_idle.jpg";
        }

        public String getThumbPath() {
            return basePath + "_thumb.jpg";
        }

        public String getThumbBigPath() {
            return basePath + "_thumb_big.jpg";
        }

        public String getStatePath() {
            return basePath + "_state.private";
        }

        /**
         * Deletes the files and clears capture and quality state, but keeps the id, basePath,
         * filter, rotation values, resultText and selected.
         */
        public void reset() {
            removeAllFiles();
            mDocIsCaptured = false;
            corners = null;
            qualityAccepted = false;
            hasPhoto = false;
            lowQuality = false;
            qualityWarning = false;
            originalUri = null;
            resultUri = null;
            mGeneralizedQuality = 0;
            mPerspectiveDistortionQuality = 0;
            mWhitePaperQuality = 0;
            mTextContrastQuality = 0;
            mBorderQuality = 0;
            mTips = 0;
        }

        /**
         * Copies capture, quality and rotation state only. The id, basePath, hasPhoto, selected,
         * the URIs and the files themselves stay unchanged.
         */
        public final void copyFrom(Item other) {
            mDocIsCaptured = other.mDocIsCaptured;
            filterIndex = other.filterIndex;
            rotationIndex = other.rotationIndex;
            rotateSteps = other.rotateSteps;
            corners = other.corners != null ? (float[]) other.corners.clone() : null;
            qualityAccepted = other.qualityAccepted;
            lowQuality = other.lowQuality;
            qualityWarning = other.qualityWarning;
            resultText = other.resultText;
            mGeneralizedQuality = other.mGeneralizedQuality;
            mPerspectiveDistortionQuality = other.mPerspectiveDistortionQuality;
            mWhitePaperQuality = other.mWhitePaperQuality;
            mTextContrastQuality = other.mTextContrastQuality;
            mBorderQuality = other.mBorderQuality;
            mTips = other.mTips;
        }
    }

    /**
     * selectItem casts any listener set here to GalleryListener.
     */
    public interface SelectionListener {}

    /**
     * Static, so every Gallery shares these sizes, and the most recently constructed one sets
     * them.
     */
    public static int thumbWidth;
    public static int thumbHeight;
    public static int bigThumbWidth;
    public static int bigThumbHeight;
    public static int cornerRadius;
    public static int strokeWidth;

    public final Activity activity;

    /**
     * Display order. removeItem treats the last plusCount entries as placeholders.
     */
    public ArrayList<Item> items = new ArrayList<Item>();

    public int plusCount;
    public int lastItemId = 0;
    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    public SelectionListener listener;
    public boolean selectionMode;

    /**
     * Holders currently showing an item: added on bind and removed on recycle. A set, so rebinding
     * the same holder adds no duplicate.
     */
    public final Set<ThumbViewHolder> boundHolders = new HashSet<ThumbViewHolder>();
    /**
     * Applied to every item view on bind.
     */
    public float itemRotation;
    /**
     * Null if the working directory could not be created.
     */
    public final String cacheDir;

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbImage;
        public final ImageView selectionImage;
        public final View attentionIcon;
        /**
         * Lets code that has only the holder reach its adapter.
         */
        public final Gallery gallery = Gallery.this;

        public ThumbViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // get references to this item's images:
            thumbImage = itemLayoutView.findViewById(R.id.thumbView);
            selectionImage = itemLayoutView.findViewById(R.id.selectionView);
            attentionIcon = itemLayoutView.findViewById(R.id.attentionIconView);
            itemLayoutView.setOnClickListener(new GalleryItemClickListener(this));
        }
    }

    public Gallery(Activity activity) {
        this.activity = activity;

        // Pixel sizes from dp values, by the activity's display density.
        thumbWidth = CaptureActivity.dpToPx(activity, 38);
        thumbHeight = CaptureActivity.dpToPx(activity, 52);
        bigThumbWidth = CaptureActivity.dpToPx(activity, 89);
        bigThumbHeight = CaptureActivity.dpToPx(activity, 128);
        cornerRadius = CaptureActivity.dpToPx(activity, 18);
        strokeWidth = CaptureActivity.dpToPx(activity, 1);

        // External app storage is preferred, with internal files used when it is unavailable.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null)
            dir = activity.getFilesDir();
        dir = new File(dir, "recogn_tmp");
        // Removes any earlier content, so the directory starts empty on each construction.
        BitmapUtils.deleteDir(dir);
        String cacheDir = null;
        if (dir.mkdirs())
            cacheDir = dir.getAbsolutePath();
        this.cacheDir = cacheDir;

        // Stable ids come from mID through getItemId.
        setHasStableIds(true);
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        // inflate the item layout and create the holder
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_small_item, parent, false);
        return new ThumbViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        // The thumbnail is decoded from disk on every bind, and a missing file leaves the image
        // empty.
        final ThumbViewHolder holder = (ThumbViewHolder) holder0;
        Item item = items.get(position);
        Drawable thumbDrawable = null;
        Drawable cornerDrawable = null;
        if (item.isPlaceholder)
            thumbDrawable = DrawableLoader.getDrawable(activity, R.drawable.recogn_gallery_item_plus);
        else {
            String path = item.getThumbPath();
            Uri thumbUri = new File(path).exists() ? Uri.parse(path) : null;
            if (thumbUri != null) {
                //noinspection deprecation
                BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), thumbUri.toString());
                // draw the thumbnail at the bitmap's own density
                bitmapDrawable.setTargetDensity(bitmapDrawable.getBitmap().getDensity());
                thumbDrawable = bitmapDrawable;
                if (!item.qualityAccepted) {
                    float quality = item.mGeneralizedQuality;
                    // The icon's existing background is reused when set, otherwise a rounded
                    // rectangle with a black stroke is built.
                    GradientDrawable drawable = (GradientDrawable) holder.attentionIcon.getBackground();
                    if (drawable == null) {
                        drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadius(cornerRadius);
                        drawable.setStroke(strokeWidth, Color.BLACK);
                    }
                    // A quality of 7 or more gives green, 4 up to 7 yellow, and less than 4 red.
                    // For example, 5.5 is yellow.
                    int color = quality >= 7.0f ? 0xff00ff00 : quality >= 4.0f ? 0xffffff00 : 0xffff0000;
                    drawable.setColor(color);
                    cornerDrawable = drawable;
                }
            }
        }
        // Nulls are set as well, so a recycled holder shows nothing left over from its previous
        // item.
        holder.thumbImage.setImageDrawable(thumbDrawable);
        holder.selectionImage.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        //noinspection deprecation
        holder.attentionIcon.setBackgroundDrawable(cornerDrawable);

        View itemView = holder.itemView;
        itemView.setRotation(itemRotation);

        boundHolders.add(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder0) {
        ThumbViewHolder holder = (ThumbViewHolder) holder0;
        boundHolders.remove(holder);
    }

    /**
     * Appends the item, counts it if it is a placeholder, and returns its index.
     */
    public int addItem(Item item) {
        if (item.isPlaceholder)
            ++plusCount;
        items.add(item);
        int position = items.size() - 1;
        notifyItemRangeInserted(position, 1);
        notifyItemChanged(position);
        return position;
    }

    public void removeItem(int position) {
        // The selection is cleared before removal so the listener never sees an index that is out
        // of range; a selection after the removed item moves down with its item.
        boolean selectedRemoved = position == selectedIndex;
        if (selectedRemoved)
            selectItem(-1);
        else if (position < selectedIndex)
            --selectedIndex;
        // The item's files are deleted before it leaves the list.
        Item item = items.get(position);
        item.removeAllFiles();
        items.remove(position);
        notifyItemRangeRemoved(position, 1);
        if (plusCount > 0 && item.isPlaceholder)
            --plusCount;
        if (selectedRemoved && items.size() > 0) {
            // After removing the last page, before any "+" items, the selection moves back one
            // place; otherwise it stays on the same index, which is now the next item (the "+"
            // item once no page is left).
            int newSelected = position >= items.size() - plusCount && position > 0 ? position - 1 : position;
            selectItem(newSelected);
        }
    }

    /**
     * Turning the mode on selects nothing. Turning it off clears the selection without calling the
     * listener.
     */
    public void setSelectionMode(boolean on) {
        if (selectionMode != on) {
            selectionMode = on;
            if (!on && selectedIndex != -1) {
                // clear selection
                items.get(selectedIndex).selected = false;
                notifyItemChanged(selectedIndex);
                selectedIndex = -1;
            }
        }
    }

    /**
     * Null outside selection mode or when nothing is selected.
     */
    public Item getSelectedItem() {
        return selectionMode && selectedIndex != -1 ? items.get(selectedIndex) : null;
    }

    /**
     * Ignored outside selection mode. Passing -1 clears the mark, and the listener then does
     * nothing more.
     */
    public void selectItem(int position) {
        if (!selectionMode)
            return;
        // Reselecting the current index returns before the listener runs.
        if (selectedIndex != -1 && selectedIndex == position)
            return;
        if (selectedIndex != -1) {
            items.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
        }
        if (position != -1) {
            items.get(position).selected = true;
            notifyItemRangeChanged(position, 1);
        }
        selectedIndex = position;
        final SelectionListener listener = this.listener;
        if (listener != null) {
            Item item = selectedIndex != -1 ? items.get(selectedIndex) : null;
            GalleryListener galleryListener = (GalleryListener) listener;
            CaptureActivity activity = galleryListener.activity;
            if (item != null) {
                // The placeholder clears currentItem and calls setMode(1).
                if (item == activity.placeholderItem) {
                    activity.currentItem = null;
                    activity.setMode(1);
                } else if (item != activity.currentItem) {
                    activity.currentItem = item;
                    CaptureActivity.backToPagePostprocessing(activity.nativeObject, activity.currentItem.basePath);
                    activity.thumbnailList.scrollToPosition(position);
                    // Example: three pages plus one placeholder and index 1 selected give the
                    // arguments 2 and 3.
                    String imageOfText = String.format(activity.imageOfText, position + 1, activity.gallery.items.size() - 1);
                    if (activity.topText != null)
                        activity.topText.setText(imageOfText);
                    activity.setRecognizedText(activity.currentItem.qualityWarning ? activity.currentItem.resultText : null);
                    activity.updatePreviewImage();
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Used as the stable id because setHasStableIds is on.
        return items.get(position).mID;
    }

    /**
     * Deletes every item's files and resets the placeholder count. It sends no change notification
     * and leaves selectedIndex unchanged.
     */
    public void clear() {
        plusCount = 0;
        for (Item item : items)
            item.removeAllFiles();
        items.clear();
    }

}
