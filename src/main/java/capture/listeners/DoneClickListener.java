/*
 * Handles the done button differently for each activity mode, and ignores it in any other mode. In
 * mode 2 it hands the finished page and its quality scores to native code. It then closes the
 * scanner, goes back to mode 1 for the next page of a series, or, for an edited page, drops its
 * temporary files and rebuilds its thumbnail. In mode 4 it stores an edited contour and
 * re-extracts the page before returning to mode 2, and in mode 5 it adopts the reordered page
 * list. Modes 2 and 5 end in mode 3 when they reach the end of the switch.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

import java.util.ArrayList;

import app.camera.BitmapUtils;
import app.camera.GalleryAdapter;

public final class DoneClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        switch (captureActivity.mode) {
            case 2:
                captureActivity.removeCropButton();
                captureActivity.removeCloseAndReshootButtons();
                captureActivity.removeDoneButton();
                captureActivity.removeFiltersLayout();
                captureActivity.removeRotateLayout();
                captureActivity.dismissNotification();
                Gallery.Item item = captureActivity.currentItem;
                // A page with neither a captured document nor a photo closes the scanner with true
                // instead of reporting a result.
                if (item.mDocIsCaptured || item.hasPhoto) {
                    // The quality flag passed to native code is the negation of lowQuality, so a
                    // low-quality page is reported as false.
                    CaptureActivity.NativePageRecognitionResult(captureActivity.nativeObject, item.getScanningResult(), captureActivity.currentItem.mID, captureActivity.currentItem.mDocIsCaptured, !captureActivity.currentItem.lowQuality, captureActivity.currentItem.mGeneralizedQuality, captureActivity.currentItem.mPerspectiveDistortionQuality, captureActivity.currentItem.mWhitePaperQuality, captureActivity.currentItem.mTextContrastQuality, captureActivity.currentItem.mBorderQuality, captureActivity.currentItem.mTips);
                    if (!captureActivity.captureSeries) {
                        CaptureActivity.closeScanner(false);
                        return;
                    } else {
                        CaptureActivity.savePageForPostprocessing(captureActivity.nativeObject);
                        // In a series a new page clears currentItem and returns to mode 1; an
                        // edited page stays current and goes on to mode 3.
                        if (!captureActivity.editingPage) {
                            captureActivity.currentItem = null;
                            captureActivity.setMode(1);
                            return;
                        } else {
                            // The temporary copies of the state, idle and document images are
                            // dropped once the edit is saved.
                            BitmapUtils.deleteFile(item.getTempPath(item.getStatePath()));
                            BitmapUtils.deleteFile(item.getTempPath(item.getIdlePath()));
                            BitmapUtils.deleteFile(item.getTempPath(item.getDocPath()));
                            if (captureActivity.documentUpdated) {
                                // Placeholder items keep their thumbnails; other items lose them,
                                // so they are built again from the updated page.
                                if (!item.isPlaceholder) {
                                    BitmapUtils.deleteFile(item.getThumbPath());
                                    BitmapUtils.deleteFile(item.getThumbBigPath());
                                }
                                // The thumbnail is rebuilt at the item's position in
                                // gallery.items.
                                captureActivity.updateThumbnail(captureActivity.currentItem.getThumbPath(), captureActivity.currentItem.getScanningResult(), captureActivity.gallery.items.indexOf(captureActivity.currentItem));
                            }
                        }
                    }
                } else {
                    CaptureActivity.closeScanner(true);
                    return;
                }
                break;
            case 4:
                float[] contour = captureActivity.previewImage.getContour();
                // A null contour leaves the page untouched and only returns to mode 2.
                if (contour != null) {
                    // The contour counts as changed unless every point matches the stored corners
                    boolean changed = true;
                    if (captureActivity.currentItem.corners != null) {
                        changed = false;
                        for (int i = 0; i < contour.length; i++) {
                            if (contour[i] != captureActivity.currentItem.corners[i]) {
                                changed = true;
                                break;
                            }
                        }
                    }
                    if (changed) {
                        Gallery.Item page = captureActivity.currentItem;
                        page.corners = contour;
                        page.qualityAccepted = true;
                        page.lowQuality = false;
                        page.qualityWarning = false;
                        // A changed contour is re-extracted with the item's current rotation and
                        // filter, e.g. rotateSteps 3 and rotationIndex 2 give rotation 1.
                        CaptureActivity.extractDocumentEx(captureActivity.nativeObject, contour, (page.rotateSteps + page.rotationIndex) % 4, captureActivity.postprocessingFilters[page.filterIndex]);
                    }
                }
                // Mode 4 returns here, so it never reaches the setMode(3) at the end.
                captureActivity.setMode(2);
                return;
            case 5:
                GalleryAdapter adapter = (GalleryAdapter) captureActivity.reorderList.getAdapter();
                boolean changed = false;

                // Items are compared by reference, so only a change of order or identity counts;
                // the loop indexes filteredItems up to items.size().
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i) != adapter.filteredItems.get(i)) {
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    Gallery gallery = captureActivity.gallery;
                    ArrayList<Gallery.Item> arrayList = adapter.filteredItems;
                    // The selected index is remapped to the same item's new position: with items
                    // A, B, C reordered to B, A, C and A selected, selectedIndex goes from 0 to 1.
                    Gallery.Item selectedItem = gallery.getSelectedItem();
                    if (selectedItem != null) {
                        gallery.selectedIndex = arrayList.indexOf(selectedItem);
                    }
                    // The gallery takes the adapter's filteredItems list itself, not a copy.
                    gallery.items = arrayList;
                    gallery.notifyDataSetChanged();
                    break;
                } else {
                    break;
                }
            default:
                return;
        }
        captureActivity.setMode(3);
    }

    public DoneClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
