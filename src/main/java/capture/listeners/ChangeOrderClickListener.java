/*
 * Switches the activity to mode 5, the mode in which DoneClickListener applies the order the user
 * set in reorderList.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class ChangeOrderClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.setMode(5);
    }

    public ChangeOrderClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
