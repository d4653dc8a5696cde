/*
 * A LinearLayout that always measures as a square. An exact width is used first, then an exact
 * height; otherwise the smaller offered size is used. Children are then measured against that
 * exact square.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int m1 = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int m2 = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		if (m1 == MeasureSpec.EXACTLY && w > 0)
			size = w;
		else if (m2 == MeasureSpec.EXACTLY && h > 0)
			size = h;
		else
			size = Math.min(w, h);
		// Example: width AT_MOST 300 and height AT_MOST 200 give size 200, and both specs become
		// EXACTLY 200.
		int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(sizeSpec, sizeSpec);
	}

}
