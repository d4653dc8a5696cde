/*
 * Keeps overlayView the same size as the observed view, centred, on each layout change; with no
 * overlay nothing is done.
 */
package capture.listeners;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.e1c.mobile.recogn.CaptureActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final CaptureActivity activity;

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CaptureActivity captureActivity = this.activity;
        if (captureActivity.overlayView != null) {
            // Size comes from the new bounds: left 0, right 1080, top 0 and bottom 1920 give a
            // 1080 by 1920 overlay.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(right - left, bottom - top);
            layoutParams.gravity = Gravity.CENTER;
            captureActivity.overlayView.setLayoutParams(layoutParams);
        }
    }

    public LayoutChangeListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
