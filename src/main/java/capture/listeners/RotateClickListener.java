/*
 * Steps the current page's rotation one position back through rotateIcons, updates the rotate
 * button icon and re-extracts the page under the extracting guard.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

import ui.resources.DrawableLoader;

public final class RotateClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        // extracting is a reentrancy guard, so a tap during extraction is ignored.
        if (!CaptureActivity.extracting) {
            CaptureActivity.extracting = true;
            try {
                CaptureActivity captureActivity = this.activity;
                // An open filter list is closed before rotating.
                captureActivity.removeFilterList();
                Gallery.Item item = captureActivity.currentItem;
                int[] rotateIcons = CaptureActivity.rotateIcons;
                // Adding the length before subtracting keeps the value non-negative: with four
                // icons, 0 goes to 3 and 3 goes to 2.
                item.rotateSteps = (item.rotateSteps + rotateIcons.length - 1) % rotateIcons.length;
                // rotateIndex mirrors the item's rotateSteps on the activity.
                captureActivity.rotateIndex = item.rotateSteps;
                captureActivity.rotateButton.setImageDrawable(DrawableLoader.getDrawable(captureActivity, rotateIcons[item.rotateSteps]));
                // The native rotation combines rotateSteps and rotationIndex modulo 4; the filter
                // is chosen by the item's filterIndex.
                CaptureActivity.extractDocumentEx(captureActivity.nativeObject, captureActivity.currentItem.corners, (captureActivity.currentItem.rotateSteps + captureActivity.currentItem.rotationIndex) % 4, captureActivity.postprocessingFilters[captureActivity.currentItem.filterIndex]);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared after the catch, so a caught exception does not block later
            // taps.
            CaptureActivity.extracting = false;
        }
    }

    public RotateClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
