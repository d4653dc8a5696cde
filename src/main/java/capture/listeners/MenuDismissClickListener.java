/*
 * Closes the page menu through removeOverlayLayout when the translucent backdrop set up by
 * ShowMenuClickListener is tapped.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class MenuDismissClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.removeOverlayLayout();
    }

    public MenuDismissClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
