/*
 * On cancel, clears the activity's dialog reference so the field does not keep pointing at a
 * dialog closed by back or an outside touch.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final CaptureActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dialog = null;
    }

    public DialogCancelListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
