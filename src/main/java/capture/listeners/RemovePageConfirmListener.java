/*
 * Deletes the selected page after the user confirms, then makes the gallery's new selection the
 * current item.
 */
package capture.listeners;

import android.content.DialogInterface;

import com.e1c.mobile.recogn.CaptureActivity;

public final class RemovePageConfirmListener implements DialogInterface.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CaptureActivity captureActivity = this.activity;
        dialog.dismiss();
        captureActivity.dialog = null;
        int i = captureActivity.gallery.selectedIndex;
        // A selectedIndex of -1 means nothing is selected, so nothing is removed.
        if (-1 != i) {
            captureActivity.gallery.removeItem(i);
            captureActivity.currentItem = captureActivity.gallery.getSelectedItem();
        }
        // When the last page is gone, the activity returns to mode 1.
        if (captureActivity.gallery.items.size() == 0)
            captureActivity.setMode(1);
    }

    public RemovePageConfirmListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
