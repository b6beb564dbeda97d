/*
 * Converts an Android bitmap into printer raster bytes. getBitmapHeight fixes the scaled height,
 * and bitmap2printerData uses it to size the data. It refuses images whose define command length
 * would overflow, then scales, thresholds each pixel's brightness and packs eight pixels a byte.
 * Both methods are static and keep no state.
 */
package com.zebra.zebraZQ110;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the 1-bit raster data that the GS ( L define command carries.
 */
public final class BitmapProcessing {

	/** The define command's two-byte length counts the data plus these 11 header bytes. */
	private static final int DEFINE_HEADER_AFTER_LENGTH = 11;

	/**
	 * Private, so the class, which holds only static helpers, is never instantiated.
	 */
	private BitmapProcessing() {
	}

	/**
	 * The height the bitmap has once it is scaled to the given width, keeping its aspect ratio.
	 */
	public static int getBitmapHeight(Bitmap bitmap, int width) {
		// Multiplies in long before dividing, so a tall bitmap at a wide target does not overflow
		// int, and the result truncates: a 20x4 bitmap at width 10 gives 4 * 10 / 20 = 2 rows. A
		// bitmap of width 0 makes the division throw ArithmeticException.
		return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
	}

	/**
	 * Scales the bitmap to width, makes each pixel black when its brightness lies below level
	 * percent of full white (a higher level prints darker), and packs the rows (width + 7) / 8
	 * bytes each, leftmost pixel in the highest bit, 1 for black: the layout of raster mode
	 * Constants.MODE_GSV0, the only mode the callers pass. Returns {0} when the define
	 * command's two-byte length could not hold the data.
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int level, int mode) {
		int height = getBitmapHeight(bitmap, width);
		// Rounds up so a partial byte holds the row's last pixels: width 10 needs 2 bytes, and the
		// second uses only its top two bits.
		int bytesPerRow = (width + 7) / 8;
		long size = (long) bytesPerRow * height;
		// Checked before any scaling or allocation. At width 384 (48 bytes a row), 1365 rows give
		// 65520 + 11 = 65531, which fits; 1366 rows give 65579, which does not.
		if (size + DEFINE_HEADER_AFTER_LENGTH > 0xFFFF) {
			return new byte[] { 0 };
		}

		// With filtering off, each target pixel copies one source pixel, so black and white edges
		// are not blended into greys before the threshold.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
		int[] pixels = new int[width * height];
		// The stride equals width, so pixel (x, y) lands at index y * width + x, as the loop reads
		// it.
		scaled.getPixels(pixels, 0, width, 0, 0, width, height);

		// The cast holds because size passed the 0xFFFF check. New bytes start at 0, so pixels
		// that stay untouched print white.
		byte[] data = new byte[(int) size];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				// Weighted luma in 0 to 255. The integer division truncates, so grey 100,100,100
				// gives exactly 100.
				int brightness = (Color.red(pixel) * 299 + Color.green(pixel) * 587
						+ Color.blue(pixel) * 114) / 1000;
				// Compares brightness / 255 with level / 100 without floating point. Grey 100 at
				// level 50 gives 10000 < 12750, so it prints black; at level 30, 10000 < 7650
				// fails, so it prints white. Pure white turns black only above level 100.
				if (brightness * 100 < level * 255) {
					// Pixel x goes to byte x / 8 of its row and bit 7 - x % 8: x = 9 in row 1 sets
					// 0x40 in byte 1 * 2 + 1 = 3.
					data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}
}
