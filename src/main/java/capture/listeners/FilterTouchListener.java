/*
 * Applies a filter when its button is pressed and closes the filter list when the touch ends. A
 * press on a filter other than the item's current one, with no extraction running, moves the
 * selected state to the pressed button. It then stores the button id as filterIndex and
 * re-extracts the page with that filter.
 */
package capture.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

public final class FilterTouchListener implements View.OnTouchListener {
    public final CaptureActivity activity;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CaptureActivity captureActivity = this.activity;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing the already active filter changes nothing but still consumes the event.
            if (captureActivity.currentItem.filterIndex != view.getId() && !CaptureActivity.extracting) {
                CaptureActivity.extracting = true;
                try {
                    captureActivity.selectedView.setSelected(false);
                    captureActivity.selectedView.setAlpha(0.6f);
                    captureActivity.selectedView = view;
                    view.setSelected(true);
                    captureActivity.selectedView.setAlpha(1.0f);
                    // filterIndex stores the chosen index into postprocessingFilters.
                    captureActivity.currentItem.filterIndex = view.getId();
                    Gallery.Item item = captureActivity.currentItem;
                    CaptureActivity.extractDocumentEx(captureActivity.nativeObject, item.corners, (item.rotateSteps + item.rotationIndex) % 4, captureActivity.postprocessingFilters[item.filterIndex]);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared after the catch, so an exception from the swap or extraction
                // does not leave later taps locked out.
                CaptureActivity.extracting = false;
            }
        } else if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        } else {
            captureActivity.removeFilterList();
        }
        return true;
    }

    public FilterTouchListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
