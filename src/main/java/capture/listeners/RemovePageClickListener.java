/*
 * Closes the page menu and asks for confirmation before deleting the selected page.
 */
package capture.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public final class RemovePageClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        captureActivity.removeOverlayLayout();
        // The dialog is kept in the activity's dialog field; RemovePageConfirmListener deletes the
        // page on yes, and separate listeners handle no and cancel.
        captureActivity.dialog = new AlertDialog.Builder(captureActivity).setMessage(captureActivity.removePageText).setPositiveButton(captureActivity.yesText, new RemovePageConfirmListener(captureActivity)).setNegativeButton(captureActivity.noText, new DialogCloseListener(captureActivity)).setOnCancelListener(new DialogCancelListener2(captureActivity)).create();
        // The show listener is set before show() so it runs when the dialog first appears.
        captureActivity.dialog.setOnShowListener(new DefaultColorOnShowListener(captureActivity));
        captureActivity.dialog.show();
    }

    public RemovePageClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
