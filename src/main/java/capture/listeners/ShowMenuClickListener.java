/*
 * Opens the page menu as a full-screen overlay inside contentLayout, inflating recogn_menu into it
 * and wiring each button to its listener. The overlay is built only when overlayLayout is null, so
 * repeated taps do not stack menus. Listeners that close the menu go through removeOverlayLayout,
 * or, in ScannerCloseClickListener, remove it directly.
 */
package capture.listeners;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.e1c.mobile.recogn.CaptureActivity;
import com.nwp.mobile_store.R;

public final class ShowMenuClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        if (captureActivity.overlayLayout == null) {
            captureActivity.overlayLayout = new FrameLayout(captureActivity);
            // a translucent black backdrop
            captureActivity.overlayLayout.setBackgroundColor(0x66000000);
            // The clickable backdrop takes taps outside the menu, which MenuDismissClickListener
            // turns into closing it.
            captureActivity.overlayLayout.setClickable(true);
            captureActivity.overlayLayout.setOnClickListener(new MenuDismissClickListener(captureActivity));
            // recogn_menu is inflated straight into the overlay, which becomes its parent.
            LayoutInflater.from(captureActivity).inflate(R.layout.recogn_menu, captureActivity.overlayLayout);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            captureActivity.contentLayout.addView(captureActivity.overlayLayout, layoutParams);
            // Buttons are found inside overlayLayout, so they are the ones just inflated from
            // recogn_menu.
            Button editButton = captureActivity.overlayLayout.findViewById(R.id.recognMenuEdit);
            editButton.setText(captureActivity.editText);
            // Edit, rescan, change order and cancel use accentColor for their text; remove keeps
            // the colour from the layout.
            editButton.setTextColor(captureActivity.accentColor);
            editButton.setOnClickListener(new EditPageClickListener(captureActivity));
            Button rescanButton = captureActivity.overlayLayout.findViewById(R.id.recognMenuRescan);
            rescanButton.setText(captureActivity.rescanText);
            rescanButton.setTextColor(captureActivity.accentColor);
            // Rescan opens a confirmation dialog rather than acting at once.
            rescanButton.setOnClickListener(new RescanDialogClickListener(captureActivity));
            Button removeButton = captureActivity.overlayLayout.findViewById(R.id.recognMenuRemove);
            removeButton.setText(captureActivity.removeText);
            // Remove opens the confirmation dialog built by RemovePageClickListener.
            removeButton.setOnClickListener(new RemovePageClickListener(captureActivity));
            Button changeOrderButton = captureActivity.overlayLayout.findViewById(R.id.recognMenuChangeOrder);
            changeOrderButton.setText(captureActivity.changeOrderText);
            changeOrderButton.setTextColor(captureActivity.accentColor);
            // Change order appears only with more than two pages: three pages show it, two hide
            // it.
            if (captureActivity.gallery.items.size() > 2) {
                changeOrderButton.setVisibility(View.VISIBLE);
                changeOrderButton.setOnClickListener(new ChangeOrderClickListener(captureActivity));
            } else {
                changeOrderButton.setVisibility(View.GONE);
            }
            Button cancelButton = captureActivity.overlayLayout.findViewById(R.id.recognMenuCancel);
            cancelButton.setText(captureActivity.cancelText);
            cancelButton.setTextColor(captureActivity.accentColor);
            cancelButton.setOnClickListener(new MenuCancelClickListener(captureActivity));
        }
    }

    public ShowMenuClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
