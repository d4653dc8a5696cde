/*
 * Animates the last camera frame shrinking from the preview into the current item's thumbnail. It
 * scrolls the thumbnail list to the current item and, only when no hint image is set and the
 * camera holds a last frame, decodes that frame into an ImageView sized like the preview, rotated
 * by the mapped rotation index and scaled to fit. It then works out the thumbnail's on-screen
 * center, runs a 500 ms scale-down with a delayed move toward that point, and hands the end of the
 * animation to AnimationEndListener.
 */
package capture.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.camera.AnimationEndListener;
import app.camera.CameraController;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

public final class ThumbnailAnimationRunnable implements Runnable {
	public final CaptureActivity activity;

	@Override
	public final void run() {
		CaptureActivity activity = this.activity;
		Gallery gallery = activity.gallery;
		final Gallery.Item item = activity.currentItem;
		activity.thumbnailList.scrollToPosition(gallery.items.indexOf(item));
		// hintImage acts as a guard: while one is set, a run only scrolls the list.
		if(activity.hintImage == null) {
			// The cast requires scanner to be a CameraController; a null lastFrame means nothing
			// is decoded or added.
			byte[] bytes = ((CameraController)activity.scanner).lastFrame;
			if(bytes != null) {
				Rect placeholder = new Rect();
				activity.previewSurface.getHitRect(placeholder);
				Bitmap resultBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				BitmapDrawable resultImage = new BitmapDrawable(resultBitmap);
				resultImage.setTargetDensity(resultBitmap.getDensity());
				// True only when preview and frame are both landscape or both portrait; a square
				// side on either makes it false.
				boolean sameOrientation = (placeholder.width()>placeholder.height() &&
						resultBitmap.getWidth()>resultBitmap.getHeight()) ||
						(placeholder.width()<placeholder.height() && resultBitmap.getWidth()<resultBitmap.getHeight());
				// A portrait 1080x1920 preview with a landscape 1920x1080 frame is not the same
				// orientation, so imageSize is the height 1920 and scale is 1920/1920 = 1.0.
				int imageSize = sameOrientation ? placeholder.width() : placeholder.height();
				float scale = (float)imageSize/(float)resultBitmap.getWidth();
				activity.hintImage = new ImageView(activity.getApplicationContext());
				activity.hintImage.setBackgroundColor(Color.TRANSPARENT);
				activity.hintImage.setImageDrawable(resultImage);
				activity.hintImage.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix resultMatrix = new Matrix();
				resultMatrix.setRotate(activity.mapRotationIndex(activity.rotationIndex)*90);
				RectF bounds = new RectF(0f, 0f, resultBitmap.getWidth(), resultBitmap.getHeight());
				// Rotating about the origin can push the bounds into negative coordinates, so the
				// matrix is shifted back by the mapped top-left times scale, matching the preScale
				// applied next; a 90 degree turn of a 1920x1080 frame maps left to -1080, so it
				// shifts right by 1080*scale.
				if(!resultMatrix.isIdentity()) {
					RectF mappedBounds = new RectF();
					resultMatrix.mapRect(mappedBounds, bounds);
					resultMatrix.postTranslate(-mappedBounds.left*scale, -mappedBounds.top*scale);
				}
				resultMatrix.preScale(scale, scale);
				activity.hintImage.setImageMatrix(resultMatrix);
				Rect thumbnail = new Rect();
				activity.thumbnailList.getHitRect(thumbnail);
				LinearLayoutManager manager = (LinearLayoutManager)activity.thumbnailList.getLayoutManager();
				int itemPosition = activity.gallery.items.indexOf(activity.currentItem);
				int endX;
				int endY;
				// A horizontal list uses its height as each thumbnail's width; unreversed, the
				// target is itemPosition thumbnails in from the left minus the scroll offset, so
				// left 0, position 3, size 100 and offset 50 give 0+300+50-50 = 300.
				if(manager.getOrientation()==LinearLayoutManager.HORIZONTAL) {
					int thumbSize = thumbnail.height();
					// In a reversed layout the first thumbnail position is used, offset by padding.
					if(manager.getReverseLayout()) endX = thumbnail.left+thumbSize/2-activity.thumbnailList.computeHorizontalScrollOffset()+
							activity.thumbnailList.getPaddingLeft();
					else endX = thumbnail.left+itemPosition*thumbSize+thumbSize/2-
							activity.thumbnailList.computeHorizontalScrollOffset();
					endY = thumbnail.centerY();
				}
				else {
					// The vertical case mirrors the horizontal one, with the list width as
					// thumbnail size and Y as the axis along the list.
					int thumbSize = thumbnail.width();
					if(manager.getReverseLayout()) endY = thumbnail.top+thumbSize/2-activity.thumbnailList.computeVerticalScrollOffset()+
							activity.thumbnailList.getPaddingTop();
					else endY = thumbnail.top+itemPosition*thumbSize+thumbSize/2-
							activity.thumbnailList.computeVerticalScrollOffset();
					endX = thumbnail.centerX();
				}
				// The hint image starts centered in seriesLayout, so the move is measured from the
				// preview's center to the target point.
				float translateX = (float)endX-(float)placeholder.centerX();
				float translateY = (float)endY-(float)placeholder.centerY();
				// Shrinks to 5% about the view's center over 500 ms, while the move starts 100 ms
				// in and lasts 400 ms, so both end at the same moment.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.05f, 1f, 0.05f,
						(float)placeholder.width()/2f, (float)placeholder.height()/2f);
				scaleAnimation.setDuration(500);
				TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
						translateX, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, translateY);
				translateAnimation.setStartOffset(100);
				translateAnimation.setDuration(400);
				// Passing true shares the set's interpolator, so both animations run linearly.
				AnimationSet animations = new AnimationSet(true);
				animations.setInterpolator(new LinearInterpolator());
				animations.addAnimation(scaleAnimation);
				animations.addAnimation(translateAnimation);
				animations.setAnimationListener(new AnimationEndListener(activity));
				RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(placeholder.width(),
						placeholder.height());
				// -1 equals RelativeLayout.TRUE, enabling CENTER_IN_PARENT so the preview-sized
				// image sits centered in seriesLayout.
				imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				activity.seriesLayout.addView(activity.hintImage, imageLayout);
				activity.hintImage.startAnimation(animations);
			}
		}
	}

	public ThumbnailAnimationRunnable(CaptureActivity activity) {
		this.activity = activity;
	}
}
