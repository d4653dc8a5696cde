package capture.listeners;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e1c.mobile.recogn.CaptureActivity;
import com.nwp.mobile_store.R;

import app.util.RotationHelper;
import ui.resources.DrawableLoader;

/**
 * Toggles the filter picker. A second tap closes an open picker; otherwise one button per
 * postprocessing filter is built.
 */
public final class FilterBarClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View view) {
        CaptureActivity captureActivity = this.activity;
        if (captureActivity.filterList != null) {
            captureActivity.removeFilterList();
        } else if (captureActivity.filterList == null) {
            int rotation = RotationHelper.computeRotation(captureActivity.rotationIndex, 90, captureActivity.currentRotation, captureActivity);
            // Tints the filters button and label while the picker is open.
            captureActivity.filtersButton.setColorFilter(-5799);
            captureActivity.filtersLabel.setTextColor(-5799);
            FrameLayout.LayoutParams listLayoutParams = captureActivity.getListLayoutParams();
            // Converts 10dp to pixels; at density 2.0 this gives 20px of padding.
            int round = Math.round(captureActivity.getResources().getDisplayMetrics().density * 10.0f);
            captureActivity.filterList = new LinearLayout(captureActivity);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            gradientDrawable.setColor(-16777216);
            // A 2px stroke outlines the picker on a black fill.
            gradientDrawable.setStroke(2, -13224389);
            captureActivity.filterList.setBackground(gradientDrawable);
            int orientation;
            // Odd rotation indexes lay the picker out vertically with top and bottom padding. Even
            // ones lay it out horizontally with side padding.
            if ((captureActivity.rotationIndex & 1) != 0) {
                orientation = 1;
            } else {
                orientation = 0;
            }
            captureActivity.filterList.setOrientation(orientation);
            if (orientation != 0) {
                captureActivity.filterList.setPadding(0, round, 0, round);
            } else {
                captureActivity.filterList.setPadding(round, 0, round, 0);
            }
            captureActivity.bottomFrame.addView(captureActivity.filterList, listLayoutParams);
            for (int i3 = 0; i3 < captureActivity.postprocessingFilters.length; i3++) {
                TextView textView = new TextView(captureActivity);
                textView.setTextColor(-1);
                textView.setTextSize(2, 10.0f);
                ImageButton imageButton = new ImageButton(captureActivity);
                // The button id is the filter index, which FilterTouchListener compares against
                // and stores as the item's filterIndex.
                imageButton.setId(i3);
                imageButton.setBackgroundResource(R.drawable.filter_btn_back);
                // The current filter starts selected at full opacity, and the others are dimmed to
                // 0.6, matching FilterTouchListener.
                if (i3 == captureActivity.currentItem.filterIndex) {
                    captureActivity.selectedView = imageButton;
                    imageButton.setSelected(true);
                } else {
                    imageButton.setAlpha(0.6f);
                }
                int i4 = captureActivity.postprocessingFilters[i3];
                // Filter code 1 is text with image and 2 is text; any other code is shown as none.
                if (i4 != 1) {
                    if (i4 != 2) {
                        imageButton.setImageDrawable(DrawableLoader.getDrawable(captureActivity, R.drawable.doc_filter_none));
                        textView.setText(captureActivity.noneFilterText);
                    } else {
                        imageButton.setImageDrawable(DrawableLoader.getDrawable(captureActivity, R.drawable.doc_filter_text));
                        textView.setText(captureActivity.textFilterText);
                    }
                } else {
                    imageButton.setImageDrawable(DrawableLoader.getDrawable(captureActivity, R.drawable.doc_filter_text_with_image));
                    textView.setText(captureActivity.textWithImageFilterText);
                }
                imageButton.setOnTouchListener(new FilterTouchListener(captureActivity));
                FrameLayout frameLayout = new FrameLayout(captureActivity);
                // Each button and label group is rotated by the computed angle to follow the
                // device orientation.
                frameLayout.setRotation((float) rotation);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                layoutParams.gravity = 17;
                frameLayout.addView(imageButton, layoutParams);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2);
                // Gravity 81 is bottom and horizontal centre, so the label sits under the icon
                // with an 8dp margin.
                layoutParams2.gravity = 81;
                layoutParams2.bottomMargin = Math.round(captureActivity.getResources().getDisplayMetrics().density * 8.0f);
                frameLayout.addView(textView, layoutParams2);
                // Rotated groups are recorded in filterLayouts.
                captureActivity.filterLayouts.add(frameLayout);
                FrameLayout frameLayout2 = new FrameLayout(captureActivity);
                FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-2, -2);
                layoutParams3.gravity = 17;
                frameLayout2.addView(frameLayout, layoutParams3);
                android.widget.LinearLayout.LayoutParams layoutParams4 = new android.widget.LinearLayout.LayoutParams(-1, -1);
                // Equal weights share the picker's length evenly among the filters.
                layoutParams4.weight = 1.0f;
                layoutParams4.gravity = 17;
                captureActivity.filterList.addView(frameLayout2, layoutParams4);
            }
        }
    }

    public FilterBarClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
