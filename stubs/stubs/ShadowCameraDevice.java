package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device, on top of Robolectric's ShadowCamera: one back camera, turned
 * 90 degrees to the display, with torch and focus modes. autoFocus answers at once, and
 * takePicture delivers the JPEG of the scene the camera is shown, at the picture size. show()
 * shows it a scene and pushes the scene to the preview callback as an NV21 frame.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	public static Bitmap scene;
	public static ShadowCameraDevice opened;

	@RealObject
	public Camera camera;

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int id) {
		Camera camera = ShadowCamera.open(id);
		opened = Shadow.extract(camera);
		return camera;
	}

	/**
	 * This stub ignores id and always gives a back camera at 90 degrees, whereas Android reports
	 * each camera's own facing and orientation.
	 */
	@Implementation
	protected static void getCameraInfo(int id, Camera.CameraInfo info) {
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		return 1;
	}

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters params = super.getParameters();
		params.set("flash-mode-values", "off,torch");
		params.set("focus-mode-values", "auto,continuous-picture");
		return params;
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
	}

	/**
	 * Only the jpeg callback runs here, whereas Android also calls the shutter, raw and postview
	 * callbacks when they are given.
	 */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		stopPreview();
		Camera.Size size = getParameters().getPictureSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
		new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
	}

	/**
	 * Shows the camera a scene and, when a camera is open, delivers it as one preview frame.
	 */
	public static void show(Bitmap newScene) {
		scene = newScene;
		if (opened != null && !opened.isReleased())
			opened.invokePreviewCallback(toNv21(newScene, opened.getParameters().getPreviewSize()));
	}

	/**
	 * NV21: the full-size luma plane, then V and U interleaved at half resolution.
	 */
	public static byte[] toNv21(Bitmap image, Camera.Size size) {
		int w = size.width, h = size.height;
		int[] argb = new int[w * h];
		Bitmap.createScaledBitmap(image, w, h, true).getPixels(argb, 0, w, 0, 0, w, h);
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				nv21[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0) {
					int uv = w * h + (y >> 1) * w + x;
					nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		return nv21;
	}

	/** Called by the host at the start of each scan session. */
	public static void reset() {
		ShadowCamera.clearCameraInfo();
		scene = null;
		opened = null;
	}
}
