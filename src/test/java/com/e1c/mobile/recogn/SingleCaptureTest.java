/*
 * Drives single capture through ScannerHost with scenes of a page on a background, and checks mode
 * 1 while previewing, 2 while reviewing a captured page and 4 while cropping. Each test opens the
 * scanner with series capture off and a chosen quality level, captures, presses the review's
 * buttons, and inspects the page's files, the views and what ShadowCaptureActivity records of the
 * results handed to the platform.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nwp.mobile_store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowCameraDevice;
import stubs.ShadowCaptureActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Single capture from preview to result, as the platform and a user drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleCaptureTest {
	ActivityController<CaptureActivity> controller;
	CaptureActivity activity;

	void open(int checkingQuality) {
		// Series capture off, auto capture allowed and all filters; checkingQuality sets how
		// strict the quality check is.
		controller = ScannerHost.start(false, true, checkingQuality, ScannerHost.ALL_FILTERS, false);
		activity = controller.get();
	}

	/** Shows the camera a page and takes its picture with the capture button. */
	void capture(int background, int page) {
		ScannerHost.show(ScannerHost.scene(background, page));
		activity.captureButton.performClick();
		ScannerHost.idle();
	}

	Bitmap doc() {
		// Decodes the doc file as it is at the moment of the call, so results before and after an
		// edit can be compared.
		return BitmapFactory.decodeFile(activity.currentItem.getDocPath());
	}

	/**
	 * Counts the pixels whose red channel lies strictly between 60 and 190. In the grey scenes red
	 * equals the grey, so the text grey 100 counts, while page grey 240 and background grey 40 do
	 * not.
	 */
	static int midTones(Bitmap image) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (Color.red(image.getPixel(x, y)) > 60 && Color.red(image.getPixel(x, y)) < 190)
					count++;
		return count;
	}

	static int drawable(View view) {
		// The resource id the drawable was created from, showing which icon a button has.
		return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensPreviewWithTheOptionsOfTheLastClose() {
		open(2);
		assertEquals(1, activity.mode);
		assertTrue(ShadowCameraDevice.opened.isPreviewing());
		assertEquals("Point the camera at a document", activity.statusView.getText().toString());
		assertNotNull(activity.captureButton);
		// First open: auto capture is off and the light is on.
		assertFalse(activity.autoCaptureOn);
		assertTrue(activity.lightOn);
		// Flipping both toggles and closing saves them, so the next open starts with the saved
		// values.
		activity.autoShotButton.performClick();
		activity.lightButton.performClick();
		activity.closeButton.performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		open(2);
		assertTrue(activity.autoCaptureOn);
		assertFalse(activity.lightOn);
		// The auto shot icon matches the restored state.
		assertEquals(R.drawable.recogn_autoshot_on_btn, drawable(activity.autoShotButton));
	}

	@Test
	public void previewFramesDrawTheBoxesShowTheTextAndAutoCapture() {
		open(2);
		// The first frame shows the auto-capture-off hint and both four-corner boxes (8
		// coordinates each), but no text yet.
		ScannerHost.show(ScannerHost.scene(40, 240));
		assertEquals("Auto capture is off", ((TextView) activity.toastView.findViewById(R.id.toast_message)).getText().toString());
		assertEquals(8, activity.overlayView.currentBox.length);
		assertEquals(8, activity.overlayView.sightBox.length);
		assertEquals("", activity.recognizedText.getText().toString());

		// After 1.6 s a frame yields recognized text, and with auto capture off the preview stays.
		ScannerHost.wait(1600);
		ScannerHost.show(ScannerHost.scene(40, 240));
		assertTrue(activity.recognizedText.getText().toString().startsWith("page, quality"));
		assertEquals(1, activity.mode);

		// With auto capture on, one good frame takes the picture and opens the review.
		activity.autoShotButton.performClick();
		ScannerHost.show(ScannerHost.scene(40, 240));
		assertEquals(2, activity.mode);
		assertTrue(new File(activity.currentItem.getDocPath()).exists());
	}

	@Test
	public void captureOpensTheReviewOfThePage() {
		open(2);
		ScannerHost.show(ScannerHost.scene(40, 240));
		// Tapping the overlay doesn't capture: the mode stays 1 with no current page.
		activity.overlayView.performClick();
		ScannerHost.idle();
		assertEquals(1, activity.mode);
		assertNull(activity.currentItem);

		activity.captureButton.performClick();
		ScannerHost.idle();
		assertEquals(2, activity.mode);
		assertTrue(new File(activity.currentItem.getPhotoPath()).exists());
		assertNotNull(activity.imageView.getDrawable());
		assertNotNull(activity.cropButton);
		assertNotNull(activity.rotateButton);
		assertNotNull(activity.filtersButton);
		assertEquals("Done", activity.doneButton.getText().toString());
	}

	@Test
	public void aLowQualityPageAsksToSaveOrReshoot() {
		// Level 0 is the strictest check, and a scene of greys 90 and 160 falls short of it.
		open(0);
		capture(90, 160);
		assertEquals(2, activity.mode);
		assertTrue(activity.currentItem.lowQuality);
		assertEquals("The page is hard to read", ((TextView) activity.toastView.findViewById(R.id.toast_message)).getText().toString());
		assertEquals(activity.currentItem.resultText, activity.recognizedText.getText().toString());
		// A low quality page labels its buttons Save and Reshoot instead of Done.
		assertEquals("Save", activity.doneButton.getText().toString());
		assertEquals("Reshoot", activity.reshootButton.getText().toString());
	}

	@Test
	public void theQualityLevelDecidesLowQualityAndTheWarning() {
		// level, quality, accepted before, low quality, warning
		Object[][] rules = {{0, 6.9f, false, true, true}, {0, 7f, false, false, false}, {1, 3.9f, false, true, true},
				{1, 4f, false, false, true}, {3, 6f, false, false, true}, {4, 1f, false, false, false}, {0, 1f, true, false, false}};
		// Worked cases: level 0 needs quality 7 (6.9 is low and warned); level 1 marks 3.9 low but
		// still warns at 4; level 3 warns at 6 without marking it low; level 4 accepts 1 silently;
		// a page accepted before is neither low nor warned at 1.
		for (Object[] rule : rules) {
			open((Integer) rule[0]);
			// A fresh item stands in for the captured page, giving the callback something to
			// update.
			activity.currentItem = new Gallery.Item(1, activity.gallery.cacheDir, false, 0);
			activity.currentItem.qualityAccepted = (Boolean) rule[2];
			float quality = (Float) rule[1];
			// Calls the static result callback directly, with the same value for every quality
			// figure.
			CaptureActivity.onResultShotRecognition(null, 1, true, 0, quality, quality, quality, quality, quality, "text", "");
			assertEquals(Arrays.toString(rule), rule[3], activity.currentItem.lowQuality);
			assertEquals(Arrays.toString(rule), rule[4], activity.currentItem.qualityWarning);
			// Each row opens its own activity, so this one is closed first.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theLightButtonSwitchesTheTorch() {
		open(2);
		// The light starts on, as torch flash mode; each click switches both the flash mode and
		// the icon.
		assertEquals("torch", ((app.camera.CameraController) activity.scanner).camera.getParameters().getFlashMode());
		activity.lightButton.performClick();
		assertEquals("off", ((app.camera.CameraController) activity.scanner).camera.getParameters().getFlashMode());
		assertEquals(R.drawable.recogn_light_off_btn, drawable(activity.lightButton));
		activity.lightButton.performClick();
		assertEquals("torch", ((app.camera.CameraController) activity.scanner).camera.getParameters().getFlashMode());
		assertEquals(R.drawable.recogn_light_on_btn, drawable(activity.lightButton));
	}

	@Test
	public void autoCaptureButtonSwitchesWithAHintThatFadesAway() {
		open(2);
		activity.autoShotButton.performClick();
		assertTrue(activity.autoCaptureOn);
		View toast = activity.toastView;
		assertEquals("Auto capture is on", ((TextView) toast.findViewById(R.id.toast_message)).getText().toString());
		// The hint shows for 1500 ms and then fades; waiting that long plus two animation
		// durations lets the fade end and the posted dismissal run, which removes the view and
		// clears the field.
		ScannerHost.wait(1500 + 2 * activity.animDuration);
		assertNull(activity.toastView);
		assertNull(toast.getParent());
	}

	@Test
	public void doneReportsThePageAndClosesTheScanner() {
		open(2);
		capture(40, 240);
		Gallery.Item page = activity.currentItem;
		// Done reports the page at once and finishes; the completed pages are checked after the
		// activity is destroyed.
		activity.doneButton.performClick();
		assertEquals(1, ShadowCaptureActivity.pageResults.size());
		assertEquals(page.getDocPath(), ShadowCaptureActivity.pageResults.get(0).result);
		assertTrue(ShadowCaptureActivity.pageResults.get(0).qualityIsAcceptable);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertArrayEquals(new Gallery.Item[] {page}, ShadowCaptureActivity.completedPages);
	}

	@Test
	public void deleteDiscardsTheShotAndCancelHandsNoPage() {
		open(2);
		capture(40, 240);
		Gallery.Item page = activity.currentItem;
		// In the review, close discards the shot, deleting both its photo and its doc, and returns
		// to preview.
		activity.closeButton.performClick();
		assertEquals(1, activity.mode);
		assertFalse(new File(page.getPhotoPath()).exists());
		assertFalse(new File(page.getDocPath()).exists());

		// A second close leaves the scanner with no page handed over.
		activity.closeButton.performClick();
		controller.pause().stop().destroy();
		assertEquals(0, ShadowCaptureActivity.completedPages.length);
		assertTrue(ShadowCaptureActivity.pageResults.isEmpty());
	}

	void touch(View view, int action, float[] point) {
		// Down time and event time are both now, with a single pointer at the given view
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, point[0], point[1], 0));
	}

	@Test
	public void cropDragsACornerAndExtractsThePageAgain() {
		open(2);
		capture(40, 240);
		float[] corners = activity.currentItem.corners.clone();
		activity.cropButton.performClick();
		ScannerHost.idle();
		assertEquals(4, activity.mode);
		// The crop view starts with the page's corners, inside a preview frame turned 90 degrees.
		assertEquals(90, activity.previewFrame.rotationAngle, 0);
		assertArrayEquals(corners, activity.previewImage.getContour(), 0);

		// drags the top-left corner 100 image pixels right and down
		float[] from = {corners[0], corners[1]};
		float[] to = {corners[0] + 100, corners[1] + 100};
		// Image pixels are mapped to view coordinates, because that is where touches arrive.
		activity.previewImage.imageToView().mapPoints(from);
		activity.previewImage.imageToView().mapPoints(to);
		// The down lands within 32 dp of the corner and picks it up; the move places it, clamped
		// inside the image.
		touch(activity.previewImage, MotionEvent.ACTION_DOWN, from);
		touch(activity.previewImage, MotionEvent.ACTION_MOVE, to);
		touch(activity.previewImage, MotionEvent.ACTION_UP, to);
		int height = doc().getHeight();
		activity.doneButton.performClick();
		ScannerHost.idle();
		assertEquals(2, activity.mode);
		assertEquals(corners[0] + 100, activity.currentItem.corners[0], 1);
		assertEquals(corners[1] + 100, activity.currentItem.corners[1], 1);
		// Moving the top-left corner inward by 100 px each way shrinks the extracted doc's height.
		assertTrue(doc().getHeight() < height);

		activity.cropButton.performClick();
		ScannerHost.idle();
		float[] cropped = activity.currentItem.corners.clone();
		// Reshoot while cropping returns to the review without changing the corners.
		activity.reshootButton.performClick();
		assertEquals(2, activity.mode);
		assertArrayEquals(cropped, activity.currentItem.corners, 0);
	}

	@Test
	public void aFilterFromThePickerExtractsThePageWithIt() {
		open(2);
		capture(40, 240);
		int greys = midTones(doc());
		activity.filtersButton.performClick();
		// One row per filter; the picker starts on filter 0, and the third filter's label is Text.
		assertEquals(3, activity.filterList.getChildCount());
		assertEquals(0, activity.selectedView.getId());
		assertEquals("Text", ((TextView) activity.filterLayouts.get(2).getChildAt(1)).getText().toString());

		// Filter rows are found by using the filter's index as their view id.
		View text = activity.filterList.findViewById(2);
		// A tap is a down followed by an up on the row itself.
		touch(text, MotionEvent.ACTION_DOWN, new float[] {1, 1});
		touch(text, MotionEvent.ACTION_UP, new float[] {1, 1});
		ScannerHost.idle();
		// Picking a filter extracts the page again and closes the picker.
		assertEquals(2, activity.currentItem.filterIndex);
		assertNull(activity.filterList);
		// the grey line of text turns black in the black and white page
		assertTrue(midTones(doc()) < greys / 10);

		// The filters button opens and closes the picker in turn.
		activity.filtersButton.performClick();
		assertNotNull(activity.filterList);
		activity.filtersButton.performClick();
		assertNull(activity.filterList);
	}

	@Test
	public void rotateTurnsThePageBackAQuarter() {
		open(2);
		capture(40, 240);
		Bitmap before = doc();
		activity.rotateButton.performClick();
		ScannerHost.idle();
		// One click turns the page back a quarter: rotateSteps 3, that is 270 degrees, with the
		// matching icon.
		assertEquals(3, activity.currentItem.rotateSteps);
		assertEquals(3, activity.rotateIndex);
		assertEquals(R.drawable.doc_rotate_270, drawable(activity.rotateButton));
		Bitmap after = doc();
		// Width and height swap, within 2 px.
		assertEquals(before.getWidth(), after.getHeight(), 2);
		assertEquals(before.getHeight(), after.getWidth(), 2);

		// the next scan starts its pages with the same turn
		activity.doneButton.performClick();
		controller.pause().stop().destroy();
		open(2);
		capture(40, 240);
		assertEquals(3, activity.currentItem.rotateSteps);
	}
}
