/*
 * Click handler that starts page editing: it sets editingPage, backs up the current item's state,
 * idle and document files and copies the item into editBackup, then switches to mode 2.
 */
package capture.listeners;

import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

public final class EditPageClickListener implements View.OnClickListener {
	public final CaptureActivity activity;

	@Override
	public final void onClick(View v) {
		CaptureActivity activity = this.activity;
		activity.editingPage = true;
		Gallery.Item item = activity.currentItem;
		Gallery.Item backup = activity.editBackup;
		// Placeholder items skip all backups, so editBackup keeps whatever it last held.
		if(!item.isPlaceholder) {
			item.backupFile(item.getStatePath());
			item.backupFile(item.getIdlePath());
			item.backupFile(item.getDocPath());
			backup.copyFrom(item);
		}
		activity.setMode(2);
	}

	public EditPageClickListener(CaptureActivity activity) {
		this.activity = activity;
	}
}
