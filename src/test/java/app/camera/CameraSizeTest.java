/*
 * Robolectric tests of the camera's size choices. A helper turns width,height pairs into
 * Camera.Size objects and picks the minimum under SizeComparator for a height-to-width ratio. A
 * CameraController built with null picks the preview size from a parameters string.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The size choices of the camera: the picture size by SizeComparator, the preview size by
 * CameraController.choosePreviewSize.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSizeTest {
	/**
	 * Robolectric's camera; Size is an inner class, so a Camera instance must enclose each one,
	 * hence camera.new Size.
	 */
	final Camera camera = Camera.open();

	Camera.Size best(double ratio, int... sizes) {
		List<Camera.Size> list = new ArrayList<>();
		// sizes holds width,height pairs, so its length must be even.
		for (int i = 0; i < sizes.length; i += 2)
			list.add(camera.new Size(sizes[i], sizes[i + 1]));
		// The best size is the one the comparator ranks lowest.
		return Collections.min(list, new SizeComparator(ratio));
	}

	@Test
	public void pictureSizeAvoidsHugeAndSmallSizesThenFollowsTheRatio() {
		// 6000x4500 counts as huge; of the rest, only 1600x1200 has the 0.75 ratio (1200 / 1600).
		Camera.Size size = best(0.75, 6000, 4500, 1280, 720, 1920, 1080, 1600, 1200);
		assertEquals(1600, size.width);
		// only huge sizes: the smallest; only small ones: the largest
		assertEquals(5600, best(0.75, 8000, 6000, 5600, 4200).width);
		assertEquals(1280, best(0.75, 640, 480, 1280, 960).width);
	}

	@Test
	public void previewSizeFitsTheScreenWithTheNearestRatio() {
		Camera.Parameters params = camera.getParameters();
		params.set("preview-size-values", "2048x1536,1920x1080,1440x1080,640x480");
		// Against the screen held landscape, 1920x1080, 2048x1536 is too tall. Of the sizes that
		// fit, 1440x1080 and 640x480 share the picture's 4:3 ratio, and 1440x1080 is chosen.
		Point size = new CameraController(null).choosePreviewSize(params, 4000, 3000, new Point(1080, 1920));
		assertEquals(new Point(1440, 1080), size);
		// none fits: the current preview size
		params.set("preview-size-values", "4096x3072");
		// The only listed size exceeds the screen, so the result falls back to the parameters'
		// current preview size.
		params.setPreviewSize(640, 480);
		assertEquals(new Point(640, 480), new CameraController(null).choosePreviewSize(params, 4000, 3000, new Point(1080, 1920)));
	}
}
