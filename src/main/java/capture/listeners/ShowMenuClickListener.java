package capture.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.e1c.mobile.recogn.CaptureActivity;
import com.nwp.mobile_store.R;

/**
 * Builds the page action menu as a full-screen overlay over the content layout.
 */
public final class ShowMenuClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View v) {
        CaptureActivity captureActivity = this.activity;
        // The overlay is built only once; a second tap while it is shown does nothing.
        if (captureActivity.overlayLayout == null) {
            captureActivity.overlayLayout = new FrameLayout(captureActivity);
            // This int is ARGB 0x66000000, a translucent black backdrop.
            captureActivity.overlayLayout.setBackgroundColor(1711276032);
            // A clickable backdrop consumes taps, so views underneath are not hit and a tap
            // outside the menu closes it.
            captureActivity.overlayLayout.setClickable(true);
            captureActivity.overlayLayout.setOnClickListener(new MenuDismissClickListener(captureActivity));
            LayoutInflater.from(captureActivity).inflate(R.layout.recogn_menu, captureActivity.overlayLayout);
            // -1 means MATCH_PARENT on both axes, and gravity 17 centres the overlay.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 17;
            captureActivity.contentLayout.addView(captureActivity.overlayLayout, layoutParams);
            Button button = (Button) captureActivity.overlayLayout.findViewById(R.id.recognMenuEdit);
            button.setText(captureActivity.editText);
            button.setTextColor(captureActivity.accentColor);
            button.setOnClickListener(new EditPageClickListener(captureActivity));
            Button button2 = (Button) captureActivity.overlayLayout.findViewById(R.id.recognMenuRescan);
            button2.setText(captureActivity.rescanText);
            button2.setTextColor(captureActivity.accentColor);
            button2.setOnClickListener(new RescanDialogClickListener(captureActivity));
            Button button3 = (Button) captureActivity.overlayLayout.findViewById(R.id.recognMenuRemove);
            // Unlike the other buttons, remove keeps its layout text colour instead of the accent
            // colour.
            button3.setText(captureActivity.removeText);
            button3.setOnClickListener(new RemovePageClickListener(captureActivity));
            Button button4 = (Button) captureActivity.overlayLayout.findViewById(R.id.recognMenuChangeOrder);
            button4.setText(captureActivity.changeOrderText);
            button4.setTextColor(captureActivity.accentColor);
            // Reordering appears only with more than two pages. With two or fewer the button is
            // hidden and gets no listener.
            if (captureActivity.gallery.items.size() > 2) {
                button4.setVisibility(View.VISIBLE);
                button4.setOnClickListener(new ChangeOrderClickListener(captureActivity));
            } else {
                button4.setVisibility(View.GONE);
            }
            Button button5 = (Button) captureActivity.overlayLayout.findViewById(R.id.recognMenuCancel);
            button5.setText(captureActivity.cancelText);
            button5.setTextColor(captureActivity.accentColor);
            button5.setOnClickListener(new MenuCancelClickListener(captureActivity));
        }
    }

    public ShowMenuClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
