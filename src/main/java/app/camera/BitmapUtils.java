package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and image helpers of the scanner's page files.
 */
public final class BitmapUtils {

	/**
	 * Copy buffer shared by Gallery.Item.backupFile.
	 */
	public static final byte[] buffer = new byte[16384];

	public static void deleteFile(String path) {
		//noinspection ResultOfMethodCallIgnored
		new File(path).delete();
	}

	/**
	 * Children go first, since File.delete fails on a non-empty directory. listFiles gives null
	 * for a plain file, so a file is just deleted. Failures are ignored.
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				deleteDir(file);
		//noinspection ResultOfMethodCallIgnored
		dir.delete();
	}

	/**
	 * The image at path scaled to fit width x height, keeping its aspect; null when unreadable.
	 */
	public static Bitmap decodeScaled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without decoding pixels; they stay
		// non-positive when the file cannot be read.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// Decodes at the largest power of two reduction that still covers the target size.
		float scale = Math.min((float) width / options.outWidth, (float) height / options.outHeight);
		int w = Math.max(1, Math.round(options.outWidth * scale));
		int h = Math.max(1, Math.round(options.outHeight * scale));
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: 4000x3000 into 1000x1000 gives scale 0.25, output 1000x750 and inSampleSize 4.
		// A scale above 1 keeps inSampleSize at 1.
		while (options.inSampleSize * 2 * scale <= 1)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Writes the bitmap to path as JPEG; true when it was written.
	 */
	public static boolean matchesBitmap(String path, Bitmap bitmap) {
		if (bitmap == null)
			return false;
		// Creates the file or truncates an existing one, so a page file at path is replaced.
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * JPEG bytes of the image at imagePath scaled to fit width x height; null when unreadable.
	 */
	public static byte[] encode(String imagePath, int width, int height) {
		Bitmap bitmap = imagePath != null ? decodeScaled(imagePath, width, height) : null;
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * True when all bytes were written.
	 */
	public static boolean writeToFile(String path, byte[] bytes) {
		if (bytes == null)
			return false;
		// Truncates any existing file first, so an exception during write can leave a partial
		// file.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
