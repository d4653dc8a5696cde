/*
 * Runs the document-scanning screen for a native recognizer, which it reaches through the long
 * handle passed in the launching intent. Camera frames and saved photos go to native static
 * methods, and native code replies through the @Keep static callbacks, which forward to the one
 * live instance. The screen is a state machine of five modes, and setMode tears down every view of
 * the old mode before it builds the views of the new one. OrientationListener locks the activity
 * to its current orientation and instead re-lays out and animates the controls when the device
 * turns. Session switches are read from preferences in onCreate and written in onDestroy, and
 * onDestroy also hands the collected pages back to native code.
 */
package com.e1c.mobile.recogn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.BitmapUtils;
import app.camera.BoxOverlayView;
import app.camera.CameraController;
import app.camera.ContourImageView;
import app.camera.GalleryAdapter;
import app.util.RotationHelper;
import capture.listeners.BackClickListener;
import capture.listeners.BackClickListener2;
import capture.listeners.ContinueClickListener;
import capture.listeners.DoneClickListener;
import capture.listeners.FadeOutTask;
import capture.listeners.FilterBarClickListener;
import capture.listeners.GalleryListener;
import capture.listeners.GalleryPositionRunnable;
import capture.listeners.LayoutChangeListener;
import capture.listeners.CropClickListener;
import capture.listeners.RotateClickListener;
import capture.listeners.CaptureClickListener;
import capture.listeners.RestartPreviewTask;
import capture.listeners.ScannerCloseClickListener;
import capture.listeners.ShowMenuClickListener;
import capture.listeners.FocusClickListener;
import capture.listeners.ThumbnailAnimationRunnable;
import capture.listeners.ToggleClickListener;
import capture.listeners.ToggleFlagClickListener;

import com.nwp.mobile_store.R;

import ui.resources.DrawableLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CaptureActivity extends Activity {
	/**
	 * The scanner field has this type, but every use casts it to CameraController, so the object
	 * assigned in onCreate must be one.
	 */
	public interface ScannerHost {}

	/**
	 * Pair of pixel values returned by computeOffset and passed with the rotated points to the
	 * overlay's scalePoints.
	 */
	public static class Offset {
		public int	offsetX, offsetY;
		public Offset(int x, int y) {
			offsetX = x;
			offsetY = y;
		}
	}

	/**
	 * A frame layout that turns at layout time instead of at once. setRotation only stores the
	 * angle and requests a layout. onMeasure swaps the width and height specs for 90 and 270
	 * degrees. onLayout then sets the pivot to the centre and applies the stored angle. Callers in
	 * this class also write rotationAngle directly and call requestLayout, which has the same
	 * effect.
	 */
	public static class RotatableFrameLayout extends FrameLayout {
		/**
		 * Angle in degrees, expected to be 0, 90, 180 or 270, because onMeasure only swaps specs
		 * for exactly 90 and 270.
		 */
		public float rotationAngle;

		public RotatableFrameLayout(Context context) {
			super(context);
		}

		@Override
		public void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// The pivot is recomputed on every layout because the size can change after a turn.
			// For example, a width of 1080 gives a pivot of 540.
			setPivotX(getWidth() >> 1);
			setPivotY(getHeight() >> 1);
			super.setRotation(rotationAngle);
		}

		/**
		 * With 90 or 270, a parent spec of 1080 wide by 1920 high is measured as 1920 wide by 1080
		 * high, so the children lay out as if the screen were turned before the whole frame is
		 * rotated around its centre.
		 */
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (rotationAngle == 90 || rotationAngle == 270)
				super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * Overrides the View setter so that the angle is applied in onLayout, after the measured
		 * size is known. super.setRotation is called only there.
		 */
		@SuppressLint("NewApi")
		@Override
		public void setRotation(float rotation) {
			rotationAngle = rotation;
			requestLayout();
		}
	}

	/**
	 * Recomputes its grid span count from its own width each time its bounds change. The count is
	 * the width divided by 176 dp. For example, 1080 px at density 3 gives 1080 / 528 = 2 columns.
	 * A width under 176 dp gives a count of 0, which GridLayoutManager does not accept, so the
	 * list needs at least that width.
	 */
	public static class GridRecyclerView extends RecyclerView {
		public GridRecyclerView(Context context) {
			super(context, null);
		}

		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b) {
			// A new layout manager is installed only when the bounds changed, not on every layout
			// pass.
			if (changed) {
				int col = (r - l) / dpToPx(getContext(), 176);
				setLayoutManager(new GridLayoutManager(getContext(), col));
			}
			super.onLayout(changed, l, t, r, b);
		}
	}

	/**
	 * Inner class, so it reads and writes the activity's rotation fields directly. The constructor
	 * works out the display's natural shape, locks the activity orientation, and starts watching
	 * the system auto-rotate setting. onOrientationChanged rounds the sensor angle to a quarter
	 * turn, waits until the new value has held for more than 150 ms, and then re-lays out and
	 * animates every rotating control.
	 */
	public class OrientationListener extends OrientationEventListener {
		/**
		 * Holds 0 while no change is pending, and otherwise the time the last quadrant change was
		 * seen.
		 */
		public long	lastChangeTime	= 0;
		/**
		 * Copied from the activity's lastRotation when the listener is built, before the
		 * constructor body below changes it.
		 */
		public int	lastAngle		= lastRotation;

		public OrientationListener(Activity activity) {
			super(activity);

			int rot = getWindowManager().getDefaultDisplay().getRotation();
			Point size = new Point();
			Display disp = getWindowManager().getDefaultDisplay();
			try {
				// getRealSize is called through reflection. If the call fails, size stays (0, 0),
				// both size tests below hold, and landscape comes out true for every rotation.
				Display.class.getMethod("getRealSize", Point.class).invoke(disp, size);
			} catch (Throwable ignore) {}

			// landscape is true when the display, turned back to ROTATION_0, is no wider than it
			// is tall. For example, ROTATION_90 with a real size of 2400x1080 gives true, and
			// ROTATION_0 with 2400x1080 gives false.
			landscape = (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) && size.x <= size.y
					|| (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) && size.x >= size.y;

			if (!landscape)
				lastRotation = 270;

			// rotationIndex and surfaceRotation both start as the Surface rotation constant, 0 to
			// 3. In the shown code rotationIndex is written only here.
			rot = getWindowManager().getDefaultDisplay().getRotation();
			surfaceRotation = rot;
			rotationIndex = rot;

			// Angles are kept in degrees. For example, ROTATION_270 (3) gives 270 for both
			// lastRotation and currentRotation.
			lastRotation = currentRotation = rot * 90;

			// Locks the activity to the orientation it shows now, so the system does not turn the
			// activity as the device moves; the listener turns the controls instead. The table
			// depends on the natural shape: with landscape true, ROTATION_90 maps to
			// SCREEN_ORIENTATION_LANDSCAPE, and with it false, ROTATION_0 does.
			int requestedOrientation;
			if (landscape)
				switch (rot) {
					case Surface.ROTATION_0:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_90:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_180:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					case Surface.ROTATION_270:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					default:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						break;
				}
			else
				switch (rot) {
					case Surface.ROTATION_0:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_90:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					case Surface.ROTATION_180:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					default:
						requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						break;
				}
			setRequestedOrientation(requestedOrientation);

			// The setting reads 0 when auto-rotate is off, and a missing setting also defaults to
			// 0, so either case counts as locked.
			rotationLocked = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
			// The observer is registered here and unregistered in onDestroy. It keeps
			// rotationLocked and the listener's enabled state in step with the setting.
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
			// While locked, no sensor events arrive, and the enable override below keeps it that
			// way even when onStart calls enable.
			if (rotationLocked) disable();
		}

		/**
		 * Called for each sensor reading. Each distinct quadrant restarts a 150 ms timer, and the
		 * layout work runs on the first reading after the timer has expired.
		 */
		@Override
		public void onOrientationChanged(int _orientation) {
			if (_orientation != ORIENTATION_UNKNOWN) {
				// Rounds the sensor angle to the nearest quarter turn and reverses its direction,
				// using integer division. A reading of 10 gives 395 / 90 * 90 = 360, which
				// normalizes to 0. A reading of 80 gives 325 / 90 * 90 = 270. A reading of 136
				// gives 269 / 90 * 90 = 180. Inputs from 0 to 359 always give 0, 90, 180 or 270.
				currentRotation = normalizeAngle((405 - _orientation) / 90 * 90);
				// surfaceRotation is the quadrant index 0 to 3. It is later sent to processPhoto
				// through mapRotationIndex.
				surfaceRotation = currentRotation / 90;
				// Only a change of quadrant restarts the timer, so repeated readings in the same
				// quadrant let it run out.
				if (lastAngle != currentRotation) {
					lastChangeTime = System.currentTimeMillis();
					lastAngle = currentRotation;
				}
			}
			// An unknown reading skips the rounding above but still reaches this check, so a
			// change that is already pending can be applied on such a reading.
			if (lastChangeTime == 0 || System.currentTimeMillis() - lastChangeTime <= 150)
				return;
			// The pending flag is cleared before the work, so each stable change is applied once.
			lastChangeTime = 0;

			// If the device settled back on the angle the UI already uses, nothing is re-laid out.
			if (lastRotation == currentRotation)
				return;

			// Both angles come from the same helper with the same rotationIndex. Only the device
			// angle differs: the old one from lastRotation, the new one from currentRotation.
			int fromAngle = RotationHelper.computeRotation(rotationIndex, 90, lastRotation, CaptureActivity.this);
			int toAngle = RotationHelper.computeRotation(rotationIndex, 90, currentRotation, CaptureActivity.this);
			// Every layout-params getter reads currentRotation, which already holds the new angle,
			// so each control gets its gravity and margins for the new orientation.
			if (captureButton != null)
				captureButton.setLayoutParams(getCaptureButtonParams());
			if (autoShotButton != null)
				autoShotButton.setLayoutParams(getAutoShotLayoutParams());
			if (lightButton != null)
				lightButton.setLayoutParams(getLightButtonParams());
			if (bottomLayout != null)
				bottomLayout.setLayoutParams(getBottomLayoutParams());
			if (filterList != null)
				filterList.setLayoutParams(getListLayoutParams());
			if (thumbnailList != null) {
				LinearLayoutManager llm = (LinearLayoutManager) thumbnailList.getLayoutManager();
				// Must match the reverse-layout test in ensureThumbnailList. For example,
				// rotationIndex 0 with currentRotation 180 reverses the strip, while rotationIndex
				// 0 with 90 does not.
				llm.setReverseLayout(rotationIndex == 0 && currentRotation == 180 || rotationIndex == 1 && currentRotation != 180 || rotationIndex == 2 && currentRotation == 0
						|| rotationIndex == 3 && currentRotation == 180);
				updateThumbnailPadding();
				thumbnailList.setLayoutParams(getThumbnailListParams());

				// In gallery mode the list first scrolls to the last item and then to the page
				// being edited, which is the final target.
				if (mode == MODE_PHOTO_GALLERY_FOR_EDITING) {
					thumbnailList.scrollToPosition(gallery.items.size() - 1);
					thumbnailList.scrollToPosition(gallery.items.indexOf(currentItem));
				}
			}
			if (seriesFinishLayout != null)
				seriesFinishLayout.setLayoutParams(getSeriesLayoutParams());
			if (recognizedText != null)
				recognizedText.setLayoutParams(getRecognizedTextParams());
			if (statusView != null)
				statusView.setLayoutParams(getHintLayoutParams());
			if (completeLayout != null) {
				// The label on the complete button shows only at 0 and 180 degrees, the same rule
				// setMode uses when it builds the button.
				boolean portrait = currentRotation == 0 || currentRotation == 180;
				completeLayout.findViewById(R.id.btnCompleteText).setVisibility(portrait ? View.VISIBLE : View.GONE);
				completeLayout.setLayoutParams(getCompleteLayoutParams());
			}

			// animateRotation resets each view's rotation property to 0 and holds the new angle
			// through a fill-after animation. Views created with setRotation therefore end up
			// turned by the animation alone.
			animateRotation(captureButton, fromAngle, toAngle);
			animateRotation(lightButton, fromAngle, toAngle);
			animateRotation(autoShotButton, fromAngle, toAngle);
			animateRotation(rotateLayout, fromAngle, toAngle);
			animateRotation(cropLayout, fromAngle, toAngle);
			animateRotation(filtersLayout, fromAngle, toAngle);
			animateRotation(seriesFinishLayout, fromAngle, toAngle);

			// The filter buttons only exist while filterList is shown.
			if (filterList != null)
				for (FrameLayout fl : filterLayouts)
					animateRotation(fl, fromAngle, toAngle);
			// The two full-screen layers turn to the new angle at once, without animation.
			// requestLayout makes onMeasure swap the specs and onLayout apply the angle.
			if (cameraLayout != null) {
				cameraLayout.rotationAngle = toAngle;
				cameraLayout.requestLayout();
			}
			if (contentLayout != null) {
				contentLayout.rotationAngle = toAngle;
				contentLayout.requestLayout();
			}
			// Holders that are already bound are turned at once. itemRotation is applied to
			// holders bound later.
			if (thumbnailList != null) {
				for (Gallery.ThumbViewHolder vh : gallery.boundHolders)
					vh.itemView.setRotation(toAngle);
				gallery.itemRotation = toAngle;
			}

			// init is false, so the dialog keeps the base size stored when it was first laid out.
			if (dialog != null)
				layoutDialog(dialog, toAngle, false);

			// Updated last, so the next change animates from the angle just applied.
			lastRotation = currentRotation;
		}

		/**
		 * Starting the listener, for example from onStart, is ignored while the system auto-rotate
		 * setting is off.
		 */
		@Override
		public void enable() {
			if (!rotationLocked) super.enable();
		}
	}

	/**
	 * This field and the ones below, down to accentColor, are filled from intent extras in
	 * onCreate, under the keys that showScanner writes.
	 */
	public String	statusMessage;
	public boolean	returnAllPages;
	/**
	 * Chooses the quality thresholds in storeResultShotRecognition. Values 0 and 1 decide
	 * lowQuality, and values 3 and 4 affect qualityWarning.
	 */
	public int		checkingQuality;
	public boolean	captureSeries;
	public boolean	allowAutoCapture;
	/**
	 * Indexed by a page's filterIndex to get the value sent to native code. A length above 1 is
	 * what makes the filters button appear.
	 */
	public int[]	postprocessingFilters;
	public String	requiredMessage;

	public String	filtersText;
	public String	rotateText;
	public String	cropText;
	public String	captureOnText;
	public String	captureOffText;
	public String	reshootText;
	public String	doneText;
	public String	cancelText;
	public String	saveText;
	public String	noneFilterText;
	public String	textFilterText;
	public String	textWithImageFilterText;
	public String	completeText;
	public String	imageOfText;
	public String	editText;
	public String	rescanText;
	public String	removeText;
	public String	changeOrderText;
	public String	yesText;
	public String	noText;
	public String	rescanPageText;
	public String	removePageText;
	public int		accentColor;

	/**
	 * Both are in degrees, 0, 90, 180 or 270. currentRotation is the latest rounded device angle,
	 * and lastRotation is the angle the controls were last laid out for.
	 */
	public int		lastRotation	= 0;
	public int		currentRotation	= 0;

	/**
	 * The one activity that native callbacks reach. onCreate sets it, and onDestroy clears it only
	 * if it still points to that activity, so a newer scanner is not cleared by an older one being
	 * destroyed.
	 */
	@SuppressLint("StaticFieldLeak")
	public static CaptureActivity	instance;
	public static boolean			extracting;

	/**
	 * The native handle passed to every native call. onDestroy sets it to 0 after
	 * NativeOnScanCompletion, so completion is reported at most once per activity.
	 */
	public long						nativeObject;

	/**
	 * Nulled in onDestroy. The rotation observer checks it for null before it enables or disables
	 * anything.
	 */
	public OrientationListener		orientationListener;
	public ScannerHost				scanner;
	public FrameLayout				rootLayout;

	public RotatableFrameLayout		contentLayout;
	public View						completeLayout;
	public TextView					topText, nameText, recognizedText, statusView;
	public ContourImageView			imageView, previewImage;
	public RotatableFrameLayout		cameraLayout, previewFrame;
	public ImageView				hintImage;
	public FrameLayout				overlayLayout, topBar;
	public BoxOverlayView			overlayView;
	public LinearLayout				filterList;
	public View						selectedView;
	/**
	 * Filled elsewhere while the filter list is shown, and cleared by removeFilterList. The
	 * rotation handler turns each entry only while filterList exists.
	 */
	public final ArrayList<FrameLayout>	filterLayouts	= new ArrayList<>(3);
	public RecyclerView				reorderList;
	public FrameLayout				bottomFrame;
	public LinearLayout				bottomLayout;

	public SurfaceView				previewSurface;
	public RelativeLayout			seriesLayout;
	public FrameLayout				seriesFinishLayout;
	public TextView					seriesCountText;
	public ImageButton				captureButton, autoShotButton, lightButton;
	public Gallery					gallery;
	public RecyclerView				thumbnailList;
	public Button					reshootButton, doneButton;
	public ImageButton				closeButton, moreButton;
	public LinearLayout				filtersLayout, cropLayout;
	public LinearLayout				rotateLayout;
	public ImageButton				rotateButton, cropButton, filtersButton;
	public TextView					filtersLabel;
	/**
	 * When set, the rotation handler re-lays it out at each new angle through layoutDialog.
	 */
	public AlertDialog				dialog;

	// the page that is being reviewed or edited
	public Gallery.Item				currentItem;

	/**
	 * The Surface rotation constant, 0 to 3, that the display had when the listener was built.
	 * Because the activity orientation is then locked, it selects the branch in every layout
	 * getter and in the corner mapping.
	 */
	public int						rotationIndex;

	/**
	 * True when the display's natural shape is no wider than it is tall, as worked out in the
	 * listener constructor.
	 */
	public boolean					landscape;

	// 0 until the first mode is set in onCreate
	public int						mode					= 0;

	// live camera preview, detects and recognizes documents
	private static final int		MODE_PREVIEW			= 1;
	// shows the captured photo with the filter, rotate and crop bar
	private static final int		MODE_PHOTO_PREVIEW_FOR_REVIEW = 2;
	// shows a page of the series together with the thumbnail strip
	private static final int		MODE_PHOTO_GALLERY_FOR_EDITING = 3;
	// shows the original photo with the detected contour
	private static final int		MODE_PHOTO_PREVIEW			= 4;
	// shows all pages in a grid to reorder them
	private static final int		MODE_PHOTO_REORDER_FOR_EDITING = 5;

	/**
	 * Built with a Handler on the thread that creates the activity, so onChange runs there. It
	 * follows the system auto-rotate setting and toggles the listener only when the locked state
	 * actually changes.
	 */
	public ContentObserver			rotationObserver		= new ContentObserver(new Handler()) {
																@Override
																public void onChange(boolean selfChange) {
																	super.onChange(selfChange);
																	if (orientationListener != null) {
																		boolean accelerometerDisabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
																		// The comparison avoids calling enable or disable
																		// again when the setting did not move.
																		if (rotationLocked != accelerometerDisabled) {
																			rotationLocked = accelerometerDisabled;
																			if (rotationLocked)
																				orientationListener.disable();
																			else
																				orientationListener.enable();
																		}
																	}
																}
															};
	/**
	 * lightOn and autoCaptureOn are saved to preferences in onDestroy and restored in onCreate.
	 * rotationLocked mirrors the system auto-rotate setting.
	 */
	public boolean					lightOn, autoCaptureOn, rotationLocked;

	/**
	 * documentUpdated is set when a document extraction result arrives and cleared each time
	 * review mode is entered. rescanning marks a page being reshot from the gallery, and it
	 * changes back handling, control margins and what happens after the shot.
	 */
	public boolean					documentUpdated, rescanning, editingPage;

	/**
	 * The rounded device angle as a quadrant index, 0 to 3. It is read when a photo is sent for
	 * processing.
	 */
	public int						surfaceRotation;

	/**
	 * Keeps the last non-empty name; null or empty updates leave it unchanged.
	 */
	public String					documentName;

	/**
	 * Holds a copy of the page taken before editing. onBackPressed copies it back when an edit of
	 * an existing page is abandoned.
	 */
	public final Gallery.Item editBackup = new Gallery.Item();
	/**
	 * Added to the gallery by ensureThumbnailList in gallery mode, and removed by setMode when
	 * that mode is left.
	 */
	public Gallery.Item placeholderItem;

	/**
	 * Saved in preferences across sessions and passed to the placeholder item created in gallery
	 * mode.
	 */
	public int rotateIndex;

	/**
	 * Set in onCreate. The preview callback removes the status hint 5000 ms after it and starts
	 * showing recognized text 1500 ms after it.
	 */
	public long startTime;
	/**
	 * Indexed by a page's rotateSteps in ensureRotateButton, so rotateSteps must stay between 0
	 * and 3.
	 */
	public static final int[] rotateIcons = {
			R.drawable.doc_rotate_0,
			R.drawable.doc_rotate_90,
			R.drawable.doc_rotate_180,
			R.drawable.doc_rotate_270
	};

	public View		toastView;
	/**
	 * Taken from the platform's short animation time each time a notification is shown.
	 */
	public int		animDuration;

	/**
	 * Size of the camera frame in pixels. The preview callback uses it to turn corners into screen
	 * orientation and to pick the offset.
	 */
	public int		previewWidth, previewHeight;

	/**
	 * Set while a shot is being processed and cleared when its result is stored. While it is set,
	 * back presses and automatic capture are ignored.
	 */
	public boolean	busy;

	public boolean firstFrame = true;

	/**
	 * The dialog content size measured by layoutDialog when init is true, and reused for each
	 * later re-layout.
	 */
	public int dialogWidth, dialogHeight;

	/**
	 * Created in onCreate only in series mode, and stopped in onDestroy. RestartPreviewTask is
	 * posted to it after each page of a series.
	 */
	public HandlerThread workerThread;

	public Handler workerHandler;

	public static native void extractDocumentEx(long nativeObject, float[] corners, int rotationSteps,
			int filterIndex);

	public static native void processPreview(long nativeObject, byte[] yuv, int width, int height);

	public static native void processPhoto(long nativeObject, String path, int rotationIndex,
			int rotationSteps, int filterIndex);

	public static native float[] getContourForPhoto(long nativeObject, int width, int height);

	/**
	 * Called once from onDestroy with the gallery's pages, placeholders excluded.
	 */
	public static native void NativeOnScanCompletion(long nativeObject, boolean returnAllPages,
			Gallery.Item[] items);

	/**
	 * Called after each page of a series only when returnAllPages is false, so native code gets
	 * results page by page.
	 */
	public static native void NativePageRecognitionResult(long nativeObject, String resultPath, int id,
			boolean docIsCaptured, boolean qualityIsAcceptable,
			float generalizedQuality, float perspectiveDistortionQuality, float whitePaperQuality,
			float textContrastQuality, float borderQuality, long tips);

	/**
	 * Called before the camera preview is left, for a finished single shot, a finished rescan, or
	 * a back press during a rescan.
	 */
	public static native void onVisualContextBreak(long nativeObject);

	public static native void savePageForPostprocessing(long nativeObject);

	public static native void backToPagePostprocessing(long nativeObject, String path);

	@Keep
	public static void onResultShotRecognition(final float[] corners, final int rotationIndex,
			final boolean docIsCaptured, final long tips, final float generalizedQuality,
			final float perspectiveDistortionQuality, final float whitePaperQuality,
			final float textContrastQuality, final float borderQuality, final String prettyText,
			final String modifiedFileName) {
		if (instance != null)
			instance.storeResultShotRecognition(corners, rotationIndex, docIsCaptured, tips, generalizedQuality,
												perspectiveDistortionQuality,
												whitePaperQuality, textContrastQuality, borderQuality,
												prettyText, modifiedFileName);
	}

	/**
	 * Called by native code for each processed preview frame. Like the other callbacks, it does
	 * nothing when no scanner is showing.
	 */
	@Keep
	public static void onResultPreviewRecognition(final float[] corners, final int color,
			final float[] sight, final boolean documentIsCaptured,
			final String prettyText, final String modifiedDocName, final float generalisedQltScr) {
		if (instance != null)
			instance.showResultPreviewRecognition(corners, color, sight, documentIsCaptured, prettyText,
					modifiedDocName, generalisedQltScr);
	}

	/**
	 * Called by native code after the current page is re-extracted. It requires currentItem to be
	 * set. It writes the new quality figures to the page, refreshes the name and the image, and
	 * adds the filters and rotate controls when the page has just become a captured document.
	 */
	@Keep
	public static void onResultExtractDocument(final boolean documentIsCaptured, final long tips,
			final float generalizedQuality, final float perspectiveDistortionQuality,
			final float whitePaperQuality, final float textContrastQuality,
			final float borderQuality, final String modifiedFileName) {
		if (instance == null)
			return;

		Gallery.Item item = instance.currentItem;
		// Computed before the field is overwritten, so it records whether the captured state
		// flipped.
		boolean changed = item.mDocIsCaptured != documentIsCaptured;
		item.mDocIsCaptured = documentIsCaptured;
		item.mTips = tips;
		item.mGeneralizedQuality = generalizedQuality;
		item.mPerspectiveDistortionQuality = perspectiveDistortionQuality;
		item.mWhitePaperQuality = whitePaperQuality;
		item.mTextContrastQuality = textContrastQuality;
		item.mBorderQuality = borderQuality;

		instance.documentUpdated = true;
		instance.setDocumentName(modifiedFileName);
		instance.updatePreviewImage();

		// Only a change from not captured to captured adds controls. A change back does not remove
		// them, and nothing happens unless the bottom bar exists.
		if (changed && instance.bottomLayout != null && instance.currentItem.mDocIsCaptured) {
			if (instance.postprocessingFilters.length > 1)
				instance.ensureFiltersButton();
			instance.ensureRotateButton();
		}
	}

	/**
	 * Static entry point that starts the scanner. Every argument except reserved is copied into an
	 * intent extra, and onCreate reads them back under the same keys.
	 */
	@Keep
	public static void showScanner(Activity activity, long nativeObject, String statusMessage, boolean returnAllPages,
			int checkingQuality, int[] postprocessingFilters, boolean captureSeries, boolean allowAutoCapture,
			int reserved, String requiredMessageText, String filtersBtnText, String rotateBtnText, String cropBtnText,
			String captureIsOnText, String captureIsOffText, String reshootText, String doneText, String cancelText,
			String saveText, String noneFilterText, String textFilterText, String textWithImageFilterText,
			String completeText, String imageOfText, String editText, String rescanBtnText, String removeBtnText,
			String changeOrderText, String yesText, String noText, String rescanPageText, String removePageText,
			int accentColor) {
		// A scanner that is already showing is asked to finish before the new one starts.
		if (instance != null)
			instance.finish();
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("NATIVE_OBJECT", nativeObject);
		intent.putExtra("STATUS_MESSAGE", statusMessage);
		intent.putExtra("RETURN_ALL_PAGES", returnAllPages);
		intent.putExtra("CHECKING_QUALITY", checkingQuality);
		intent.putExtra("POSTPROCESSING_FILTERS", postprocessingFilters);
		intent.putExtra("CAPTURE_SERIES", captureSeries);
		intent.putExtra("ALLOW_AUTO_CAPTURE", allowAutoCapture);
		intent.putExtra("REQUIRED_MESSAGE_TEXT", requiredMessageText);
		intent.putExtra("FILTERS_BTN_TEXT", filtersBtnText);
		intent.putExtra("ROTATE_BTN_TEXT", rotateBtnText);
		intent.putExtra("CROP_BTN_TEXT", cropBtnText);
		intent.putExtra("CAPTURE_IS_ON_TEXT", captureIsOnText);
		intent.putExtra("CAPTURE_IS_OFF_TEXT", captureIsOffText);
		intent.putExtra("RESHOOT_TEXT", reshootText);
		intent.putExtra("DONE_TEXT", doneText);
		intent.putExtra("CANCEL_TEXT", cancelText);
		intent.putExtra("SAVE_TEXT", saveText);
		intent.putExtra("NONE_FILTER_TEXT", noneFilterText);
		intent.putExtra("TEXT_FILTER_TEXT", textFilterText);
		intent.putExtra("TEXT_WITH_IMAGE_FILTER_TEXT", textWithImageFilterText);
		intent.putExtra("COMPLETE_TEXT", completeText);
		intent.putExtra("IMAGE_OF_TEXT", imageOfText);
		intent.putExtra("EDIT_TEXT", editText);
		intent.putExtra("RESCAN_BTN_TEXT", rescanBtnText);
		intent.putExtra("REMOVE_BTN_TEXT", removeBtnText);
		intent.putExtra("CHANGE_ORDER_TEXT", changeOrderText);
		intent.putExtra("YES_TEXT", yesText);
		intent.putExtra("NO_TEXT", noText);
		intent.putExtra("RESCAN_PAGE_TEXT", rescanPageText);
		intent.putExtra("REMOVE_PAGE_TEXT", removePageText);
		intent.putExtra("ACCENT_COLOR", accentColor);
		// The no-animation flag is added only on API level 23 and above.
		if (Build.VERSION.SDK_INT >= 23)
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	/**
	 * Turns the dialog's content view to the given angle inside its window. At 0 or 180 degrees
	 * the window wraps its content and the view keeps its base size. At 90 or 270, the view width
	 * becomes 5/6 of the shorter screen side, the window is resized, and the view is shifted so
	 * its turned box sits centred. The first call must pass init true after the dialog is laid
	 * out, because that call stores the base size.
	 */
	public final void layoutDialog(Dialog dialog, int rotation, boolean init) {
		Point size = new Point();
		Display disp = getWindowManager().getDefaultDisplay();
		int tx = 0;
		try {
			Display.class.getMethod("getRealSize", Point.class).invoke(disp, size);
		} catch (Throwable ignore) {}
		// If the reflective getRealSize call failed, size stays (0, 0), so minSize and the
		// sideways width w both become 0.
		int minSize = Math.min(size.x, size.y);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		final View view = dialog.findViewById(android.R.id.content);
		if (init) {
			dialogWidth = view.getWidth();
			dialogHeight = view.getHeight();
		}
		int w, h, ty;
		// Turns the angle into a quarter-turn count, so 90 gives 1 and 270 gives 3, which take the
		// sideways branch.
		int dialogRotation = rotation / 90;
		if (dialogRotation != 1 && dialogRotation != 3) {
			w = dialogWidth;
			h = dialogHeight;
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ty = 0;
		} else {
			// The integer division runs before the 0.5 is added, so the result is simply
			// truncated. For example, minSize 1080 gives 5400 / 6 = 900.
			w = (int) (minSize * 5 / 6 + 0.5);
			h = dialogHeight;
			// Shifts the view by half the size difference so it looks centred after the turn. For
			// example, h 400, w 900 and density 3 give tx = -250 - 6 = -256 and ty = 250.
			tx = (h - w) / 2 - Math.round(getResources().getDisplayMetrics().density * 2);
			ty = (w - h) / 2;
			// The window becomes h plus 30 dp wide and w plus 100 high. The 100 is in pixels and
			// is not scaled by density.
			window.setLayout(Math.round(getResources().getDisplayMetrics().density * 30) + h, w + 100);
		}
		view.getLayoutParams().width = w;
		view.getLayoutParams().height = h;
		view.setLayoutParams(view.getLayoutParams());
		// The rotation and translation are applied after the new size, so the view turns around
		// the centre of its resized box.
		view.setRotation(rotation);
		view.setTranslationX(tx);
		view.setTranslationY(ty);
	}

	/**
	 * Converts density-independent pixels to pixels without rounding.
	 */
	public static float dpToPxFloat(Context context, float dp) {
		return context.getResources().getDisplayMetrics().density * dp;
	}

	/**
	 * Rounds to the nearest pixel. For example, 176 dp at density 2.75 gives 484 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(context.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * Shows a single toast-like message at a time, replacing any earlier one. It is added to
	 * contentLayout so it turns with the content, which means contentLayout must exist. It fades
	 * in over the short animation time, and a FadeOutTask is posted on rootLayout after the given
	 * duration.
	 */
	@SuppressLint("InflateParams")
	public final void showNotification(String text, long duration, final int backColor) {
		dismissNotification();
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toastView = inflater.inflate(R.layout.transient_notification, null);
		TextView view = (TextView) toastView.findViewById(R.id.toast_message);
		view.setText(text);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lparams.rightMargin = lparams.leftMargin = Math.round(getResources().getDisplayMetrics().density * 20);
		lparams.bottomMargin = Math.round(getResources().getDisplayMetrics().density * 100);
		// Centred horizontally, with 20 dp margins at the sides and 100 dp above the bottom edge.
		contentLayout.addView(toastView, lparams);

		animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(backColor);
		shape.setCornerRadius(Math.round(getResources().getDisplayMetrics().density * 12));
		toastView.setBackground(shape);
		toastView.setAlpha(0f);
		toastView.setVisibility(View.VISIBLE);
		// The view starts fully transparent, and this animation brings it to full opacity.
		toastView.animate().alpha(1f).setDuration(animDuration).setListener(null);
		rootLayout.postDelayed(new FadeOutTask(this), duration);
	}

	/**
	 * Cancels any view animation and detaches the toast from contentLayout. Calling it when no
	 * toast is shown does nothing.
	 */
	public final void dismissNotification() {
		if (toastView != null) {
			if (toastView.getAnimation() != null) {
				toastView.getAnimation().cancel();
				toastView.clearAnimation();
			}
			contentLayout.removeView(toastView);
			toastView = null;
		}
	}

	/**
	 * The autoshot icon, a yellow tint and the selected state all follow autoCaptureOn; the tint
	 * is white when it is off.
	 */
	public final void updateAutoShotIcon() {
		autoShotButton.setImageDrawable(DrawableLoader.getDrawable(this, autoCaptureOn ? R.drawable.recogn_autoshot_on_btn : R.drawable.recogn_autoshot_off_btn));
		autoShotButton.setColorFilter(autoCaptureOn ? 0xffffe959 : 0xffffffff);
		autoShotButton.setSelected(autoCaptureOn);
	}

	/**
	 * Same pattern as the autoshot icon, but driven by lightOn.
	 */
	public final void updateLightIcon() {
		lightButton.setImageDrawable(DrawableLoader.getDrawable(this, lightOn ? R.drawable.recogn_light_on_btn : R.drawable.recogn_light_off_btn));
		lightButton.setColorFilter(lightOn ? 0xffffe959 : 0xffffffff);
		lightButton.setSelected(lightOn);
	}

	/**
	 * Teardown runs in this order: the keep-screen-on flag is cleared, the worker thread is
	 * stopped, orientation tracking and the settings observer are released, and transient views
	 * are removed. Only if this activity is still the registered instance are the switches saved
	 * and the pages handed to native code.
	 */
	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pending tasks are removed before the looper quits, and both fields are nulled so no
		// later code posts to a dead thread.
		if (workerHandler != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
			workerThread.quit();
			workerThread = null;
		}
		if (orientationListener != null)
			orientationListener.disable();
		orientationListener = null;
		// Undoes the registration made in the OrientationListener constructor.
		getContentResolver().unregisterContentObserver(rotationObserver);
		dismissNotification();
		removeHintImage();
		if (instance == this) {
			// save main state (switches, options) that are shared across multiple invocations
			SharedPreferences session = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = session.edit();
			editor.putBoolean("recogn_autocapture", autoCaptureOn);
			editor.putBoolean("recogn_light", lightOn);
			editor.putInt("recogn_rotate_idx", rotateIndex);
			// commit writes synchronously, so the values are stored before the native completion
			// call below.
			editor.commit();
			// and finalize
			if (nativeObject != 0) {
				boolean returnAllPages = this.returnAllPages;
				// The array is sized from plusCount, so that count must match the number of
				// items flagged isPlaceholder. Otherwise the copy loop leaves trailing nulls or
				// overruns the array.
				Gallery.Item[] items = new Gallery.Item[gallery.items.size() - gallery.plusCount];
				int i = 0;
				for (Gallery.Item item : gallery.items)
					if (!item.isPlaceholder)
						items[i++] = item;
				// Native code receives only real pages, in gallery order.
				NativeOnScanCompletion(nativeObject, returnAllPages, items);
				// Zeroing the handle keeps any later native call in this activity from using a
				// released handle.
				nativeObject = 0;
			}
			// Cleared last, so the @Keep callbacks reach this activity until its pages have been
			// handed over.
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Setup order matters. instance is set first so native callbacks can reach the activity. The
	 * listener is built before setMode because it sets rotationIndex, currentRotation and
	 * landscape, which the mode builders read. The scanner must exist before MODE_PREVIEW is
	 * entered.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Window features have to be requested before setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		// The activity expects to be started through showScanner. The extras bundle must be
		// present for these reads to work.
		nativeObject = extras.getLong("NATIVE_OBJECT");
		statusMessage = extras.getString("STATUS_MESSAGE");
		returnAllPages = extras.getBoolean("RETURN_ALL_PAGES");
		checkingQuality = extras.getInt("CHECKING_QUALITY");
		postprocessingFilters = extras.getIntArray("POSTPROCESSING_FILTERS");
		captureSeries = extras.getBoolean("CAPTURE_SERIES");
		allowAutoCapture = extras.getBoolean("ALLOW_AUTO_CAPTURE");
		requiredMessage = extras.getString("REQUIRED_MESSAGE_TEXT");
		filtersText = extras.getString("FILTERS_BTN_TEXT");
		rotateText = extras.getString("ROTATE_BTN_TEXT");
		cropText = extras.getString("CROP_BTN_TEXT");
		captureOnText = extras.getString("CAPTURE_IS_ON_TEXT");
		captureOffText = extras.getString("CAPTURE_IS_OFF_TEXT");
		reshootText = extras.getString("RESHOOT_TEXT");
		doneText = extras.getString("DONE_TEXT");
		cancelText = extras.getString("CANCEL_TEXT");
		saveText = extras.getString("SAVE_TEXT");
		noneFilterText = extras.getString("NONE_FILTER_TEXT");
		textFilterText = extras.getString("TEXT_FILTER_TEXT");
		textWithImageFilterText = extras.getString("TEXT_WITH_IMAGE_FILTER_TEXT");
		completeText = extras.getString("COMPLETE_TEXT");
		imageOfText = extras.getString("IMAGE_OF_TEXT");
		editText = extras.getString("EDIT_TEXT");
		rescanText = extras.getString("RESCAN_BTN_TEXT");
		removeText = extras.getString("REMOVE_BTN_TEXT");
		changeOrderText = extras.getString("CHANGE_ORDER_TEXT");
		yesText = extras.getString("YES_TEXT");
		noText = extras.getString("NO_TEXT");
		rescanPageText = extras.getString("RESCAN_PAGE_TEXT");
		removePageText = extras.getString("REMOVE_PAGE_TEXT");
		accentColor = extras.getInt("ACCENT_COLOR");
		// Defaults when nothing is saved: auto capture off, light on, rotate index 0.
		SharedPreferences session = getPreferences(MODE_PRIVATE);
		autoCaptureOn = session.getBoolean("recogn_autocapture", false);
		lightOn = session.getBoolean("recogn_light", true);
		rotateIndex = session.getInt("recogn_rotate_idx", 0);
		gallery = new Gallery(this);
		// Besides computing the rotation fields, building the listener locks the requested
		// orientation and registers the settings observer.
		orientationListener = new OrientationListener(this);
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(0xff000000);
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scanner = new CameraController(this);
		currentItem = null;
		startTime = System.currentTimeMillis();
		// mode is still 0 here, so setMode treats this as the first mode and leaves opening the
		// camera to onResume.
		setMode(MODE_PREVIEW);
		// The worker thread exists only for series capture; RestartPreviewTask is posted to it
		// from storeResultShotRecognition.
		if (workerHandler == null && captureSeries) {
			workerThread = new HandlerThread("HandlerThread");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		}
	}

	/**
	 * Sensor tracking runs only while the activity is visible. enable does nothing while
	 * auto-rotate is off.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (orientationListener != null)
			orientationListener.enable();
	}

	/**
	 * Stops sensor events before the activity is hidden, matching the enable call in onStart.
	 */
	@Override
	public void onStop() {
		if (orientationListener != null)
			orientationListener.disable();
		super.onStop();
	}

	/**
	 * The camera is held only in preview mode, so only then are the torch switched off and the
	 * camera released. Other modes already released it in setMode.
	 */
	@Override
	public void onPause() {
		if (mode == MODE_PREVIEW) {
			if (((CameraController)scanner).hasTorch())
				((CameraController)scanner).setTorch(false);
			((CameraController)scanner).release();
		}
		super.onPause();
	}

	/**
	 * Reopens the camera for preview mode, using the locked rotationIndex and the existing
	 * surface. The light button is created only when the camera reports a torch.
	 */
	@Override
	public void onResume() {
		if (mode == MODE_PREVIEW) {
			((CameraController)scanner).openCamera(rotationIndex, previewSurface);
			if (((CameraController)scanner).hasTorch()) {
				ensureLightButton();
				((CameraController)scanner).setTorch(lightOn);
			}
		}
		super.onResume();
	}

	/**
	 * Back behaviour depends on the mode. Review returns to the camera or to the gallery. The
	 * gallery closes its overlay first, and otherwise returns to the camera. Photo preview returns
	 * to review, and reorder returns to the gallery. The camera closes the scanner unless a
	 * capture is under way or a rescan is active.
	 */
	@Override
	public void onBackPressed() {
		int mode = this.mode;
		if (mode == MODE_PHOTO_PREVIEW_FOR_REVIEW) {
			// A single-shot review discards the page's files and returns to the camera.
			if (!captureSeries) {
				currentItem.removeAllFiles();
				setMode(MODE_PREVIEW);
				return;
			}
			// A new page in a series keeps its files unless it was judged low quality.
			if (!editingPage) {
				if (currentItem.lowQuality)
					currentItem.removeAllFiles();
				setMode(MODE_PREVIEW);
				return;
			}
			// restore the page as it was before editing
			Gallery.Item item = currentItem;
			// Editing an existing page: the backed-up files are restored and the item is restored
			// from the copy in editBackup, then the gallery is shown.
			if (!item.isPlaceholder) {
				item.restoreFile(item.getStatePath());
				item.restoreFile(item.getIdlePath());
				item.restoreFile(item.getDocPath());
				item.copyFrom(editBackup);
			}
		} else if (mode == MODE_PHOTO_GALLERY_FOR_EDITING) {
			// An open overlay is closed first, and the mode stays the same.
			if (overlayLayout != null) {
				removeOverlayLayout();
				return;
			}
			currentItem = null;
			setMode(MODE_PREVIEW);
			return;
		} else if (mode == MODE_PHOTO_PREVIEW) {
			setMode(MODE_PHOTO_PREVIEW_FOR_REVIEW);
			return;
		} else if (mode != MODE_PHOTO_REORDER_FOR_EDITING) {
			if (mode == MODE_PREVIEW) {
				CameraController controller = (CameraController) scanner;
				// Back is ignored while the camera is focusing, a capture on focus is pending, or
				// a shot is being processed.
				if (!(controller.captureOnFocus || controller.focusing) && !busy) {
					// While a page is being rescanned, back returns to the gallery instead of
					// closing.
					if (rescanning) {
						onVisualContextBreak(nativeObject);
						setMode(MODE_PHOTO_GALLERY_FOR_EDITING);
						return;
					}
					// The gallery is cleared before super.onBackPressed finishes the activity, so
					// onDestroy builds its page array from the gallery as clear leaves it.
					gallery.clear();
					super.onBackPressed();
				}
			}
			return;
		}
		// Reached from reorder mode and from abandoning an edit in review mode; both return to the
		// gallery.
		setMode(MODE_PHOTO_GALLERY_FOR_EDITING);
	}

	/**
	 * Updates the recognized-text label if it exists. A shadow is added only for non-empty text,
	 * so an empty label leaves no shadow behind.
	 */
	public final void setRecognizedText(String text) {
		if (recognizedText != null) {
			recognizedText.setText(text);
			if (text != null && text.length() > 0) {
				// The 1 dp shadow offset is rounded to whole pixels. For example, density 2.625
				// gives 3.
				float offset = Math.round(getResources().getDisplayMetrics().density * 1);
				recognizedText.setShadowLayer(4 * getResources().getDisplayMetrics().density, offset, offset, 0xff000000);
			} else
				recognizedText.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Null or empty input keeps the previous name, but the label is still refreshed from the
	 * stored value.
	 */
	public final void setDocumentName(String documentName) {
		if (documentName != null && documentName.length() > 0)
			this.documentName = documentName;
		if (nameText != null) {
			nameText.setText(this.documentName);
			if (this.documentName != null && this.documentName.length() > 0) {
				float offset = Math.round(getResources().getDisplayMetrics().density * 1);
				nameText.setShadowLayer(3 * getResources().getDisplayMetrics().density, offset, offset, 0xff000000);
			} else
				nameText.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Writes the JPEG bytes to the item's original path and then asks native code to process it.
	 * Processing is requested even when photo is null or the write failed, with hasPhoto false
	 * in that case.
	 */
	public final void saveAndProcessPhoto(final byte[] photo) {
		// Requires currentItem to be set, and its filterIndex must be a valid index into
		// postprocessingFilters.
		if (thumbnailList != null)
			runOnUiThread(new ThumbnailAnimationRunnable(this));
		Gallery.Item item = currentItem;
		boolean saved = false;
		if (photo != null) {
			File file = new File(item.getPhotoPath());
			FileOutputStream stream = null;
			try {
				// An existing file is reused. FileOutputStream truncates it before the new bytes
				// are written.
				if (file.exists() || file.createNewFile()) {
					stream = new FileOutputStream(file);
					stream.write(photo);
					saved = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignore) {}
				}
			}
		}
		// Stays false when photo is null, when the file could not be created, or when the write
		// threw.
		item.hasPhoto = saved;
		// The device quadrant at the moment of saving is remapped before it goes to native code,
		// along with the page's rotate steps and filter value.
		processPhoto(nativeObject, currentItem.getPhotoPath(), mapRotationIndex(surfaceRotation), currentItem.rotateSteps, postprocessingFilters[currentItem.filterIndex]);
	}

	/**
	 * Remaps a Surface rotation constant. ROTATION_90 gives 0, ROTATION_180 gives 3, ROTATION_270
	 * gives 2, and ROTATION_0 or any other value gives 1.
	 */
	public int mapRotationIndex(int surfaceRotation) {
		switch (surfaceRotation) {
			case Surface.ROTATION_90:return 0;
			case Surface.ROTATION_180:return 3;
			case Surface.ROTATION_270:return 2;
			default:return 1;
		}
	}

	/**
	 * Adds a full turn, plus 90 degrees when landscape is false, and then normalizes. For example,
	 * 270 with landscape false gives 720, which normalizes to 0. Inputs down to -360 still give a
	 * non-negative result.
	 */
	public final int toDisplayAngle(int angle) {
		int shifted = angle + 360;
		return normalizeAngle(!landscape ? shifted + 90 : shifted);
	}

	/**
	 * Stores a shot's recognition result in currentItem and sets its quality flags. A single shot
	 * then goes to review. In a series, the page is reported, saved for postprocessing, and either
	 * put back into the gallery after a rescan or cleared to make way for the next shot.
	 */
	private void storeResultShotRecognition(float[] corners, int rotationIndex, boolean docIsCaptured,
			long tips, float generalizedQuality, float perspectiveDistortionQuality,
			float whitePaperQuality, float textContrastQuality, float borderQuality, String prettyText,
			String modifiedDocName) {
		// An empty corners array is stored as null, so later code only needs to test for null.
		currentItem.corners = corners == null || corners.length <= 0 ? null : corners;
		currentItem.rotationIndex = rotationIndex;
		currentItem.mDocIsCaptured = docIsCaptured;
		currentItem.mTips = tips;
		currentItem.mGeneralizedQuality = generalizedQuality;
		currentItem.mPerspectiveDistortionQuality = perspectiveDistortionQuality;
		currentItem.mWhitePaperQuality = whitePaperQuality;
		currentItem.mTextContrastQuality = textContrastQuality;
		currentItem.mBorderQuality = borderQuality;
		currentItem.resultText = prettyText;
		setDocumentName(modifiedDocName);

		// Set only when the page was not already accepted, and only for checkingQuality 0 (score
		// under 7) or 1 (score under 4). For example, with checkingQuality 1, a score of 3.5 is
		// low and 5.0 is not.
		currentItem.lowQuality = !currentItem.qualityAccepted &&
				(checkingQuality == 1 && currentItem.mGeneralizedQuality < 4.0f ||
						checkingQuality == 0 && currentItem.mGeneralizedQuality < 7.0f);
		// Set for scores under 4 when checkingQuality is 3, and for scores under 7 with any
		// checkingQuality except 4, unless the page was accepted. For example, checkingQuality 0
		// with a score of 6.0 sets both flags; checkingQuality 4 never sets this one.
		currentItem.qualityWarning = !currentItem.qualityAccepted &&
				(checkingQuality == 3 && currentItem.mGeneralizedQuality < 4.0f ||
						checkingQuality != 4 && currentItem.mGeneralizedQuality < 7.0f);
		// Cleared before any mode change, so back presses and automatic capture work again.
		busy = false;
		// A single shot leaves the camera for review, and low-quality pages get the required
		// message on a light background for 3000 ms.
		if (!captureSeries) {
			onVisualContextBreak(nativeObject);
			setMode(MODE_PHOTO_PREVIEW_FOR_REVIEW);
			if (currentItem.lowQuality)
				showNotification(requiredMessage, 3000, 0xe6eeeeee);
		} else {
			// Per-page results go to native code only when pages are not all returned together at
			// the end.
			if (!returnAllPages)
				NativePageRecognitionResult(nativeObject, currentItem.getScanningResult(),
						currentItem.mID,
						currentItem.mDocIsCaptured, !currentItem.lowQuality,
						currentItem.mGeneralizedQuality,
						currentItem.mPerspectiveDistortionQuality,
						currentItem.mWhitePaperQuality, currentItem.mTextContrastQuality,
						currentItem.mBorderQuality, currentItem.mTips);

			// Called for every page of a series, rescans included.
			savePageForPostprocessing(nativeObject);

			String path = currentItem.getThumbPath();
			String result = currentItem.getScanningResult();
			// Read while currentItem still points to the page, because the new-page branch below
			// clears it.
			int index = gallery.items.indexOf(currentItem);
			// A rescan replaces one page in an existing series and returns to the gallery.
			// Otherwise currentItem is cleared for the next shot.
			if (rescanning) {
				updateThumbnail(path, result, index);
				gallery.notifyItemChanged(index);
				rescanning = false;
				onVisualContextBreak(nativeObject);
				setMode(MODE_PHOTO_GALLERY_FOR_EDITING);
			} else {
				// currentItem becomes null, so the next capture needs a new item before it is
				// saved.
				currentItem = null;
				updateSeriesCount(gallery.items.size());

				// The thumbnail task runs only when a result path exists. It is posted to the
				// worker thread, which exists because this branch runs only in series mode.
				if (result != null)
					workerHandler.post(new RestartPreviewTask(this, path, result, index));
			}
		}
	}

	/**
	 * Handles a processed preview frame. In preview mode it times out the status hint, shows
	 * recognized text, maps the detected corners onto the screen for the overlay, and may start an
	 * automatic capture. In every mode it clears the camera controller's busy flag.
	 */
	private void showResultPreviewRecognition(final float[] corners, final int color,
			final float[] sight, final boolean documentIsCaptured,
			final String prettyText, final String modifiedDocName, final float generalisedQltScr) {
		setDocumentName(modifiedDocName);
		if (mode == MODE_PREVIEW) {
			long t = System.currentTimeMillis();
			// The status hint is removed once 5000 ms have passed since the activity started.
			if (startTime + 5000 <= t && statusView != null) {
				contentLayout.removeView(statusView);
				statusView = null;
			}
			// Recognized text appears only after 1500 ms and only when it differs from what is
			// shown. prettyText must be non-null, and recognizedText always exists in preview mode
			// because setMode adds it.
			if (startTime + 1500 <= t && prettyText.compareTo((String) recognizedText.getText()) != 0)
				setRecognizedText(prettyText);
			Offset offset = computeOffset(rotationIndex, previewWidth, previewHeight);
			overlayView.setCurrentBoxColor(color);
			float width = previewWidth;
			float height = previewHeight;
			// turn the preview corners into the screen orientation
			float[] points = new float[corners.length];
			// Turns corner points from camera-frame coordinates into screen orientation. For
			// rotationIndex 0 with a frame height of 720, the point (100, 200) becomes (520, 100).
			// For rotationIndex 3, both coordinates are mirrored. Any other index leaves the
			// points at zero.
			switch (rotationIndex) {
			case 0:
				for (int i = 0; i < corners.length; i += 2) {
					points[i] = height - corners[i + 1];
					points[i + 1] = corners[i];
				}
				break;
			case 1:
				for (int i = 0; i < corners.length; i += 2) {
					points[i] = corners[i];
					points[i + 1] = corners[i + 1];
				}
				break;
			case 2:
				for (int i = 0; i < corners.length; i += 2) {
					points[i] = corners[i + 1];
					points[i + 1] = width - corners[i];
				}
				break;
			case 3:
				for (int i = 0; i < corners.length; i += 2) {
					points[i] = width - corners[i];
					points[i + 1] = height - corners[i + 1];
				}
				break;
			}
			// The rotated corner points and the sight box are scaled with the same offset, so both
			// line up on the overlay.
			overlayView.currentBox = overlayView.scalePoints(points, offset.offsetX, offset.offsetY);
			overlayView.setSightBoxColor(0xff3f3fff);
			overlayView.sightBox = overlayView.scalePoints(sight, offset.offsetX, offset.offsetY);
			overlayView.invalidate();
			CameraController controller = (CameraController) scanner;
			// Cleared on every callback, including outside preview mode in the else branch below.
			controller.busy = false;

			// An automatic capture starts only when auto capture is on, native code reports a
			// captured document, and neither a capture on focus nor shot processing is already
			// under way.
			if (autoCaptureOn && documentIsCaptured && !controller.captureOnFocus && !busy) {
				// capture without user's interaction
				setRecognizedText(null);
				((CameraController)scanner).triggerAutoFocus(true);
			}
		} else
			((CameraController)scanner).busy = false;
	}

	/**
	 * Switches modes in two phases. First every view of the old mode is torn down, then the new
	 * mode's views are built. A request for the current mode does nothing. Each remove helper
	 * checks for null, so the helpers that appear more than once do nothing the second time.
	 */
	public final void setMode(int mode) {
		int oldMode = this.mode;
		if (oldMode == mode)
			return;
		// mode is 0 only before the first switch from onCreate. In that case the camera is opened
		// by onResume, not here.
		boolean initialMode = oldMode == 0;
		// Leaving preview releases the camera and lets the screen turn off again.
		if (oldMode == MODE_PREVIEW) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			((CameraController)scanner).release();
		} else if (oldMode == MODE_PHOTO_GALLERY_FOR_EDITING) {
			gallery.listener = null;
			gallery.removeItem(gallery.items.indexOf(placeholderItem));
			placeholderItem = null;
		}

		// remove all views of the previous mode
		dismissNotification();
		if (captureButton != null) {
			captureButton.setOnClickListener(null);
			rootLayout.removeView(captureButton);
			captureButton = null;
		}
		removeDoneButton();
		if (completeLayout != null) {
			contentLayout.removeView(completeLayout);
			completeLayout = null;
		}
		if (topText != null) {
			topBar.removeView(topText);
			topText = null;
		}
		if (nameText != null) {
			contentLayout.removeView(nameText);
			nameText = null;
		}
		removeOverlayLayout();
		removeMoreButton();
		removeDoneButton();
		removeCloseAndReshootButtons();
		if (topBar != null) {
			contentLayout.removeView(topBar);
			topBar = null;
		}
		removeFilterList();
		removeThumbnailList();
		if (reorderList != null) {
			reorderList.setAdapter(null);
			contentLayout.removeView(reorderList);
			reorderList = null;
		}
		if (seriesFinishLayout != null) {
			rootLayout.removeView(seriesFinishLayout);
			seriesFinishLayout = null;
			seriesCountText = null;
		}
		removeCloseAndReshootButtons();
		if (autoShotButton != null) {
			autoShotButton.setOnClickListener(null);
			rootLayout.removeView(autoShotButton);
			autoShotButton = null;
		}
		if (lightButton != null) {
			lightButton.setOnClickListener(null);
			rootLayout.removeView(lightButton);
			lightButton = null;
		}
		// The label may sit in cameraLayout or contentLayout depending on the mode that created
		// it, so it is removed from whatever parent it has.
		if (recognizedText != null) {
			((FrameLayout)recognizedText.getParent()).removeView(recognizedText);
			recognizedText = null;
		}
		if (statusView != null) {
			contentLayout.removeView(statusView);
			statusView = null;
		}
		if (overlayView != null) {
			overlayView.setOnClickListener(null);
			rootLayout.removeView(overlayView);
			overlayView = null;
		}
		if (imageView != null) {
			imageView.setImageBitmap(null);
			cameraLayout.removeView(imageView);
			imageView = null;
		}
		if (previewImage != null) {
			previewFrame.removeView(previewImage);
			previewImage = null;
			cameraLayout.removeView(previewFrame);
			previewFrame = null;
		}
		removeMoreButton();
		removeHintImage();
		if (contentLayout != null) {
			rootLayout.removeView(contentLayout);
			contentLayout = null;
		}
		if (cameraLayout != null) {
			rootLayout.removeView(cameraLayout);
			cameraLayout = null;
		}
		// These three detach their wrappers from bottomLayout, so they must run before
		// bottomLayout is cleared and nulled below.
		removeCropButton();
		removeFiltersLayout();
		removeRotateLayout();
		if (bottomLayout != null) {
			bottomLayout.removeAllViews();
			bottomFrame.removeView(bottomLayout);
			bottomLayout = null;
		}
		if (bottomFrame != null) {
			rootLayout.removeView(bottomFrame);
			bottomFrame = null;
		}
		if (seriesLayout != null) {
			rootLayout.removeView(seriesLayout);
			seriesLayout = null;
		}
		if (previewSurface != null) {
			rootLayout.removeView(previewSurface);
			previewSurface = null;
		}
		// Removes anything still left under rootLayout after the explicit removals above.
		rootLayout.removeAllViews();

		// set up new mode
		this.mode = mode;
		// mode is set before the builders run because many of them read it, including
		// addCloseOrRetakeButton, addDoneButton and the layout-params getters.
		switch (mode) {
		// Review mode requires currentItem. The page image, the bottom action bar, and the crop,
		// filters and rotate controls are built, and then the top bar with the edit title.
		case MODE_PHOTO_PREVIEW_FOR_REVIEW:
			documentUpdated = false;
			ensurePreviewLayout();
			ensureImageView();
			// The warning text goes into cameraLayout, under the image, only when the page carries
			// a quality warning.
			if (currentItem.qualityWarning)
				addRecognizedText(cameraLayout);
			// add container for the filter bar
			if (bottomFrame == null) {
				bottomFrame = new FrameLayout(this);
				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rootLayout.addView(bottomFrame, frameLayoutParams);
			}
			// add filter bar
			if (bottomLayout == null) {
				FrameLayout.LayoutParams params = getBottomLayoutParams();
				int margin10 = Math.round(getResources().getDisplayMetrics().density * 10);

				bottomLayout = new LinearLayout(this);
				// The bar runs vertically when the display rotation is odd, meaning 90 or 270, and
				// horizontally otherwise, with 10 dp padding at its two ends.
				boolean vertical = (rotationIndex & 1) != 0;
				bottomLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
				if (vertical)
					bottomLayout.setPadding(0, margin10, 0, margin10);
				else
					bottomLayout.setPadding(margin10, 0, margin10, 0);

				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setColor(0xff000000);
				shape.setStroke(1, 0xff36363b);
				bottomLayout.setBackground(shape);
				bottomFrame.addView(bottomLayout, params);
			}

			// add crop
			if (currentItem.hasPhoto && cropButton == null) {
				// Crop is offered only when the photo file was written. The button is wrapped in a
				// 68 dp frame that shares the bar equally with its siblings.
				cropLayout = new LinearLayout(this);
				cropLayout.setOrientation(LinearLayout.VERTICAL);
				cropLayout.setClipChildren(false);
				cropLayout.setGravity(Gravity.CENTER_HORIZONTAL);

				cropButton = new ImageButton(this);
				cropButton.setBackgroundColor(0);
				cropButton.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.recogn_crop));
				cropButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cropButton.setOnClickListener(new CropClickListener(this));
				int crop48 = Math.round(getResources().getDisplayMetrics().density * 48);
				cropLayout.addView(cropButton, new LinearLayout.LayoutParams(crop48, crop48));

				TextView lbl = new TextView(this);
				lbl.setTextColor(0xffffffff);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				lbl.setText(cropText);
				cropLayout.addView(lbl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				FrameLayout fl = new FrameLayout(this);
				FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 68), ViewGroup.LayoutParams.WRAP_CONTENT);

				flParams.gravity = Gravity.CENTER;
				fl.addView(cropLayout, flParams);

				LinearLayout.LayoutParams llayoutParams;
				if (bottomLayout.getOrientation() == LinearLayout.VERTICAL)
					llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				else
					llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				llayoutParams.weight = 1.0f;
				llayoutParams.gravity = Gravity.CENTER;
				bottomLayout.addView(fl, llayoutParams);
				// The crop group is turned to match the current device angle, like the other bar
				// groups.
				cropLayout.setRotation(RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this));
			}

			// add filters and rotation
			if (currentItem.mDocIsCaptured) {
				// The filters and rotate controls appear only for a page native code reports as a
				// captured document, and filters only when more than one filter is configured.
				if (postprocessingFilters.length > 1)
					ensureFiltersButton();
				ensureRotateButton();
			}

			// contentLayout must exist before ensureTopBar and ensureNameText add views to it.
			ensureContentLayout();
			ensureTopBar();
			setTopText(editText);
			ensureNameText();
			break;
		// Preview mode keeps the screen on and builds the surface, the tap-to-focus overlay, the
		// series strip and finish button when in series mode, the capture and autoshot buttons,
		// and the status and recognized-text labels.
		case MODE_PREVIEW:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (previewSurface == null) {
				CameraController controller = (CameraController) scanner;
				// PreviewSurface is an inner class of the controller, so it is created through the
				// controller instance.
				previewSurface = controller.new PreviewSurface(controller.activity);
				previewSurface.addOnLayoutChangeListener(new LayoutChangeListener(this));
				rootLayout.addView(previewSurface);
			}

			if (overlayView == null) {
				overlayView = new BoxOverlayView(this);
				FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				flayoutParams.gravity = Gravity.CENTER;
				overlayView.setOnClickListener(new FocusClickListener(this));
				rootLayout.addView(overlayView, flayoutParams);
			}
			// The thumbnail strip and finish button belong to series capture and are left out
			// while a single page is being rescanned.
			if (captureSeries && !rescanning) {
				ensureThumbnailList();
				if (seriesLayout == null) {
					seriesLayout = new RelativeLayout(this);
					seriesLayout.setBackgroundColor(0);
					FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					rootLayout.addView(seriesLayout, flayoutParams);
				}
				if (seriesFinishLayout == null) {
					seriesFinishLayout = new FrameLayout(this);
					// add button
					ImageButton finishButton = new ImageButton(this);
					finishButton.setBackgroundColor(0);
					finishButton.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.recogn_finish_serie));
					finishButton.setOnClickListener(new ContinueClickListener(this));
					finishButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					finishButton.setPadding(0, 0, 0, 0);
					// For example, the 46 dp finish button is 138 px at density 3, and it sits
					// centred in the 64 dp series frame.
					int size46 = Math.round(getResources().getDisplayMetrics().density * 46);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size46, size46);
					params.gravity = Gravity.CENTER;
					seriesFinishLayout.addView(finishButton, params);
					// add badge
					seriesCountText = new TextView(this);
					int horizontalPadding = Math.round(getResources().getDisplayMetrics().density * 5);
					int verticalPadding = Math.round(getResources().getDisplayMetrics().density * 2);
					seriesCountText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					seriesCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					seriesCountText.setTextColor(0xff000000);
					seriesCountText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
					seriesCountText.setFocusable(false);
					seriesCountText.setFocusableInTouchMode(false);
					GradientDrawable shape = new GradientDrawable();
					shape.setColor(0xffffffff);
					shape.setShape(GradientDrawable.OVAL);
					seriesCountText.setBackground(shape);
					params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.RIGHT | Gravity.TOP;
					params.rightMargin = params.topMargin = Math.round(getResources().getDisplayMetrics().density * 5);
					seriesFinishLayout.addView(seriesCountText, params);

					rootLayout.addView(seriesFinishLayout, getSeriesLayoutParams());
					// The badge shows the gallery size, and updateSeriesCount hides the whole
					// frame when that size is 0.
					updateSeriesCount(gallery.items.size());
					seriesFinishLayout.setRotation(RotationHelper.computeRotation(this.rotationIndex, 90, currentRotation, this));
				}
			}
			// add buttons
			if (captureButton == null) {
				// The capture button gets a 3 dp inner padding and is turned to the current device
				// angle after it is added.
				captureButton = new ImageButton(this);
				captureButton.setBackground(DrawableLoader.getDrawable(this, R.drawable.recogn_btn_back));
				captureButton.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.photo_capture));
				captureButton.setOnClickListener(new CaptureClickListener(this));
				int margin3 = Math.round(getResources().getDisplayMetrics().density * 3);
				captureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				captureButton.setPadding(margin3, margin3, margin3, margin3);
				rootLayout.addView(captureButton, getCaptureButtonParams());
				captureButton.setRotation(RotationHelper.computeRotation(this.rotationIndex, 90, currentRotation, this));
			}
			// Created only when the caller allows automatic capture, so autoShotButton stays null
			// otherwise.
			if (autoShotButton == null && allowAutoCapture) {
				autoShotButton = new ImageButton(this);
				autoShotButton.setBackgroundResource(R.drawable.recogn_btn_back);
				updateAutoShotIcon();

				autoShotButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				rootLayout.addView(autoShotButton, getAutoShotLayoutParams());
				autoShotButton.setOnClickListener(new ToggleFlagClickListener(this));
				autoShotButton.setRotation(RotationHelper.computeRotation(this.rotationIndex, 90, currentRotation, this));
			}

			// on the first start the camera is opened in onResume
			if (!initialMode) {
				((CameraController)scanner).openCamera(rotationIndex, previewSurface);
				if (((CameraController)scanner).hasTorch()) {
					ensureLightButton();
					((CameraController)scanner).setTorch(lightOn);
				}
			}

			// The close button goes into contentLayout here. Because addCloseOrRetakeButton does
			// nothing once closeButton exists, there is only ever one.
			ensureContentLayout();
			addCloseOrRetakeButton(contentLayout);
			addRecognizedText(contentLayout);

			// add status message
			if (statusView == null) {
				// The status hint is an 18 sp label. Its text comes from statusMessage through
				// setHint before it is added.
				statusView = new TextView(this);
				statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				statusView.setTextColor(0xfffdfdfd);
				statusView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				setHint(statusMessage);

				contentLayout.addView(statusView, getHintLayoutParams());
			}
			ensureNameText();
			break;
		// Gallery mode shows the selected page with the thumbnail strip, which also adds a
		// placeholder entry, a complete button, the top bar with a menu button, and a page-count
		// title.
		case MODE_PHOTO_GALLERY_FOR_EDITING:
			ensurePreviewLayout();
			ensureImageView();
			ensureThumbnailList();
			ensureContentLayout();
			// The complete button's label is hidden at 90 and 270 degrees. The rotation handler
			// keeps the same rule.
			if (completeLayout == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				completeLayout = inflater.inflate(R.layout.recogn_btn_complete, null);
				boolean portrait = currentRotation == 0 || currentRotation == 180;
				TextView complete = (TextView)completeLayout.findViewById(R.id.btnCompleteText);
				complete.setText(completeText);
				complete.setVisibility(portrait ? View.VISIBLE : View.GONE);
				completeLayout.findViewById(R.id.btnComplete).setOnClickListener(new ScannerCloseClickListener(this));
				contentLayout.addView(completeLayout, getCompleteLayoutParams());
			}

			ensureTopBar();
			addRecognizedText(contentLayout);

			// The page number is 1-based, and the total excludes the placeholder that
			// ensureThumbnailList just added. For example, with three pages plus the placeholder,
			// the second page reads as 2 of 3. imageOfText must therefore take two integer
			// arguments.
			setTopText(String.format(imageOfText,
					gallery.items.indexOf(currentItem) + 1, gallery.items.size() - 1));
			ensureNameText();
			break;
		// Shows the original photo inside its own rotatable frame, with the detected contour, and
		// leaves 48 dp at the bottom.
		case MODE_PHOTO_PREVIEW:
			ensurePreviewLayout();
			if (previewImage == null) {
				previewFrame = new RotatableFrameLayout(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.bottomMargin = Math.round(getResources().getDisplayMetrics().density * 48);
				// The frame is turned by the capture rotation plus the user's rotate steps, in
				// quarter turns. For example, 3 + 2 = 5, 5 % 4 = 1, which gives 90 degrees.
				previewFrame.rotationAngle = ((currentItem.rotationIndex + currentItem.rotateSteps) % 4) * 90;
				previewFrame.requestLayout();
				cameraLayout.addView(previewFrame, params);
				previewImage = new ContourImageView(this);
				previewImage.setBackgroundColor(0xff000000);
				params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				previewFrame.addView(previewImage, params);
				// The URI is built once from the photo path and cached on the page.
				if (currentItem.originalUri == null)
					currentItem.originalUri = Uri.parse(currentItem.getPhotoPath());
				previewImage.setImageURI(currentItem.originalUri);
				// Stored corners are used when present. Otherwise, if a photo exists, native code
				// is asked for a contour sized to the decoded bitmap, which requires the drawable
				// to be a BitmapDrawable.
				if (currentItem.corners != null)
					previewImage.setContour(currentItem.corners);
				else if (currentItem.hasPhoto) {
					Bitmap bmp = ((BitmapDrawable)previewImage.getDrawable()).getBitmap();
					float[] corn = getContourForPhoto(nativeObject, bmp.getWidth(), bmp.getHeight());
					previewImage.setContour(corn);
				}
			}
			ensureContentLayout();
			addCloseOrRetakeButton(contentLayout);
			addDoneButton(contentLayout);
			ensureNameText();
			break;
		// Reorder mode shows every page in a grid that can be rearranged by dragging. The adapter
		// is built directly on gallery.items.
		case MODE_PHOTO_REORDER_FOR_EDITING:
			ensureContentLayout();
			if (reorderList == null) {
				// GridRecyclerView sets its own layout manager with the column count on its first
				// layout with new bounds.
				reorderList = new GridRecyclerView(this);
				reorderList.setHasFixedSize(true);
				reorderList.setItemAnimator(new DefaultItemAnimator());
				GalleryAdapter adapter = new GalleryAdapter(this, gallery.items);
				reorderList.setAdapter(adapter);
				// The adapter keeps a reference to the touch helper it is attached to.
				ItemTouchHelper touchHelper = new ItemTouchHelper(new GalleryAdapter.DragCallback());
				touchHelper.attachToRecyclerView(reorderList);
				adapter.touchHelper = touchHelper;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
				contentLayout.addView(reorderList, params);
				adapter.notifyDataSetChanged();
				reorderList.scrollToPosition(0);
			}
			ensureTopBar();
			setTopText(changeOrderText);
			ensureNameText();
			break;
		}
	}

	/**
	 * Called by native code to close the scanner. It does nothing when no scanner exists or it is
	 * already finishing. When storeResults is true, the gallery is cleared before finish, so
	 * onDestroy reports what clear leaves.
	 */
	@Keep
	public static void closeScanner(boolean storeResults) {
		if (instance != null && !instance.isFinishing()) {
			if (storeResults && instance.gallery != null)
				instance.gallery.clear();
			instance.finish();
		}
	}

	/**
	 * The image is cleared first. It then shows the processed document if the page is captured,
	 * otherwise the original photo if one was saved, and otherwise stays empty. Each URI is built
	 * once and cached on the page.
	 */
	public final void updatePreviewImage() {
		if (imageView != null) {
			imageView.setImageBitmap(null);
			if (currentItem.mDocIsCaptured)
				imageView.setImageURI(currentItem.resultUri == null ? (currentItem.resultUri = Uri.parse(currentItem.getDocPath())) : currentItem.resultUri);
			else if (currentItem.hasPhoto)
				imageView.setImageURI(currentItem.originalUri == null ? (currentItem.originalUri = Uri.parse(currentItem.getPhotoPath()))
									  : currentItem.originalUri);
		}
	}

	/**
	 * Turns a view with a fill-after RotateAnimation around its current centre, over 300 ms. A
	 * null view is skipped.
	 */
	public final void animateRotation(View view, int fromAngle, int toAngle) {
		if (view != null) {
			// The rotation property is reset because the animation now holds the whole angle.
			view.setRotation(0);
			float pivotX = view.getWidth() >> 1;
			float pivotY = view.getHeight() >> 1;
			// Turns across 0 the short way. For example, from 0 to 270 becomes 360 to 270, a
			// 90-degree turn instead of 270, and 270 to 0 becomes 270 to 360.
			if (fromAngle == 0 && toAngle == 270)
				fromAngle = 360;
			else if (fromAngle == 270 && toAngle == 0)
				toAngle = 360;
			Animation animation = new RotateAnimation(fromAngle, toAngle, pivotX, pivotY);
			animation.setDuration(300);
			// The view keeps the end angle after the animation finishes, since its rotation
			// property was set to 0.
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			view.startAnimation(animation);
		}
	}

	/**
	 * Only subtracts whole turns from values of 360 or more. Negative values come back unchanged,
	 * and for example 720 gives 0.
	 */
	public final int normalizeAngle(int angle) {
		while (angle >= 360)
			angle -= 360;
		return angle;
	}

	/**
	 * Adds either a close icon or a text reshoot button to the given parent, and only if that
	 * button does not already exist.
	 */
	public final void addCloseOrRetakeButton(FrameLayout parent) {
		// The reshoot button is used in photo preview, and in review of a low-quality single shot.
		// Every other case gets the close icon.
		if (mode != MODE_PHOTO_PREVIEW && (mode != MODE_PHOTO_PREVIEW_FOR_REVIEW || !currentItem.lowQuality || captureSeries)) {
			// add close button
			if (closeButton == null) {
				closeButton = new ImageButton(this);
				closeButton.setBackgroundColor(0);
				// The close icon is delete in single-shot review, return in the gallery, and close
				// otherwise.
				closeButton.setImageDrawable(DrawableLoader.getDrawable(this, !captureSeries && mode == MODE_PHOTO_PREVIEW_FOR_REVIEW ? R.drawable.recogn_delete : mode == MODE_PHOTO_GALLERY_FOR_EDITING ? R.drawable.recogn_return : R.drawable.recogn_close));
				closeButton.setOnClickListener(new BackClickListener(this));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 48), Math.round(getResources().getDisplayMetrics().density * 48));
				params.setMargins(Math.round(getResources().getDisplayMetrics().density * 10), 0, Math.round(getResources().getDisplayMetrics().density * 10), 0);
				params.gravity = mode == MODE_PHOTO_PREVIEW_FOR_REVIEW ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.TOP | Gravity.LEFT;
				parent.addView(closeButton, params);
			}
		} else {
			// add reshoot button instead
			if (reshootButton == null) {
				// The text is cancelText in photo preview and reshootText in the low-quality
				// review case.
				reshootButton = new Button(this);
				reshootButton.setGravity(Gravity.CENTER);
				reshootButton.setBackgroundColor(0);
				reshootButton.setTextColor(0xffffc573);
				reshootButton.setTransformationMethod(null);
				reshootButton.setText(mode == MODE_PHOTO_PREVIEW ? cancelText : reshootText);
				reshootButton.setOnClickListener(new BackClickListener2(this));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(getResources().getDisplayMetrics().density * 48));
				params.setMargins(Math.round(getResources().getDisplayMetrics().density * 10), 0, Math.round(getResources().getDisplayMetrics().density * 10), 0);
				params.gravity = mode == MODE_PHOTO_PREVIEW ? Gravity.BOTTOM | Gravity.LEFT : Gravity.TOP | Gravity.LEFT;
				parent.addView(reshootButton, params);
			}
		}
	}

	/**
	 * Adds the done button once. It reads saveText in review of a low-quality page and doneText
	 * otherwise.
	 */
	public final void addDoneButton(FrameLayout parent) {
		if (doneButton == null) {
			doneButton = new Button(this);
			doneButton.setGravity(Gravity.CENTER);
			doneButton.setBackgroundColor(0);
			doneButton.setTextColor(0xffffffff);
			doneButton.setTransformationMethod(null);
			doneButton.setText(mode == MODE_PHOTO_PREVIEW_FOR_REVIEW && currentItem.lowQuality ? saveText : doneText);
			doneButton.setOnClickListener(new DoneClickListener(this));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(getResources().getDisplayMetrics().density * 48));
			params.setMargins(Math.round(getResources().getDisplayMetrics().density * 10), 0, Math.round(getResources().getDisplayMetrics().density * 10), 0);
			// In photo preview it sits at the bottom right of the content; in the top bar it is
			// centred vertically on the right.
			params.gravity = mode == MODE_PHOTO_PREVIEW ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			parent.addView(doneButton, params);
		}
	}

	/**
	 * topBar must exist before the first call, because the label is created inside it. The 64 dp
	 * side margins leave room for the buttons at both ends.
	 */
	@SuppressLint("SetTextI18n")
	public final void setTopText(String topText) {
		if (this.topText == null) {
			this.topText = new TextView(this);
			this.topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			this.topText.setTextColor(0xffffffff);
			this.topText.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

			params.rightMargin = params.leftMargin = Math.round(getResources().getDisplayMetrics().density * 64);
			topBar.addView(this.topText, params);
		}
		if (this.topText != null)
			this.topText.setText(topText);
	}

	/**
	 * Adds the recognized-text label to the given parent once. It is white in preview and yellow
	 * elsewhere, and it is pre-filled with the page's text when that page carries a quality
	 * warning.
	 */
	@SuppressLint("SetTextI18n")
	public final void addRecognizedText(FrameLayout parent) {
		if (recognizedText == null) {
			recognizedText = new TextView(this);
			recognizedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			recognizedText.setTextColor(mode == MODE_PREVIEW ? 0xffffffff : 0xffffff00);

			recognizedText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			if (currentItem != null && currentItem.qualityWarning)
				setRecognizedText(currentItem.resultText);
			parent.addView(recognizedText, getRecognizedTextParams());
		}
	}

	/**
	 * Shows the on or off text with a yellow or white background, and only when automatic capture
	 * is allowed.
	 */
	public final void showAutoCaptureHint(int duration) {
		if (allowAutoCapture)
			showNotification(autoCaptureOn ? captureOnText : captureOffText, duration, autoCaptureOn ? 0xffffe959 : 0xffffffff);
	}

	/**
	 * Same pattern as setRecognizedText, but with a 3 dp shadow radius.
	 */
	private void setHint(String hint) {
		if (statusView != null) {
			statusView.setText(hint);
			if (hint != null && hint.length() > 0) {
				float offset = Math.round(getResources().getDisplayMetrics().density * 1);
				statusView.setShadowLayer(3 * getResources().getDisplayMetrics().density, offset, offset, 0xff000000);
			} else
				statusView.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Updates the badge and shows the finish frame only when the count is above 0. When visibility
	 * changes, any held rotation animation is cleared and the angle is set directly.
	 */
	@SuppressLint("SetTextI18n")
	public final void updateSeriesCount(int count) {
		if (seriesCountText != null) {
			seriesCountText.setText(Integer.toString(count));
			int visibility = count > 0 ? View.VISIBLE : View.GONE;
			if (visibility != seriesFinishLayout.getVisibility()) {
				seriesFinishLayout.clearAnimation();
				seriesFinishLayout.setRotation(RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this));
				seriesFinishLayout.setVisibility(visibility);
			}
		}
	}

	/**
	 * Builds the thumbnail strip once. It is a horizontal or vertical list backed by the gallery
	 * adapter, reversed for some device angles. In gallery mode it adds a placeholder page and
	 * turns on selection; otherwise it scrolls to the current or last page. Each thumbnail is
	 * turned to the current angle.
	 */
	@SuppressLint({"RtlHardcoded", "NotifyDataSetChanged"})
	public final void ensureThumbnailList() {
		if (thumbnailList == null) {
			// 1 and 0 are the vertical and horizontal orientation constants, so an odd display
			// rotation gives a vertical strip.
			int orientation = (rotationIndex & 1) != 0 ? 1 : 0;
			thumbnailList = new RecyclerView(this, null);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(orientation);
			layoutManager.setReverseLayout(rotationIndex == 0 && currentRotation == 180 || rotationIndex == 1 && currentRotation != 180 || rotationIndex == 2 && currentRotation == 0 || rotationIndex == 3 && currentRotation == 180);
			thumbnailList.setLayoutManager(layoutManager);
			thumbnailList.setHasFixedSize(true);
			// Item animations are switched off, so changes to the list take effect without
			// animation.
			thumbnailList.setItemAnimator(null);
			thumbnailList.setAdapter(gallery);
			GradientDrawable shape0 = new GradientDrawable();
			shape0.setShape(GradientDrawable.RECTANGLE);
			shape0.setColor(0xff000000);
			GradientDrawable shape1 = new GradientDrawable();
			shape1.setShape(GradientDrawable.RECTANGLE);
			shape1.setColor(0xff36363b);
			shape1.setCornerRadius(Math.round(getResources().getDisplayMetrics().density * 5));
			thumbnailList.setBackground(new LayerDrawable(new Drawable[]{shape0, shape1}));

			// Padding must be set before the first layout so it matches the current angle.
			updateThumbnailPadding();
			rootLayout.addView(thumbnailList, getThumbnailListParams());
			gallery.notifyDataSetChanged();
			if (mode == MODE_PHOTO_GALLERY_FOR_EDITING) {
				// The placeholder is appended, and the list scrolls to the index that addItem
				// returns.
				Gallery.Item item = placeholderItem = new Gallery.Item(0, gallery.cacheDir, true, rotateIndex);
				thumbnailList.scrollToPosition(gallery.addItem(item));
				gallery.listener = new GalleryListener(this);
				gallery.setSelectionMode(true);
				int index = gallery.items.indexOf(currentItem);
				gallery.selectItem(index);
				thumbnailList.scrollToPosition(index);
			} else {
				// Scrolls to the page being worked on or, when there is none, to the last page.
				thumbnailList.scrollToPosition(currentItem != null ? gallery.items.indexOf(currentItem) : gallery.items.size() - 1);
				gallery.setSelectionMode(false);
			}

			// Thumbnails already laid out are turned now, and itemRotation records the angle for
			// those bound later.
			int rotation = RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this);
			for (int i = 0; i < thumbnailList.getChildCount(); i++)
				thumbnailList.getChildAt(i).setRotation(rotation);
			gallery.itemRotation = rotation;
		}
	}

	/**
	 * Leaves a 60 dp gap at one end of the strip in preview mode, and none in other modes. The end
	 * is chosen from the display rotation and the device angle. A fading edge of 30 dp runs along
	 * the scrolling direction.
	 */
	public final void updateThumbnailPadding() {
		int lateralMargin = mode == MODE_PREVIEW ? Math.round(getResources().getDisplayMetrics().density * 60) : 0;
		switch (rotationIndex) {
		case 1:
			if (currentRotation == 180)
				thumbnailList.setPadding(0, 0, 0, lateralMargin);
			else
				thumbnailList.setPadding(0, lateralMargin, 0, 0);
			thumbnailList.setVerticalFadingEdgeEnabled(true);
			break;
		case 2:
			if (currentRotation == 0)
				thumbnailList.setPadding(lateralMargin, 0, 0, 0);
			else
				thumbnailList.setPadding(0, 0, lateralMargin, 0);
			thumbnailList.setHorizontalFadingEdgeEnabled(true);
			break;
		case 3:
			if (currentRotation != 180)
				thumbnailList.setPadding(0, 0, 0, lateralMargin);
			else
				thumbnailList.setPadding(0, lateralMargin, 0, 0);
			thumbnailList.setVerticalFadingEdgeEnabled(true);
			break;
		default:
			if (currentRotation == 180)
				thumbnailList.setPadding(lateralMargin, 0, 0, 0);
			else
				thumbnailList.setPadding(0, 0, lateralMargin, 0);
			thumbnailList.setHorizontalFadingEdgeEnabled(true);
			break;
		}
		thumbnailList.setFadingEdgeLength(Math.round(getResources().getDisplayMetrics().density * 30));
	}

	/**
	 * Each button loses its listener and is removed from whatever FrameLayout holds it, since it
	 * can sit in contentLayout or in topBar.
	 */
	public final void removeCloseAndReshootButtons() {
		if (reshootButton != null) {
			reshootButton.setOnClickListener(null);
			((FrameLayout)reshootButton.getParent()).removeView(reshootButton);
			reshootButton = null;
		}
		if (closeButton != null) {
			closeButton.setOnClickListener(null);
			((FrameLayout)closeButton.getParent()).removeView(closeButton);
			closeButton = null;
		}
	}

	public final void removeDoneButton() {
		if (doneButton != null) {
			doneButton.setOnClickListener(null);
			((FrameLayout)doneButton.getParent()).removeView(doneButton);
			doneButton = null;
		}
	}

	/**
	 * The rotate group sits inside a wrapper frame in bottomLayout. That wrapper is what gets
	 * removed, so bottomLayout must still exist here.
	 */
	public final void removeRotateLayout() {
		if (rotateLayout != null) {
			rotateButton.setOnClickListener(null);
			rotateButton = null;
			bottomLayout.removeView(((View)rotateLayout.getParent()));
			rotateLayout = null;
		}
	}

	public final void removeFiltersLayout() {
		if (filtersButton != null) {
			filtersLabel = null;
			filtersButton.setOnClickListener(null);
			filtersButton = null;
			bottomLayout.removeView(((View)filtersLayout.getParent()));
			filtersLayout = null;
		}
	}

	/**
	 * Same wrapper removal as the rotate group; setMode calls it before it clears bottomLayout.
	 */
	public final void removeCropButton() {
		if (cropButton != null) {
			cropButton.setOnClickListener(null);
			cropButton = null;
			bottomLayout.removeView(((View)cropLayout.getParent()));
			cropLayout = null;
		}
	}

	/**
	 * The listener and adapter are detached before removal, so the gallery stops calling into the
	 * old list.
	 */
	public final void removeThumbnailList() {
		if (thumbnailList != null) {
			gallery.listener = null;
			thumbnailList.setAdapter(null);
			rootLayout.removeView(thumbnailList);
			thumbnailList = null;
		}
	}

	/**
	 * hintImage is expected to sit in seriesLayout, so seriesLayout must still exist when the hint
	 * is removed.
	 */
	public final void removeHintImage() {
		if (hintImage != null) {
			seriesLayout.removeView(hintImage);
			hintImage = null;
		}
	}

	public final void removeFilterList() {
		if (filterList != null) {
			filterLayouts.clear();
			selectedView = null;
			filterList.removeAllViews();
			bottomFrame.removeView(filterList);
			filterList = null;

			// Resets the filter button highlight. This assumes the filters button exists whenever
			// filterList does.
			filtersButton.setColorFilter(0xffffffff);
			filtersLabel.setTextColor(0xffffffff);
		}
	}

	/**
	 * The overlay is a child of contentLayout, and its click listener is released with it.
	 */
	public final void removeOverlayLayout() {
		if (overlayLayout != null) {
			overlayLayout.setOnClickListener(null);
			contentLayout.removeView(overlayLayout);
			overlayLayout = null;
		}
	}

	public final void removeMoreButton() {
		if (moreButton != null) {
			moreButton.setOnClickListener(null);
			((FrameLayout)moreButton.getParent()).removeView(moreButton);
			moreButton = null;
		}
	}

	/**
	 * Places the 56 dp autoshot button in a corner chosen by display rotation and device angle,
	 * with 10 dp margins all round. In series mode, when not rescanning, the margin on one edge
	 * grows to 74 dp. For example, for rotationIndex 0 and angle 0, the button sits bottom-left,
	 * 74 dp above the bottom edge, clearing the 64 dp strip at the bottom.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getAutoShotLayoutParams() {
		int size = Math.round(getResources().getDisplayMetrics().density * 56);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
		int margin = Math.round(getResources().getDisplayMetrics().density * 10);
		layoutParams.setMargins(margin, margin, margin, margin);
		// Only the chosen edge's margin uses the wider value. The setMargins call above has
		// already fixed 10 dp on all four sides.
		if (captureSeries && !rescanning)
			margin = Math.round(getResources().getDisplayMetrics().density * 74);
		switch (rotationIndex) {
		case 1:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			} else if (currentRotation == 270)
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			}
			break;
		case 2:
			if (currentRotation == 90)
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			else if (currentRotation == 180 || currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.topMargin = margin;
			}
			break;
		case 3:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else if (currentRotation == 270)
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		default:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.topMargin = margin;
			} else if (currentRotation == 270)
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
			}
			break;
		}
		return layoutParams;
	}

	/**
	 * A 64 dp square frame for the finish button and badge, with a 5 dp margin on one edge of the
	 * chosen corner.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getSeriesLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 64), Math.round(getResources().getDisplayMetrics().density * 64));
		int margin = Math.round(getResources().getDisplayMetrics().density * 5);
		switch (rotationIndex) {
		case 1:
			if (currentRotation != 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		case 2:
			if (currentRotation == 90 || currentRotation == 180 || currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			}
			break;
		case 3:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		default:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin;
			}
			break;
		}

		return layoutParams;
	}

	/**
	 * Positions the 64 dp capture button centred along one edge. Margins are 10 dp, and 74 dp on
	 * the edge it faces during series capture. For rotationIndex 0 and angle 0, it sits at the
	 * bottom centre.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getCaptureButtonParams() {
		int size = Math.round(getResources().getDisplayMetrics().density * 64);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
		int margin = Math.round(getResources().getDisplayMetrics().density * 10);
		layoutParams.setMargins(margin, margin, margin, margin);
		if (captureSeries && !rescanning)
			margin = Math.round(getResources().getDisplayMetrics().density * 74);
		switch (rotationIndex) {
		case 1:
			if (currentRotation != 180) {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		case 2:
			if (currentRotation == 90 || currentRotation == 180 || currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				layoutParams.bottomMargin = margin;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				layoutParams.topMargin = margin;
			}
			break;
		case 3:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		default:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				layoutParams.topMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				layoutParams.bottomMargin = margin;
			}
			break;
		}
		return layoutParams;
	}

	/**
	 * At 0 or 180 degrees, the complete bar spans the width and is 64 dp high at the bottom. At 90
	 * it becomes a 64 dp column on the right, and at 270 one on the left.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getCompleteLayoutParams() {
		boolean portrait = currentRotation == 0 || currentRotation == 180;
		int size = Math.round(getResources().getDisplayMetrics().density * 64);
		FrameLayout.LayoutParams layoutParams;
		if (portrait)
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
		else
			layoutParams = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = currentRotation == 90 ? Gravity.CENTER_VERTICAL | Gravity.RIGHT
				: currentRotation == 270 ? Gravity.CENTER_VERTICAL | Gravity.LEFT
				: Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		return layoutParams;
	}

	/**
	 * Places the 120 dp filter list next to the 68 dp action bar, 68 dp from the bar's edge. At
	 * some angles it also keeps 48 dp clear of the top bar.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getListLayoutParams() {
		int margin68 = Math.round(getResources().getDisplayMetrics().density * 68);
		int margin48 = Math.round(getResources().getDisplayMetrics().density * 48);
		int size120 = Math.round(getResources().getDisplayMetrics().density * 120);
		FrameLayout.LayoutParams layoutParams;
		switch (rotationIndex) {
		case 1:
			layoutParams = new FrameLayout.LayoutParams(size120, ViewGroup.LayoutParams.MATCH_PARENT);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin68;
				layoutParams.topMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				layoutParams.leftMargin = margin68;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.rightMargin = margin68;
				layoutParams.bottomMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				layoutParams.rightMargin = margin68;
			}
			break;
		case 2:
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size120);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin68;
				layoutParams.leftMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				layoutParams.bottomMargin = margin68;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.topMargin = margin68;
				layoutParams.rightMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				layoutParams.topMargin = margin68;
			}
			break;
		case 3:
			layoutParams = new FrameLayout.LayoutParams(size120, ViewGroup.LayoutParams.MATCH_PARENT);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin68;
				layoutParams.bottomMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				layoutParams.rightMargin = margin68;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin68;
				layoutParams.topMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				layoutParams.leftMargin = margin68;
			}
			break;
		default:
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size120);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin68;
				layoutParams.rightMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				layoutParams.topMargin = margin68;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin68;
				layoutParams.leftMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				layoutParams.bottomMargin = margin68;
			}
			break;
		}
		return layoutParams;
	}

	/**
	 * Same size and margin rules as the autoshot button, but with the light button's own corners.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getLightButtonParams() {
		int size = Math.round(getResources().getDisplayMetrics().density * 56);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
		int margin = Math.round(getResources().getDisplayMetrics().density * 10);
		layoutParams.setMargins(margin, margin, margin, margin);
		if (captureSeries && !rescanning)
			margin = Math.round(getResources().getDisplayMetrics().density * 74);
		switch (rotationIndex) {
		case 1:
			if (currentRotation != 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		case 2:
			if (currentRotation == 90 || currentRotation == 180 || currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			}
			break;
		case 3:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		default:
			if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin;
			}
			break;
		}
		return layoutParams;
	}

	/**
	 * The thumbnail strip is 64 dp thick along one edge. Its edge margin is 5 dp in preview and 64
	 * dp in gallery mode, which matches the 64 dp complete bar. For some angles it also adds 48 dp
	 * to clear the top bar.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getThumbnailListParams() {
		int size = Math.round(getResources().getDisplayMetrics().density * 64);
		FrameLayout.LayoutParams layoutParams;
		// Odd display rotations get a vertical strip: 64 dp wide and full height.
		if ((rotationIndex & 1) != 0)
			layoutParams = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
		else
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
		int margin = Math.round(getResources().getDisplayMetrics().density * (mode != MODE_PHOTO_GALLERY_FOR_EDITING ? 5 : 64));
		int margin48 = Math.round(getResources().getDisplayMetrics().density * 48);
		boolean gallery = mode == MODE_PHOTO_GALLERY_FOR_EDITING;
		switch (rotationIndex) {
		case 1:
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
				if (gallery)
					layoutParams.topMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
				layoutParams.bottomMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			}
			break;
		case 2:
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
				layoutParams.leftMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
				if (gallery)
					layoutParams.rightMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			}
			break;
		case 3:
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
				if (gallery)
					layoutParams.bottomMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
				layoutParams.topMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin;
			}
			break;
		default:
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
				if (gallery)
					layoutParams.rightMargin = margin48;
			} else if (currentRotation == 180) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin;
			} else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
				layoutParams.leftMargin = margin48;
			} else {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin;
			}
			break;
		}
		return layoutParams;
	}

	/**
	 * The status hint sits 58 dp below the top. At 90 and 270 degrees its side margins widen to 84
	 * dp, or 148 dp in series mode.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getHintLayoutParams() {
		int margin = Math.round(getResources().getDisplayMetrics().density * 58);
		int sideMargin = Math.round(getResources().getDisplayMetrics().density * (captureSeries ? 148 : 84));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = margin;
		if (currentRotation != 90 && currentRotation != 270)
			layoutParams.rightMargin = layoutParams.leftMargin = margin;
		else
			layoutParams.rightMargin = layoutParams.leftMargin = sideMargin;
		return layoutParams;
	}

	/**
	 * The recognized text is anchored at the bottom. In series preview and the gallery it sits 148
	 * dp up, and elsewhere 84 dp. At 90 and 270 degrees that distance moves to the side margins
	 * and the bottom margin becomes 10 dp.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getRecognizedTextParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		int margin = Math.round(getResources().getDisplayMetrics().density * 10);
		int offset = captureSeries && (mode == MODE_PREVIEW || mode == MODE_PHOTO_GALLERY_FOR_EDITING) ? 148 : 84;
		int bottomMargin = Math.round(getResources().getDisplayMetrics().density * offset);
		if (currentRotation != 90 && currentRotation != 270) {
			layoutParams.rightMargin = layoutParams.leftMargin = margin;
			layoutParams.bottomMargin = bottomMargin;
		} else {
			layoutParams.rightMargin = layoutParams.leftMargin = bottomMargin;
			layoutParams.bottomMargin = margin;
		}
		return layoutParams;
	}

	/**
	 * The action bar is 68 dp thick, across the width or down the height depending on display
	 * rotation. At 90 or 270 degrees it is shifted by 48 dp along its length.
	 */
	@SuppressLint("RtlHardcoded")
	public final FrameLayout.LayoutParams getBottomLayoutParams() {
		int size = Math.round(getResources().getDisplayMetrics().density * 68);
		int margin48 = Math.round(getResources().getDisplayMetrics().density * 48);
		FrameLayout.LayoutParams layoutParams;
		switch (rotationIndex) {
		case 1:
			layoutParams = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.topMargin = margin48;
			} else if (currentRotation == 180)
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.bottomMargin = margin48;
			} else
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case 2:
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.leftMargin = margin48;
			} else if (currentRotation == 180)
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				layoutParams.rightMargin = margin48;
			} else
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			layoutParams = new FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.bottomMargin = margin48;
			} else if (currentRotation == 180)
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.topMargin = margin48;
			} else
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		default:
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
			if (currentRotation == 90) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				layoutParams.rightMargin = margin48;
			} else if (currentRotation == 180)
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			else if (currentRotation == 270) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				layoutParams.leftMargin = margin48;
			} else
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		return layoutParams;
	}

	/**
	 * Created once per mode and turned to the current angle. It must exist before imageView and
	 * previewFrame are added to it.
	 */
	public final void ensurePreviewLayout() {
		if (cameraLayout == null) {
			cameraLayout = new RotatableFrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			rootLayout.addView(cameraLayout, params);
			// The angle is set after the layer is added, and requestLayout makes onLayout apply
			// it.
			cameraLayout.rotationAngle = RotationHelper.computeRotation(rotationIndex, 90, currentRotation, CaptureActivity.this);
			cameraLayout.requestLayout();
		}
	}

	/**
	 * Creates the full-screen layer that carries the controls and labels, turned to the current
	 * angle. It neither takes focus nor handles taps itself.
	 */
	public final void ensureContentLayout() {
		if (contentLayout == null) {
			contentLayout = new RotatableFrameLayout(this);
			contentLayout.setFocusable(false);
			contentLayout.setFocusableInTouchMode(false);
			contentLayout.setClickable(false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			rootLayout.addView(contentLayout, params);
			contentLayout.rotationAngle = RotationHelper.computeRotation(rotationIndex, 90, currentRotation, CaptureActivity.this);
			contentLayout.requestLayout();
		}
	}

	/**
	 * Requires cameraLayout. The 48 dp top margin leaves room for the 48 dp top bar, and the
	 * picture is loaded right after the view is added.
	 */
	public final void ensureImageView() {
		if (imageView == null) {
			imageView = new ContourImageView(this);
			imageView.setBackgroundColor(0xff000000);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
			cameraLayout.addView(imageView, params);
			updatePreviewImage();
		}
	}

	/**
	 * The name label fills contentLayout with centred text. It is filled from the stored name as
	 * soon as it is added.
	 */
	public final void ensureNameText() {
		if (nameText == null) {
			nameText = new TextView(this);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nameText.setTextColor(0xffffffff);
			nameText.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			contentLayout.addView(nameText, params);
			setDocumentName(documentName);
		}
	}

	/**
	 * Created once, only after the camera reports a torch. Its icon follows lightOn and it is
	 * turned to the current angle.
	 */
	public final void ensureLightButton() {
		if (lightButton == null) {
			lightButton = new ImageButton(this);
			lightButton.setBackgroundResource(R.drawable.recogn_btn_back);
			updateLightIcon();
			lightButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			rootLayout.addView(lightButton, getLightButtonParams());
			lightButton.setOnClickListener(new ToggleClickListener(this));
			lightButton.setRotation(RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this));
		}
	}

	/**
	 * Requires bottomLayout. The button, its label and a 68 dp wrapper share the bar equally with
	 * the other groups. Its tint and label colour are reset by removeFilterList.
	 */
	@SuppressLint("RtlHardcoded")
	public final void ensureFiltersButton() {
		if (filtersButton == null) {
			filtersLayout = new LinearLayout(CaptureActivity.this);
			filtersLayout.setOrientation(LinearLayout.VERTICAL);
			filtersLayout.setClipChildren(false);
			filtersLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			filtersButton = new ImageButton(CaptureActivity.this);
			filtersButton.setBackgroundColor(0);
			filtersButton.setImageDrawable(DrawableLoader.getDrawable(CaptureActivity.this, R.drawable.doc_filter));
			filtersButton.setColorFilter(0xffffffff);
			filtersButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			filtersButton.setOnClickListener(new FilterBarClickListener(this));
			int size48 = Math.round(getResources().getDisplayMetrics().density * 48);
			filtersLayout.addView(filtersButton, new LinearLayout.LayoutParams(size48, size48));

			filtersLabel = new TextView(CaptureActivity.this);
			filtersLabel.setTextColor(0xffffffff);
			filtersLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			filtersLabel.setText(filtersText);
			filtersLayout.addView(filtersLabel,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			FrameLayout fw = new FrameLayout(CaptureActivity.this);
			FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 68), ViewGroup.LayoutParams.WRAP_CONTENT);
			flayoutParams.gravity = Gravity.CENTER;
			fw.addView(filtersLayout, flayoutParams);

			LinearLayout.LayoutParams layoutParams;
			// The wrapper fills the bar's cross direction, and weight 1 splits the bar's length
			// between groups.
			if (bottomLayout.getOrientation() == LinearLayout.VERTICAL)
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			else
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1.0f;
			layoutParams.gravity = Gravity.CENTER;
			bottomLayout.addView(fw, layoutParams);

			filtersLayout.setRotation(RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this));
		}
	}

	/**
	 * Requires bottomLayout and currentItem. The icon is chosen from rotateIcons by the page's
	 * rotate steps.
	 */
	@SuppressLint("RtlHardcoded")
	public final void ensureRotateButton() {
		if (rotateLayout == null) {
			rotateLayout = new LinearLayout(CaptureActivity.this);
			rotateLayout.setOrientation(LinearLayout.VERTICAL);
			rotateLayout.setClipChildren(false);
			rotateLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			rotateButton = new ImageButton(CaptureActivity.this);
			rotateButton.setBackgroundColor(0);
			rotateButton.setImageDrawable(DrawableLoader.getDrawable(CaptureActivity.this, rotateIcons[currentItem.rotateSteps]));
			rotateButton.setScaleType(ImageView.ScaleType.CENTER);
			rotateButton.setOnClickListener(new RotateClickListener(this));
			int size48 = Math.round(getResources().getDisplayMetrics().density * 48);
			rotateLayout.addView(rotateButton, new LinearLayout.LayoutParams(size48, size48));

			TextView lbl = new TextView(CaptureActivity.this);
			lbl.setTextColor(0xffffffff);
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			lbl.setText(rotateText);
			rotateLayout.addView(lbl,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			FrameLayout fw = new FrameLayout(CaptureActivity.this);
			FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 68), ViewGroup.LayoutParams.WRAP_CONTENT);
			flayoutParams.gravity = Gravity.CENTER;
			fw.addView(rotateLayout, flayoutParams);

			LinearLayout.LayoutParams llayoutParams;
			if (bottomLayout.getOrientation() == LinearLayout.VERTICAL)
				llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			else
				llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llayoutParams.weight = 1.0f;
			llayoutParams.gravity = Gravity.CENTER;
			bottomLayout.addView(fw, llayoutParams);
			rotateLayout.setRotation(RotationHelper.computeRotation(rotationIndex, 90, currentRotation, this));
		}
	}

	/**
	 * Builds a 48 dp black bar at the top of contentLayout once, with the close or reshoot button.
	 * Gallery mode adds the menu button. Review and reorder add the done button.
	 */
	@SuppressLint("RtlHardcoded")
	public final void ensureTopBar() {
		if (topBar == null) {
			topBar = new FrameLayout(this);
			topBar.setBackgroundColor(0xff000000);
			int size48 = Math.round(getResources().getDisplayMetrics().density * 48);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size48);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			contentLayout.addView(topBar, params);
			addCloseOrRetakeButton(topBar);
			// Preview and photo preview get no extra button here; the menu button appears only in
			// gallery mode.
			if (mode != MODE_PHOTO_PREVIEW_FOR_REVIEW && mode != MODE_PHOTO_REORDER_FOR_EDITING) {
				if (mode == MODE_PHOTO_GALLERY_FOR_EDITING && moreButton == null) {
					moreButton = new ImageButton(this);
					moreButton.setBackgroundColor(0);
					moreButton.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.recogn_btn_more));
					moreButton.setOnClickListener(new ShowMenuClickListener(this));
					FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(size48, ViewGroup.LayoutParams.WRAP_CONTENT);
					moreParams.setMargins(Math.round(getResources().getDisplayMetrics().density * 10), 0, Math.round(getResources().getDisplayMetrics().density * 10), 0);
					moreParams.gravity = Gravity.TOP | Gravity.RIGHT;
					topBar.addView(moreButton, moreParams);
				}
			} else
				addDoneButton(topBar);
		}
	}

	/**
	 * Odd rotations keep width and height in order, even rotations swap them, and any other value
	 * gives (0, 0). For example, rotation 0 with 1280x720 gives (720, 1280).
	 */
	public Offset computeOffset(int rotation, int width, int height) {
		switch (rotation) {
		case 1:
		case 3:
			return new Offset(width, height);
		case 0:
		case 2:
			return new Offset(height, width);
		default:
			return new Offset(0, 0);
		}
	}

	/**
	 * Writes the image at imagePath, scaled to the thumbnail size, to thumbPath. The thumbnail is
	 * redrawn only when the write succeeds.
	 */
	public final void updateThumbnail(String thumbPath, String imagePath, final int index) {
		// Called from storeResultShotRecognition during a rescan, and possibly from other threads,
		// so the redraw is posted with runOnUiThread.
		if (BitmapUtils.writeToFile(thumbPath, BitmapUtils.encode(imagePath,
				Gallery.thumbWidth, Gallery.thumbHeight)))
			runOnUiThread(new GalleryPositionRunnable(this, index));
	}
}
