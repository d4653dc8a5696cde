/*
 * Drives series capture end to end through ScannerHost: each test opens the scanner, shoots
 * synthetic scenes and then checks the page gallery, the files each page leaves behind and the
 * activity's mode. The tests expect mode 1 while previewing, 3 in the gallery, 2 while editing a
 * page and 5 while reordering. Each helper idles the loopers after its click, because the activity
 * answers through posted work.
 */
package com.e1c.mobile.recogn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nwp.mobile_store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowCameraDevice;
import stubs.ShadowCaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Series capture and the page gallery, as the platform and a user drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesCaptureTest {
	ActivityController<CaptureActivity> controller;
	CaptureActivity activity;

	void open(boolean returnAllPages) {
		// Series capture on, auto capture allowed, quality level 2 and all three filters. With
		// returnAllPages false, each shot is reported to the platform at once; with true, nothing
		// is reported until completion.
		controller = ScannerHost.start(true, true, 2, ScannerHost.ALL_FILTERS, returnAllPages);
		activity = controller.get();
	}

	/** Shows the camera a page of the given grey and takes its picture. */
	void shoot(int page) {
		// Background grey 40 is dark, so the page stands out, and show idles so the engine has
		// answered before the click.
		ScannerHost.show(ScannerHost.scene(40, page));
		activity.captureButton.performClick();
		ScannerHost.idle();
	}

	/** Opens a series of pages of the given greys in the gallery. */
	void gallery(int... pages) {
		open(false);
		for (int page : pages)
			shoot(page);
		// The first child of the finish strip opens the gallery.
		activity.seriesFinishLayout.getChildAt(0).performClick();
		ScannerHost.idle();
	}

	void tapThumbnail(int position) {
		// The item must already be bound, because findViewHolderForAdapterPosition returns null
		// for an unbound position.
		activity.thumbnailList.findViewHolderForAdapterPosition(position).itemView.performClick();
		ScannerHost.idle();
	}

	void menu(int item) {
		// The menu item is looked up in overlayLayout only after the more button is clicked, so
		// the click has to come first.
		activity.moreButton.performClick();
		activity.overlayLayout.findViewById(item).performClick();
		ScannerHost.idle();
	}

	AlertDialog dialog() {
		// Reads the activity's current dialog; the tests expect this field to be null once a
		// dialog is answered or cancelled.
		AlertDialog dialog = activity.dialog;
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The image at path fits width x height and touches one side of it. */
	static void assertFits(String path, int width, int height) {
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, size);
		// Both sides within the box and one side equal to it means the image was scaled to fit
		// with its aspect kept. Example: a 400x300 box accepts 400x225 but rejects 300x225.
		assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth <= width && size.outHeight <= height
				&& (size.outWidth == width || size.outHeight == height));
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	@Test
	public void eachShotAddsAPageToTheStrip() {
		open(false);
		// Two pages, of greys 240 and 200, on the dark background.
		shoot(240);
		shoot(200);
		assertEquals(2, activity.gallery.items.size());
		assertEquals("2", activity.seriesCountText.getText().toString());
		assertEquals(View.VISIBLE, activity.seriesFinishLayout.getVisibility());
		for (Gallery.Item page : activity.gallery.items)
			assertFits(page.getThumbPath(), Gallery.thumbWidth, Gallery.thumbHeight);
		// returnAllPages is false here, so each shot was already reported, with the page's doc
		// path as its result.
		assertEquals(2, ShadowCaptureActivity.pageResults.size());
		assertEquals(activity.gallery.items.get(1).getDocPath(), ShadowCaptureActivity.pageResults.get(1).result);
		assertTrue(ShadowCaptureActivity.pageResults.get(1).qualityIsAcceptable);
		assertEquals(1, activity.mode);
		// Series capture keeps the camera previewing after each shot, ready for the next page.
		assertTrue(ShadowCameraDevice.opened.isPreviewing());

		// Finishing the series opens the gallery on the last page taken.
		activity.seriesFinishLayout.getChildAt(0).performClick();
		ScannerHost.idle();
		assertEquals(3, activity.mode);
		assertSame(activity.gallery.items.get(1), activity.currentItem);
	}

	@Test
	public void theGallerySelectsAPageAndPlusAddsOne() {
		gallery(240, 200);
		// The gallery appends a placeholder item after the pages, so two shots give three items.
		assertEquals(3, activity.gallery.items.size());
		assertTrue(activity.gallery.items.get(2).isPlaceholder);
		// The counter counts pages only, not the placeholder.
		assertEquals("2 of 2", activity.topText.getText().toString());
		tapThumbnail(0);
		assertSame(activity.gallery.items.get(0), activity.currentItem);
		assertEquals("1 of 2", activity.topText.getText().toString());
		// The page's result URI points at its doc file.
		assertEquals(activity.currentItem.getDocPath(), activity.currentItem.resultUri.getPath());

		// Tapping the placeholder returns to preview, and the list holds just the two pages; the
		// next shot adds a third item.
		tapThumbnail(2);
		assertEquals(1, activity.mode);
		assertEquals(2, activity.gallery.items.size());
		shoot(220);
		assertEquals(3, activity.gallery.items.size());
	}

	@Test
	public void editDoneKeepsTheEditAndBackRestoresThePage() throws Exception {
		gallery(240, 200);
		tapThumbnail(0);
		Gallery.Item page = activity.currentItem;
		// Snapshots of the page's files and corners, to prove that backing out of editing leaves
		// all of them unchanged.
		byte[] doc = read(page.getDocPath());
		byte[] state = read(page.getStatePath());
		float[] corners = page.corners.clone();

		menu(R.id.recognMenuEdit);
		assertEquals(2, activity.mode);
		// One rotate click makes rotateSteps 3, a quarter turn back.
		activity.rotateButton.performClick();
		ScannerHost.idle();
		assertEquals(3, page.rotateSteps);
		// Back from editing restores the rotation, the corners, the doc and the state file as they
		// were.
		onBack();
		assertEquals(3, activity.mode);
		assertEquals(0, page.rotateSteps);
		assertArrayEquals(corners, page.corners, 0);
		assertArrayEquals(doc, read(page.getDocPath()));
		assertArrayEquals(state, read(page.getStatePath()));

		menu(R.id.recognMenuEdit);
		activity.rotateButton.performClick();
		ScannerHost.idle();
		// The thumbnail as it was before Done; Done must rewrite it with the rotation.
		byte[] thumbnail = read(page.getThumbPath());
		activity.doneButton.performClick();
		ScannerHost.idle();
		assertEquals(3, activity.mode);
		assertEquals(3, page.rotateSteps);
		// No temporary copy of the doc remains after Done.
		assertFalse(new File(page.getTempPath(page.getDocPath())).exists());
		assertFalse(Arrays.equals(thumbnail, read(page.getThumbPath())));
	}

	void onBack() {
		// The close button acts as back in these modes.
		activity.closeButton.performClick();
		ScannerHost.idle();
	}

	@Test
	public void rescanReplacesThePageWithANewShot() {
		gallery(240, 200);
		tapThumbnail(0);
		Gallery.Item page = activity.currentItem;
		// Kept to show that the rescan replaced the page's quality.
		float quality = page.mGeneralizedQuality;
		menu(R.id.recognMenuRescan);
		// A negative answer and a cancel both close the prompt with no change, clearing the dialog
		// field and staying in the gallery.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ScannerHost.idle();
		assertNull(activity.dialog);
		menu(R.id.recognMenuRescan);
		dialog().cancel();
		ScannerHost.idle();
		assertNull(activity.dialog);
		assertEquals(3, activity.mode);

		menu(R.id.recognMenuRescan);
		// A positive answer returns to preview for this page and drops the thumbnail strip.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScannerHost.idle();
		assertEquals(1, activity.mode);
		assertNull(activity.thumbnailList);
		// The new shot, of grey 150, fills the same Item object at the same position, and the
		// gallery returns.
		shoot(150);
		assertEquals(3, activity.mode);
		assertSame(page, activity.gallery.items.get(0));
		assertEquals(3, activity.gallery.items.size());
		// Passes only when the two qualities differ by more than 0.5.
		assertNotEquals(quality, page.mGeneralizedQuality, 0.5);
		assertTrue(new File(page.getDocPath()).exists());
	}

	@Test
	public void removeTakesThePageAwayAndTheLastOneReturnsToPreview() {
		// Three pages; the gallery opens on the last one.
		gallery(240, 200, 160);
		Gallery.Item last = activity.currentItem;
		menu(R.id.recognMenuRemove);
		// Removing the selected last page deletes its files and moves the selection to the page
		// before it; three items remain, counting the placeholder.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScannerHost.idle();
		assertEquals(3, activity.mode);
		assertEquals(3, activity.gallery.items.size());
		assertFalse(new File(last.getDocPath()).exists());
		assertSame(activity.gallery.items.get(1), activity.currentItem);
		// a page before the selected one goes and the selection stays on its page
		Gallery.Item selected = activity.currentItem;
		// Removing an index below the selection shifts the selection down by one, so the same page
		// stays selected.
		activity.gallery.removeItem(0);
		assertSame(selected, activity.gallery.getSelectedItem());

		// Removing the only page left empties the list, placeholder included, and returns to
		// preview.
		menu(R.id.recognMenuRemove);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScannerHost.idle();
		assertEquals(1, activity.mode);
		assertTrue(activity.gallery.items.isEmpty());
	}

	void drag(RecyclerView grid, int from, int to) {
		// The drag starts at the centre of the item's handle, measured in grid coordinates,
		// because the touch events go to the grid.
		View dragged = grid.findViewHolderForAdapterPosition(from).itemView;
		View handle = dragged.findViewById(R.id.dragHandler);
		View target = grid.findViewHolderForAdapterPosition(to).itemView;
		int[] gridAt = new int[2], handleAt = new int[2];
		grid.getLocationInWindow(gridAt);
		handle.getLocationInWindow(handleAt);
		float x = handleAt[0] - gridAt[0] + handle.getWidth() / 2f, y = handleAt[1] - gridAt[1] + handle.getHeight() / 2f;
		// dx and dy are the offset from the dragged item to the target. Example: dx -200 moves the
		// touch by -50, -100, -150, -200 and then -250, and the up event also lands at -250.
		float dx = target.getLeft() - dragged.getLeft();
		float dy = target.getTop() - dragged.getTop();
		long time = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// a page is dropped over another once dragged past its edge
		for (int step = 1; step <= 5; step++)
			grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + dx * 5 / 4, y + dy * 5 / 4, 0));
		ScannerHost.idle();
	}

	@Test
	public void changeOrderMovesAPageByItsHandle() {
		gallery(240, 200);
		// A copy, so later changes to the gallery's list don't alter the expected order.
		ArrayList<Gallery.Item> pages = new ArrayList<>(activity.gallery.items.subList(0, 2));
		menu(R.id.recognMenuChangeOrder);
		assertEquals(5, activity.mode);
		// Reordering shows big thumbnails, each scaled to fit the big box.
		assertFits(pages.get(0).getThumbBigPath(), Gallery.bigThumbWidth, Gallery.bigThumbHeight);
		drag(activity.reorderList, 1, 0);
		// Back discards the drag, so the order stays as it was.
		onBack();
		assertEquals(3, activity.mode);
		assertEquals(pages, activity.gallery.items.subList(0, 2));

		menu(R.id.recognMenuChangeOrder);
		drag(activity.reorderList, 1, 0);
		// Done applies the swap: the placeholder stays last, and the selection follows the moved
		// page to index 0.
		activity.doneButton.performClick();
		ScannerHost.idle();
		assertEquals(3, activity.mode);
		assertEquals(Arrays.asList(pages.get(1), pages.get(0)), activity.gallery.items.subList(0, 2));
		assertTrue(activity.gallery.items.get(2).isPlaceholder);
		assertSame(pages.get(1), activity.currentItem);
		assertEquals(0, activity.gallery.selectedIndex);
	}

	@Test
	public void completeHandsEveryPageButThePlusInGalleryOrder() {
		open(true);
		shoot(240);
		shoot(200);
		// returnAllPages is true, so no page was reported per shot.
		assertTrue(ShadowCaptureActivity.pageResults.isEmpty());
		// Flips both toggles so their saved values can be checked after closing.
		activity.autoShotButton.performClick();
		activity.lightButton.performClick();
		activity.seriesFinishLayout.getChildAt(0).performClick();
		ScannerHost.idle();
		ArrayList<Gallery.Item> pages = new ArrayList<>(activity.gallery.items.subList(0, 2));
		// Complete finishes the activity; the handed-over pages are checked after the activity is
		// destroyed.
		activity.completeLayout.findViewById(R.id.btnComplete).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(ShadowCaptureActivity.returnedAllPages);
		assertArrayEquals(pages.toArray(), ShadowCaptureActivity.completedPages);
		// The toggle states are stored in the activity's preferences under these keys.
		assertTrue(activity.getPreferences(0).getBoolean("recogn_autocapture", false));
		assertFalse(activity.getPreferences(0).getBoolean("recogn_light", true));
	}

	@Test
	public void turningTheDeviceTurnsTheControlsStripAndDialog() throws InterruptedException {
		gallery(240);
		// Opens the removal dialog so that its rotation is checked too.
		menu(R.id.recognMenuRemove);
		// the sensor reports the device upside down, then held on its side
		turn(180);
		// Upside down, the strip lays out in reverse and moves to the top, and both the content
		// and the dialog turn 180 degrees.
		assertTrue(((LinearLayoutManager) activity.thumbnailList.getLayoutManager()).getReverseLayout());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) activity.thumbnailList.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(180, activity.contentLayout.rotationAngle, 0);
		assertEquals(180, activity.dialog.findViewById(android.R.id.content).getRotation(), 0);

		// Sensor angle 315 gives a 90 degree content turn: the strip is no longer reversed and the
		// Complete button's label is hidden.
		turn(315);
		assertFalse(((LinearLayoutManager) activity.thumbnailList.getLayoutManager()).getReverseLayout());
		assertEquals(90, activity.contentLayout.rotationAngle, 0);
		assertEquals(View.GONE, activity.completeLayout.findViewById(R.id.btnCompleteText).getVisibility());
		assertEquals(90, activity.dialog.findViewById(android.R.id.content).getRotation(), 0);
	}

	/** The orientation sensor settles on an angle: the change counts once held for 150 ms. */
	void turn(int sensorAngle) throws InterruptedException {
		// Two reports 200 ms apart, longer than the 150 ms hold, so the second counts as settled;
		// idling then applies the turn.
		activity.orientationListener.onOrientationChanged(sensorAngle);
		Thread.sleep(200);
		activity.orientationListener.onOrientationChanged(sensorAngle);
		ScannerHost.idle();
	}
}
