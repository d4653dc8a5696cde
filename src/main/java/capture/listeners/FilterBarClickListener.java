/*
 * Opens or closes the filter picker for the current page. When no list is shown, it highlights the
 * filters button and label and builds a bordered LinearLayout in bottomFrame. The list gets one
 * cell per entry of postprocessingFilters, each holding an icon button and a label that rotate
 * together. The cell for the item's current filterIndex starts selected and the others dimmed.
 * Every button gets a FilterTouchListener that reads the button id as the filter index, and a
 * second tap while the list exists removes it through removeFilterList.
 */
package capture.listeners;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e1c.mobile.recogn.CaptureActivity;
import com.nwp.mobile_store.R;

import app.util.RotationHelper;
import ui.resources.DrawableLoader;

public final class FilterBarClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    @Override
    public void onClick(View view) {
        CaptureActivity captureActivity = this.activity;
        // filterList doubles as the open flag: non-null means the picker is showing.
        if (captureActivity.filterList != null) {
            captureActivity.removeFilterList();
        } else if (captureActivity.filterList == null) {
            // The rotation is computed once and applied to every cell's inner frame, so all icons
            // and labels turn by the same angle.
            int rotation = RotationHelper.computeRotation(captureActivity.rotationIndex, 90, captureActivity.currentRotation, captureActivity);
            captureActivity.filtersButton.setColorFilter(0xffffe959);
            captureActivity.filtersLabel.setTextColor(0xffffe959);
            FrameLayout.LayoutParams listLayoutParams = captureActivity.getListLayoutParams();
            // Padding is 10dp in pixels: at density 2.0 it is 20 px, at 3.0 it is 30 px.
            int round = Math.round(captureActivity.getResources().getDisplayMetrics().density * 10.0f);
            captureActivity.filterList = new LinearLayout(captureActivity);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.BLACK);
            gradientDrawable.setStroke(2, 0xff36363b);
            captureActivity.filterList.setBackground(gradientDrawable);
            int orientation;
            // Odd rotationIndex values (1, 3) stack the filters vertically, and even ones (0, 2)
            // lay them out in a row.
            if ((captureActivity.rotationIndex & 1) != 0) {
                orientation = LinearLayout.VERTICAL;
            } else {
                orientation = LinearLayout.HORIZONTAL;
            }
            captureActivity.filterList.setOrientation(orientation);
            // Padding goes only on the list's main axis: top and bottom for a column, left and
            // right for a row.
            if (orientation != LinearLayout.HORIZONTAL) {
                captureActivity.filterList.setPadding(0, round, 0, round);
            } else {
                captureActivity.filterList.setPadding(round, 0, round, 0);
            }
            captureActivity.bottomFrame.addView(captureActivity.filterList, listLayoutParams);
            for (int i = 0; i < captureActivity.postprocessingFilters.length; i++) {
                TextView textView = new TextView(captureActivity);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                ImageButton imageButton = new ImageButton(captureActivity);
                // The button id is the filter index, which FilterTouchListener compares against
                // and stores as the item's filterIndex.
                imageButton.setId(i);
                imageButton.setBackgroundResource(R.drawable.filter_btn_back);
                if (i == captureActivity.currentItem.filterIndex) {
                    // selectedView is the button FilterTouchListener deselects and dims when
                    // another filter is chosen.
                    captureActivity.selectedView = imageButton;
                    imageButton.setSelected(true);
                } else {
                    // Unselected buttons sit at 0.6 alpha, the same value FilterTouchListener
                    // restores on deselection.
                    imageButton.setAlpha(0.6f);
                }
                int filter = captureActivity.postprocessingFilters[i];
                // Filter value 1 gets the text-with-image icon and label, 2 gets the text ones,
                // and any other value gets the none ones.
                if (filter != 1) {
                    if (filter != 2) {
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
                // Rotating the inner frame turns the icon and label as one unit; the outer frame
                // only centres it in the list cell.
                frameLayout.setRotation((float) rotation);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(imageButton, layoutParams);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The label sits under the icon with an 8dp margin.
                layoutParams2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // At density 3.0 the margin is 24 px.
                layoutParams2.bottomMargin = Math.round(captureActivity.getResources().getDisplayMetrics().density * 8.0f);
                frameLayout.addView(textView, layoutParams2);
                // Rotated groups are recorded in filterLayouts.
                captureActivity.filterLayouts.add(frameLayout);
                FrameLayout frameLayout2 = new FrameLayout(captureActivity);
                FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams3.gravity = Gravity.CENTER;
                frameLayout2.addView(frameLayout, layoutParams3);
                // Each cell has weight 1, so the cells split the list equally; for example, three
                // filters get a third each.
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams4.weight = 1.0f;
                layoutParams4.gravity = Gravity.CENTER;
                captureActivity.filterList.addView(frameLayout2, layoutParams4);
            }
        }
    }

    public FilterBarClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }
}
