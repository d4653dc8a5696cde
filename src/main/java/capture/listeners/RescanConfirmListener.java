/*
 * On yes, closes the rescan dialog, clears the dialog reference, sets rescanning and switches to
 * mode 1; rescanning is set first, so it is already true during setMode.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class RescanConfirmListener implements DialogInterface.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CaptureActivity captureActivity = this.activity;
        dialog.dismiss();
        captureActivity.dialog = null;
        captureActivity.rescanning = true;
        captureActivity.setMode(1);
    }

    public RescanConfirmListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
