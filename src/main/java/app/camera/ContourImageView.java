package app.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.e1c.mobile.recogn.CaptureActivity;

/**
 * Image view that draws a document contour over its image and lets the user drag its corners.
 * The corners are x,y pairs in the image's own pixels.
 */
public class ContourImageView extends ImageView {
	public float[] contour;
	/**
	 * Index of the held corner's x in contour, always even, or -1 while no corner is held.
	 */
	public int dragged = -1;
	public final Paint paint;

	public ContourImageView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff00e676);
		paint.setStrokeWidth(CaptureActivity.dpToPx(context, 2));
	}

	/**
	 * Keeps a copy, so dragging never changes the caller's array.
	 */
	public void setContour(float[] corners) {
		contour = corners != null ? corners.clone() : null;
		invalidate();
	}

	public float[] getContour() {
		return contour;
	}

	/**
	 * Image pixels to view coordinates.
	 */
	public Matrix imageToView() {
		// Copied, because postTranslate would otherwise change the matrix the view draws with.
		Matrix matrix = new Matrix(getImageMatrix());
		// The image matrix maps into the padded content area; adding the padding gives the
		// coordinates touch events use.
		matrix.postTranslate(getPaddingLeft(), getPaddingTop());
		return matrix;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At least two corners are needed to draw a line.
		if (contour == null || contour.length < 4 || getDrawable() == null)
			return;
		float[] points = contour.clone();
		imageToView().mapPoints(points);
		float radius = CaptureActivity.dpToPx(getContext(), 8);
		for (int i = 0; i < points.length; i += 2) {
			// The last corner links back to the first, closing the outline.
			int next = (i + 2) % points.length;
			canvas.drawLine(points[i], points[i + 1], points[next], points[next + 1], paint);
			canvas.drawCircle(points[i], points[i + 1], radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable drawable = getDrawable();
		if (contour == null || drawable == null)
			return super.onTouchEvent(event);
		float[] touch = {event.getX(), event.getY()};
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearest corner within 32 dp of the touch is picked up.
			float[] points = contour.clone();
			imageToView().mapPoints(points);
			// Starting at the limit means only corners within it qualify; with <=, a tie goes to
			// the later corner.
			float best = CaptureActivity.dpToPx(getContext(), 32);
			dragged = -1;
			for (int i = 0; i < points.length; i += 2) {
				float distance = (float) Math.hypot(points[i] - touch[0], points[i + 1] - touch[1]);
				if (distance <= best) {
					best = distance;
					dragged = i;
				}
			}
			// Returning false on down means no move events arrive for this gesture.
			return dragged != -1;
		case MotionEvent.ACTION_MOVE:
			if (dragged == -1)
				return false;
			// The corner stays inside the image.
			Matrix toImage = new Matrix();
			imageToView().invert(toImage);
			toImage.mapPoints(touch);
			// Clamped to the image's intrinsic pixels, matching the space contour is kept in.
			contour[dragged] = Math.max(0, Math.min(drawable.getIntrinsicWidth(), touch[0]));
			contour[dragged + 1] = Math.max(0, Math.min(drawable.getIntrinsicHeight(), touch[1]));
			invalidate();
			return true;
		default:
			// Up, cancel and any other action release the corner.
			dragged = -1;
			return true;
		}
	}
}
