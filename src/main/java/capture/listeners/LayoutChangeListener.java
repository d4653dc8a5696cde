package capture.listeners;

import android.view.View;
import android.widget.FrameLayout;

import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Keeps the overlay view the same size as the view that owns this listener.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final CaptureActivity activity;

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        CaptureActivity captureActivity = this.activity;
        if (captureActivity.overlayView != null) {
            // Width and height come from the new right minus left and bottom minus top. Gravity 17
            // centres the overlay.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i3 - i, i4 - i2);
            layoutParams.gravity = 17;
            captureActivity.overlayView.setLayoutParams(layoutParams);
        }
    }

    public LayoutChangeListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
