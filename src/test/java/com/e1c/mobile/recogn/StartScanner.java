package com.e1c.mobile.recogn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShadowCameraDevice;

import java.util.Arrays;

/**
 * The start: opens the scanner as the platform does and shows the camera the scene given with
 * -Dscene=FILE (a drawn page when none), then prints the open screen and the engine's answer.
 * mvn -q test -Dtest=StartScanner -Dscene=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class StartScanner {
	@Test
	public void run() {
		String file = System.getProperty("scene");
		// decodeFile gives null for a missing or unreadable file, so the run stops here with the
		// file named.
		Bitmap scene = file != null ? BitmapFactory.decodeFile(file) : ScannerHost.scene(40, 240);
		if (scene == null)
			throw new IllegalArgumentException("cannot read the scene " + file);
		CaptureActivity activity = ScannerHost.start(false, true, 2, ScannerHost.ALL_FILTERS, false).get();
		// the recognised text shows from 1.5 s after the start
		ScannerHost.wait(1600);
		// The scene is shown after the wait, so this single frame is the one whose recognised text
		// is printed.
		ScannerHost.show(scene);
		System.out.println("scene: " + (file != null ? file : "a drawn page") + ", " + scene.getWidth() + "x" + scene.getHeight());
		System.out.println("screen (mode): " + activity.mode + (activity.mode == 1 ? " preview" : ""));
		System.out.println("camera previewing: " + ShadowCameraDevice.opened.isPreviewing());
		System.out.println("document box on screen: " + Arrays.toString(activity.overlayView.currentBox));
		System.out.println("sight box on screen: " + Arrays.toString(activity.overlayView.sightBox));
		System.out.println("recognised text: " + activity.recognizedText.getText());
	}
}
