/*
 * Forwards a tap on the back control to the activity's onBackPressed, so it takes the same path as
 * the system back key.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class BackClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }

    public BackClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
