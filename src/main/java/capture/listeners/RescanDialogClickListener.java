/*
 * Closes the page menu and shows a yes/no dialog with rescanPageText, keeping the dialog in the
 * activity's dialog field.
 */
package capture.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class RescanDialogClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        // The menu is closed before the dialog opens, whatever the answer.
        captureActivity.removeOverlayLayout();
        // Yes discards the page through RescanConfirmListener, and no or cancel only
        // dismisses the dialog.
        captureActivity.dialog = new AlertDialog.Builder(captureActivity).setMessage(captureActivity.rescanPageText).setPositiveButton(captureActivity.yesText, new RescanConfirmListener(captureActivity)).setNegativeButton(captureActivity.noText, new DialogDismissListener(captureActivity)).setOnCancelListener(new DialogCancelListener(captureActivity)).create();
        // DialogColorOnShowListener is attached before show() so it is in place when the dialog
        // first appears.
        captureActivity.dialog.setOnShowListener(new DialogColorOnShowListener(captureActivity));
        captureActivity.dialog.show();
    }

    public RescanDialogClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
