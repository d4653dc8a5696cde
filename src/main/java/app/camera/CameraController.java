/*
 * Owns the legacy android.hardware.Camera for the capture screen. openCamera opens it, chooses
 * picture and preview sizes, fits the preview view to the screen and starts a preview whose frames
 * reach onPreviewFrame. Each accepted frame is compressed to JPEG, kept as lastFrame and passed
 * with an offset to the native processPreview. triggerAutoFocus sets focusing and captureOnFocus;
 * FocusCallback, PictureCallback and CameraErrorCallback clear them, and release resets them. Each
 * handled frame sets busy, and this class clears it only on the first frame.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.e1c.mobile.recogn.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraController implements CaptureActivity.ScannerHost, Camera.PreviewCallback {
	
	/**
	 * JPEG bytes of the last handled preview frame; null after release.
	 */
	public byte[] lastFrame;
	/**
	 * True while a focus requested with capturePhoto is pending or its picture is being taken;
	 * frames and new focus requests are ignored meanwhile.
	 */
	public boolean captureOnFocus;
	public boolean focusing;
	public final CaptureActivity activity;
	public Camera camera;
	/**
	 * Display rotation index; openCamera multiplies it by 90 to get degrees.
	 */
	public int rotation;
	/**
	 * While true, onPreviewFrame drops frames.
	 */
	public boolean busy;
	
	public CameraController(CaptureActivity activity) {
		this.activity = activity;
	}
	
	public void openCamera(int rotation, SurfaceView preview) {
		
		// Nothing happens if a camera is already open, so a repeat call keeps the first rotation.
		if(camera == null) {
			this.rotation = rotation;
			camera = Camera.open();
			if(camera != null) {
				camera.setErrorCallback(new CameraErrorCallback(this));
				try {
					int displayRotation = this.rotation * 90;
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(0, info);
					int degrees = 0;
					// Back camera with sensor orientation 90 on rotation index 1: 360 - 90 + 90 =
					// 360, and 360 % 360 = 0. The front formula adds another 360 so the value
					// stays positive before the modulo, e.g. 360 - 270 - 270 + 360 = 180.
					switch (info.facing) {
						case Camera.CameraInfo.CAMERA_FACING_BACK:
							degrees = 360 - displayRotation + info.orientation;
							break;
						case Camera.CameraInfo.CAMERA_FACING_FRONT:
							degrees = 360 - displayRotation - info.orientation + 360;
					}
					int cameraDisplayOrientation = degrees % 360;
					camera.setDisplayOrientation(cameraDisplayOrientation);
					Camera.Parameters params = camera.getParameters();
					
					Point realScreenSize = new Point();
					activity.getWindowManager().getDefaultDisplay().getRealSize(realScreenSize);
					
					// Picture size closest to the current aspect ratio
					Camera.Size preferredSize = null;
					// Takes the ratio of the current picture size, with width floored at 1 to
					// avoid dividing by zero, and keeps the supported size SizeComparator ranks
					// lowest. The current size is kept if the list is null.
					List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
					if (supportedPictureSizes != null) {
						Camera.Size size = params.getPictureSize();
						double ratio = (double) size.height / (double) Math.max(size.width, 1);
						Comparator sizeComparator = new SizeComparator(ratio);
						preferredSize = (Camera.Size) Collections.min(supportedPictureSizes, sizeComparator);
					}
					if (preferredSize == null) {
						preferredSize = params.getPictureSize();
					}
					Point picturePoint = new Point(preferredSize.width, preferredSize.height);
					
					params.setPictureSize(picturePoint.x, picturePoint.y);
					params.setJpegQuality(90);
					Point previewPoint = choosePreviewSize(params, picturePoint.x, picturePoint.y, realScreenSize);
					
					float horizontal = realScreenSize.x;
					float vertical = realScreenSize.y;
					float previewWidth = previewPoint.x;
					float previewHeight = previewPoint.y;
					// Swaps the preview dimensions when their orientation differs from the
					// screen's, so a 1920x1080 preview on a portrait 1080x2340 screen is treated
					// as 1080x1920.
					boolean basicDisplayRule = (horizontal > vertical) && (previewWidth < previewHeight);
					boolean reversedDisplayRule = (horizontal < vertical) && (previewWidth > previewHeight);
					if (basicDisplayRule || reversedDisplayRule) {
						float tmp = previewWidth;
						previewWidth = previewHeight;
						previewHeight = tmp;
					}
					// The smaller scale makes the whole preview fit: min(2340/1920, 1080/1080) =
					// 1.0 gives a centered 1080x1920 layout with bars above and below.
					float minScale = Math.min(vertical / previewHeight, horizontal / previewWidth);
					Point layoutSize = new Point((int)(previewWidth * minScale), (int)(previewHeight * minScale));

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutSize.x, layoutSize.y);
					lp.gravity = Gravity.CENTER;
					preview.setLayoutParams(lp);
					// The camera gets the unswapped size; the swap only affects the view layout.
					params.setPreviewSize(previewPoint.x, previewPoint.y);
					applyFocusMode(params);
					camera.setParameters(params);
					camera.setPreviewCallback(this);
					camera.startPreview();
				}
				catch (Exception e) {
					// On any failure the method returns with camera still set, so later calls skip
					// opening.
					return;
				}
			}
		}
	}
	
	public void onPreviewFrame(byte[] frame, Camera camera) {
		// Frames are dropped while busy or while a focus-then-shoot is pending.
		if (!busy && !captureOnFocus) {
			busy = true;
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			// NV21 is the default preview format of this camera API.
			YuvImage yuvImage = new YuvImage(frame, ImageFormat.NV21, previewSize.width, previewSize.height, null);
			Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole frame is compressed at JPEG quality 90.
			yuvImage.compressToJpeg(rect, 90, baos);
			byte[] data = baos.toByteArray();
			lastFrame = data;
			
			CaptureActivity activity = this.activity;
			int w = yuvImage.getWidth();
			int h = yuvImage.getHeight();
			// On the first frame only, shows the hint for 2000 ms and clears busy through
			// activity.scanner, so the next frame is handled too. The cast requires scanner to be
			// a CameraController.
			if (activity.firstFrame) {
				activity.firstFrame = false;
				activity.showAutoCaptureHint(2000);
				((CameraController)activity.scanner).busy = false;
			}
			try {
				// Frame size is stored on the activity before the offset is computed from the
				// rotation index. Exceptions are only printed, and busy stays set.
				activity.previewWidth = w;
				activity.previewHeight = h;
				CaptureActivity.Offset off = activity.computeOffset(activity.rotationIndex, w, h);
				CaptureActivity.processPreview(activity.nativeObject, data, off.offsetX, off.offsetY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the supported preview size that fits the screen and whose short/long ratio is closest
	 * to the picture's, falling back to the current preview size.
	 */
	public final Point choosePreviewSize(Camera.Parameters params, int pW, int pH, Point screen) {
		
		float srcRatio;
		
		Point result;
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		Camera.Size preferredSize = null;
		if (previewSizes != null) {
			
			// Ratios are always the short side over the long side, so orientation doesn't matter:
			// a 4000x3000 picture gives 0.75.
			if(pW > pH) {
				srcRatio = (float) pH / (float) pW;
			} else {
				srcRatio = (float) pW / (float) pH;
			}
			float minRatioDiff = Float.MAX_VALUE;
			int screenMax = Math.max(screen.x, screen.y);
			int screenMin = Math.min(screen.x, screen.y);
			
			for(Camera.Size size : previewSizes) {
				int width = size.width;
				int height = size.height;
				// Width is checked against the long screen side, height against the short one. On
				// a 1080x2340 screen with ratio 0.75, 1440x1080 (diff 0) beats 1920x1080 (diff
				// 0.1875). On a tie the earlier size stays, because the test is strict.
				if((width <= screenMax) && (height <= screenMin)) {
					float dstRatio;
					if(height > width) {
						dstRatio = (float) width / (float) height;
					} else {
						dstRatio = (float) height / (float) width;
					}
					float ratioDiff = Math.abs(srcRatio - dstRatio);
					if(ratioDiff < minRatioDiff) {
						minRatioDiff = ratioDiff;
						preferredSize = size;
					}
				}
			}
		}
		if (preferredSize == null) {
			preferredSize = params.getPreviewSize();
		}
		
		result = new Point(preferredSize.width, preferredSize.height);
		return result;
	}
	
	/**
	 * As an inner class it uses the controller's camera field, which must be open before the
	 * surface is created.
	 */
	public class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
		
		public PreviewSurface(CaptureActivity activity) {
			super(activity);
			SurfaceHolder surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on old platform versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try {
				// If camera is still null this throws, and the exception is only printed.
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void surfaceChanged(SurfaceHolder surfaceHolder, int i1, int i2, int i3) {
		}
		
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		}
	}
	
	/**
	 * Ignored when no camera is open, a focus is running or a shot is pending. Switches to auto
	 * focus when supported; after a focus without a capture, FocusCallback restores the mode
	 * through applyFocusMode.
	 */
	public void triggerAutoFocus(boolean capturePhoto) {
		if ((camera != null) && (!focusing) && (!captureOnFocus)) {
			captureOnFocus = capturePhoto;
			focusing = true;
			Camera.Parameters params = camera.getParameters();
			if (params.getSupportedFocusModes().contains("auto")) {
				params.setFocusMode("auto");
				camera.setParameters(params);
			}
			camera.autoFocus(new FocusCallback(this));
		}
	}
	
	/**
	 * True only when a camera is open and it lists the torch flash mode.
	 */
	public boolean hasTorch() {
		if(camera != null) {
			List<String> modes = camera.getParameters().getSupportedFlashModes();
			return (modes != null) && (modes.contains("torch"));
		}
		return false;
	}
	
	/**
	 * The frame callback is detached before preview stops and the camera is released. The flags
	 * are reset even when no camera is open.
	 */
	public void release() {
		if(this.camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		this.camera = null;
		lastFrame = null;
		// a focus or shot pending on the released camera never answers
		focusing = false;
		captureOnFocus = false;
	}
	
	/**
	 * Prefers continuous-picture, then auto; if neither is supported the focus mode is left
	 * unchanged.
	 */
	public final void applyFocusMode(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		String focusMode = "continuous-picture";
		if (!modes.contains("continuous-picture")) {
			focusMode = "auto";
			if (!modes.contains("auto")) {
				return;
			}
		}
		params.setFocusMode(focusMode);
	}
	
	/**
	 * Parameters are written only when the mode changes. A null current flash mode makes compareTo
	 * throw, and that failure is swallowed like any other, leaving the torch as it was.
	 */
	public void setTorch(boolean value) {
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			String flashMode = value ? "torch" : "off";
			try {
				if (flashMode.compareTo(params.getFlashMode()) != 0) {
					params.setFlashMode(flashMode);
					camera.setParameters(params);
				}
			} catch (Exception e) {
			}
		}
	}
}
