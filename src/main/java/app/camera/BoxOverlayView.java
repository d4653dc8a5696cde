/*
 * Draws two closed outlines over the camera preview, a sight box and a current box, each a flat
 * array of x,y pairs stroked 2 dp wide. onDraw draws the sight box first, so the current box is
 * drawn over it. scalePoints maps points from a source frame of a given size onto this view's
 * current size.
 */
package app.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.e1c.mobile.recogn.CaptureActivity;

public class BoxOverlayView extends View {
	public float[] sightBox;
	public float[] currentBox;
	public final Paint currentPaint;
	public final Paint sightPaint;
	
	public final Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(CaptureActivity.dpToPx(this.getContext(), 2));
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}
	
	public void drawPolyline(Canvas canvas, Paint paint, float[] coordinates) {
		// Needs at least two points and an even length, or nothing is drawn. Starting from the
		// last point closes the shape: four points give four lines, the first from point 4 back to
		// point 1.
		if (coordinates != null && coordinates.length >= 4 && coordinates.length % 2 == 0) {
			float xFrom = coordinates[coordinates.length - 2];
			float yFrom = coordinates[coordinates.length - 1];
			for (int i = 0; i < coordinates.length; i += 2) {
				float xTo = coordinates[i];
				float yTo = coordinates[i + 1];
				canvas.drawLine(xFrom, yFrom, xTo, yTo, paint);
				xFrom = coordinates[i];
				yFrom = coordinates[i + 1];
			}
		}
	}
	
	public float[] scalePoints(float[] src, int srcWidth, int srcHeight) {
		// Null, a single value or an odd length returns an empty array. A zero source dimension
		// returns src itself, unscaled.
		if (src != null && src.length >= 2 && src.length % 2 != 1) {
			if (srcWidth != 0 && srcHeight != 0) {
				float dstWidth = (float) this.getWidth();
				float dstHeight = (float) this.getHeight();
				// Each axis scales separately: a 640x480 source on a 1280x720 view gives ratios
				// 2.0 and 1.5, so (100,100) becomes (200,150).
				float wRatio = dstWidth / (float) srcWidth;
				float hRatio = dstHeight / (float) srcHeight;
				float[] dst = new float[src.length];
				
				for (int p = 0; p < src.length; p += 2) {
					dst[p] = src[p] * wRatio;
					dst[p + 1] = src[p + 1] * hRatio;
				}
				return dst;
			}
			return src;
		}
		return new float[0];
	}
	
	public void onDraw(Canvas canvas) {
		drawPolyline(canvas, sightPaint, sightBox);
		drawPolyline(canvas, currentPaint, currentBox);
	}
	
	public void setCurrentBoxColor(int color) {
		currentPaint.setColor(color);
	}
	
	public void setSightBoxColor(int color) {
		sightPaint.setColor(color);
	}
	
	public BoxOverlayView(Context context) {
		super(context);
		// The sight box is invisible until setSightBoxColor is called.
		sightPaint = createPaint(Color.TRANSPARENT);
		currentPaint = createPaint(Color.RED);
	}
}
