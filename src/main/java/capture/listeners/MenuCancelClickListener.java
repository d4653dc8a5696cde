/*
 * Closes the page menu through removeOverlayLayout when its cancel button is tapped, without any
 * other change to the page.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class MenuCancelClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.removeOverlayLayout();
    }

    public MenuCancelClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
