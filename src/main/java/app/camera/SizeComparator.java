/*
 * Ranks picture sizes for Collections.min. Sizes with no side over 5500 come first, then sizes
 * with a side of at least 1500, then the rest by how close height/width is to targetRatio.
 */
package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeComparator implements Comparator {
	
	public final double targetRatio;

	public final int compare(Object o1, Object o2) {
		double ratio = targetRatio;
		Camera.Size s1 = (Camera.Size) o1;
		Camera.Size s2 = (Camera.Size) o2;
		boolean badPicture1 = (s1.width > 5500) || (s1.height > 5500);
		boolean badPicture2 = (s2.width > 5500) || (s2.height > 5500);
		if (badPicture1 != badPicture2) {
			return (badPicture1 ? 1 : 0) - (badPicture2 ? 1 : 0);
		}
		if (badPicture1) {
			// Among oversized sizes the smaller area ranks first; among too-small ones, the larger
			// area does.
			return Long.signum((long)s1.width * s1.height - (long)s2.width * s2.height);
		}
		boolean tooSmall1 = (s1.width < 1500) && (s1.height < 1500);
		boolean tooSmall2 = (s2.width < 1500) && (s2.height < 1500);
		if (tooSmall1 != tooSmall2) {
			return (tooSmall1 ? 1 : 0) - (tooSmall2 ? 1 : 0);
		}
		if (tooSmall1) {
			return -Long.signum((long)s1.width * s1.height - (long)s2.width * s2.height);
		}
		// Squared distance to the target, e.g. with 0.75: 4000x3000 (0.75, 0) ranks before
		// 1920x1080 (0.5625, about 0.035).
		double r1 = (double)s1.height / Math.max((double)s1.width, 1);
		double r2 = (double)s2.height / Math.max((double)s2.width, 1);
		return (int)Math.signum((r1 - ratio) * (r1 - ratio) - (r2 - ratio) * (r2 - ratio));
	}

	public SizeComparator(double targetRatio) {
		this.targetRatio = targetRatio;
	}
}
