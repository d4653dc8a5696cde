package com.e1c.mobile.recogn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ShadowCameraDevice;
import stubs.ShadowCaptureActivity;

import java.time.Duration;

/**
 * The platform's part: starts the scanner through showScanner from a host activity, shows the
 * camera scenes and lets the loopers run.
 */
public class ScannerHost {
	/**
	 * Filter indices 0 to 2, passed to showScanner as the filters offered.
	 */
	public static final int[] ALL_FILTERS = {0, 1, 2};

	public static ActivityController<CaptureActivity> start(boolean captureSeries, boolean allowAutoCapture,
			int checkingQuality, int[] filters, boolean returnAllPages) {
		// The shadows keep static state, so each start clears what an earlier test recorded.
		ShadowCaptureActivity.reset();
		ShadowCameraDevice.reset();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// showScanner only starts an intent from the host; the scanner activity is built from that
		// intent next.
		CaptureActivity.showScanner(host, 42, "Point the camera at a document", returnAllPages, checkingQuality, filters,
				captureSeries, allowAutoCapture, 0, "The page is hard to read", "Filters", "Rotate", "Crop",
				"Auto capture is on", "Auto capture is off", "Reshoot", "Done", "Cancel", "Save", "None", "Text",
				"Text and image", "Complete", "%d of %d", "Edit", "Rescan", "Remove", "Change order", "Yes", "No",
				"Rescan this page?", "Remove this page?", 0xff2196f3);
		// Takes the intent showScanner started, so the scanner gets exactly the extras the
		// platform sent.
		Intent intent = shadowOf(host).getNextStartedActivity();
		// setup runs create, start and resume before the first idle.
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		idle();
		return controller;
	}

	/**
	 * A landscape camera scene: an upright page of the given grey, with a line of dark grey
	 * "text", on a background of the other grey.
	 */
	public static Bitmap scene(int background, int page) {
		// 800x600 landscape. The page is a 300x400 upright rectangle in the middle; the text bar
		// is 200x40 inside it.
		Bitmap scene = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scene);
		canvas.drawRGB(background, background, background);
		Paint paint = new Paint();
		paint.setARGB(255, page, page, page);
		canvas.drawRect(250, 100, 550, 500, paint);
		paint.setARGB(255, 100, 100, 100);
		canvas.drawRect(300, 200, 500, 240, paint);
		return scene;
	}

	/** Shows the camera a scene (one preview frame) and lets the engine answer. */
	public static void show(Bitmap scene) {
		ShadowCameraDevice.show(scene);
		idle();
	}

	/** Runs what is due on the main looper and, in series capture, on the worker's, until both rest. */
	public static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle();
		CaptureActivity activity = CaptureActivity.instance;
		// Each looper can post to the other, so both are run in turn until the worker has nothing
		// left.
		while (activity != null && activity.workerThread != null && !shadowOf(activity.workerThread.getLooper()).isIdle()) {
			shadowOf(activity.workerThread.getLooper()).idle();
			main.idle();
		}
	}

	public static void wait(int millis) {
		// Advances the main looper's clock, running tasks delayed by up to millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
