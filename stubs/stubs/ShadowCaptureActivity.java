package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.e1c.mobile.recogn.CaptureActivity;
import com.e1c.mobile.recogn.Gallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the platform's native recognition engine behind CaptureActivity's static natives.
 * It does plain image work on the real files: finds the bright page on a darker background,
 * cuts it out, turns and filters it, and gives a quality figure from the contrast between page
 * and background. It answers through CaptureActivity's callbacks, posted to the main looper as
 * the engine's would be, and records what the scanner hands back for the host to read.
 */
@Implements(CaptureActivity.class)
public class ShadowCaptureActivity extends ShadowActivity {

	/** A page handed back through NativePageRecognitionResult. */
	public static class PageResult {
		public final String result;
		public final int id;
		public final boolean docIsCaptured, qualityIsAcceptable;

		PageResult(String result, int id, boolean docIsCaptured, boolean qualityIsAcceptable) {
			this.result = result;
			this.id = id;
			this.docIsCaptured = docIsCaptured;
			this.qualityIsAcceptable = qualityIsAcceptable;
		}
	}

	public static final List<PageResult> pageResults = new ArrayList<>();
	/** What NativeOnScanCompletion handed back; null until the scan completes. */
	public static Gallery.Item[] completedPages;
	public static boolean returnedAllPages;
	/** The base path of the page being worked on. */
	public static String page;

	/** A page found in an image: its corners (TL, TR, BR, BL; null when none), quality, whiteness. */
	static class Page {
		final float[] corners;
		final float quality, white;

		Page(float[] corners, float quality, float white) {
			this.corners = corners;
			this.quality = quality;
			this.white = white;
		}
	}

	@Implementation
	protected static void processPreview(long nativeObject, byte[] jpeg, int width, int height) {
		Page found = detect(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		boolean captured = found.corners != null;
		// The sight box is the centre of the frame, in screen orientation (width x height).
		float[] sight = {width * .1f, height * .1f, width * .9f, height * .1f, width * .9f, height * .9f, width * .1f, height * .9f};
		int color = found.quality >= 7 ? 0xff00ff00 : found.quality >= 4 ? 0xffffff00 : 0xffff0000;
		answer(() -> CaptureActivity.onResultPreviewRecognition(captured ? found.corners : new float[0], color, sight,
				captured, describe(found), "", found.quality));
	}

	@Implementation
	protected static void processPhoto(long nativeObject, String path, int rotationIndex, int rotationSteps, int filter) {
		page = path.substring(0, path.length() - "_photo.jpg".length());
		Bitmap photo = BitmapFactory.decodeFile(path);
		Page found = photo != null ? detect(photo) : new Page(null, 0, 0);
		boolean captured = found.corners != null;
		if (captured)
			writePage(photo, found.corners, (rotationIndex + rotationSteps) % 4, filter);
		float q = found.quality;
		answer(() -> CaptureActivity.onResultShotRecognition(captured ? found.corners : new float[0], rotationIndex, captured,
				0, q, q, found.white, q, q, describe(found), ""));
	}

	/** Redoes the current page with the given corners (the saved ones when null), turns and filter. */
	@Implementation
	protected static void extractDocumentEx(long nativeObject, float[] corners, int rotation, int filter) {
		Bitmap photo = BitmapFactory.decodeFile(page + "_photo.jpg");
		float[] quad = corners != null ? corners : savedCorners();
		Page result = measure(photo, quad);
		writePage(photo, quad, rotation, filter);
		answer(() -> CaptureActivity.onResultExtractDocument(true, 0, result.quality, result.quality, result.white,
				result.quality, result.quality, ""));
	}

	/** The detected corners of the current photo scaled to width x height; the whole frame when none. */
	@Implementation
	protected static float[] getContourForPhoto(long nativeObject, int width, int height) {
		Bitmap photo = BitmapFactory.decodeFile(page + "_photo.jpg");
		float[] corners = detect(photo).corners;
		if (corners == null)
			return new float[] {0, 0, width, 0, width, height, 0, height};
		float[] scaled = new float[8];
		for (int i = 0; i < 8; i += 2) {
			scaled[i] = corners[i] * width / photo.getWidth();
			scaled[i + 1] = corners[i + 1] * height / photo.getHeight();
		}
		return scaled;
	}

	@Implementation
	protected static void backToPagePostprocessing(long nativeObject, String basePath) {
		page = basePath;
	}

	@Implementation
	protected static void NativePageRecognitionResult(long nativeObject, String resultPath, int id,
			boolean docIsCaptured, boolean qualityIsAcceptable, float generalizedQuality,
			float perspectiveDistortionQuality, float whitePaperQuality, float textContrastQuality,
			float borderQuality, long tips) {
		pageResults.add(new PageResult(resultPath, id, docIsCaptured, qualityIsAcceptable));
	}

	@Implementation
	protected static void NativeOnScanCompletion(long nativeObject, boolean returnAllPages, Gallery.Item[] items) {
		returnedAllPages = returnAllPages;
		completedPages = items;
	}

	/** Called by the host at the start of each scan session. */
	public static void reset() {
		pageResults.clear();
		completedPages = null;
		returnedAllPages = false;
		page = null;
	}

	static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	static String describe(Page found) {
		return found.corners == null ? "" : String.format(Locale.US, "page, quality %.1f", found.quality);
	}

	static int luminance(int color) {
		return (299 * ((color >> 16) & 0xff) + 587 * ((color >> 8) & 0xff) + 114 * (color & 0xff)) / 1000;
	}

	/**
	 * The bright page: the pixels above the middle of the luminance range, when they cover 10 to
	 * 95 % of the image; its corners are their extremes along the two diagonals.
	 */
	static Page detect(Bitmap image) {
		int w = image.getWidth(), h = image.getHeight(), step = Math.max(1, Math.max(w, h) / 200);
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		int min = 255, max = 0;
		for (int y = 0; y < h; y += step)
			for (int x = 0; x < w; x += step) {
				int l = luminance(pixels[y * w + x]);
				min = Math.min(min, l);
				max = Math.max(max, l);
			}
		if (max - min < 32)
			return new Page(null, 0, 0);
		int threshold = (min + max) / 2, bright = 0, total = 0;
		int[] best = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
		float[] corners = new float[8];
		for (int y = 0; y < h; y += step)
			for (int x = 0; x < w; x += step) {
				total++;
				if (luminance(pixels[y * w + x]) <= threshold)
					continue;
				bright++;
				// TL has the least x+y, TR the most x-y, BR the most x+y, BL the least x-y.
				int[] keys = {x + y, x - y, x + y, x - y};
				for (int c = 0; c < 4; c++)
					if (c == 0 || c == 3 ? keys[c] < best[c] : keys[c] > best[c]) {
						best[c] = keys[c];
						corners[c * 2] = x;
						corners[c * 2 + 1] = y;
					}
			}
		if (bright < total / 10 || bright > total * 95 / 100)
			return new Page(null, 0, 0);
		return measure(image, corners);
	}

	/** Quality 0 to 10 from the contrast of the quad's inside against its outside. */
	static Page measure(Bitmap image, float[] quad) {
		int w = image.getWidth(), h = image.getHeight(), step = Math.max(1, Math.max(w, h) / 200);
		long in = 0, out = 0, inCount = 0, outCount = 0;
		for (int y = 0; y < h; y += step)
			for (int x = 0; x < w; x += step) {
				int l = luminance(image.getPixel(x, y));
				if (inside(quad, x, y)) {
					in += l;
					inCount++;
				} else {
					out += l;
					outCount++;
				}
			}
		float meanIn = inCount > 0 ? (float) in / inCount : 0;
		float meanOut = outCount > 0 ? (float) out / outCount : meanIn;
		float quality = Math.max(0, Math.min(10, 10 * (meanIn - meanOut) / 255));
		return new Page(quad, quality, meanIn * 10 / 255);
	}

	static boolean inside(float[] quad, float x, float y) {
		boolean positive = false, negative = false;
		for (int i = 0; i < 8; i += 2) {
			float x1 = quad[i], y1 = quad[i + 1], x2 = quad[(i + 2) % 8], y2 = quad[(i + 3) % 8];
			float cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
			positive |= cross > 0;
			negative |= cross < 0;
		}
		return !(positive && negative);
	}

	/**
	 * Writes the page cut out of the photo along the quad, turned clockwise by quarter turns, with
	 * the filter (2 text: black and white, 1 text with image: grey, else colour), and the state file.
	 */
	static void writePage(Bitmap photo, float[] quad, int turns, int filter) {
		int pw = Math.round((float) (Math.hypot(quad[2] - quad[0], quad[3] - quad[1]) + Math.hypot(quad[4] - quad[6], quad[5] - quad[7])) / 2);
		int ph = Math.round((float) (Math.hypot(quad[6] - quad[0], quad[7] - quad[1]) + Math.hypot(quad[4] - quad[2], quad[5] - quad[3])) / 2);
		pw = Math.max(1, pw);
		ph = Math.max(1, ph);
		Matrix matrix = new Matrix();
		matrix.setPolyToPoly(quad, 0, new float[] {0, 0, pw, 0, pw, ph, 0, ph}, 0, 4);
		Matrix turn = new Matrix();
		turn.setRotate(turns * 90);
		RectF bounds = new RectF(0, 0, pw, ph);
		turn.mapRect(bounds);
		turn.postTranslate(-bounds.left, -bounds.top);
		matrix.postConcat(turn);
		Bitmap doc = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (filter == 1 || filter == 2) {
			ColorMatrix colors = new ColorMatrix();
			colors.setSaturation(0);
			if (filter == 2) {
				float k = 255;
				colors.postConcat(new ColorMatrix(new float[] {k, 0, 0, 0, -k * 128, 0, k, 0, 0, -k * 128, 0, 0, k, 0, -k * 128, 0, 0, 0, 1, 0}));
			}
			paint.setColorFilter(new ColorMatrixColorFilter(colors));
		}
		new Canvas(doc).drawBitmap(photo, matrix, paint);
		Properties state = new Properties();
		state.setProperty("corners", Arrays.toString(quad).replaceAll("[\\[\\] ]", ""));
		state.setProperty("turns", Integer.toString(turns));
		state.setProperty("filter", Integer.toString(filter));
		try (FileOutputStream docOut = new FileOutputStream(page + "_doc.jpg");
				FileOutputStream stateOut = new FileOutputStream(page + "_state.private")) {
			doc.compress(Bitmap.CompressFormat.JPEG, 90, docOut);
			state.store(stateOut, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static float[] savedCorners() {
		Properties state = new Properties();
		try (FileInputStream in = new FileInputStream(page + "_state.private")) {
			state.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String[] values = state.getProperty("corners").split(",");
		float[] corners = new float[values.length];
		for (int i = 0; i < values.length; i++)
			corners[i] = Float.parseFloat(values[i]);
		return corners;
	}
}
