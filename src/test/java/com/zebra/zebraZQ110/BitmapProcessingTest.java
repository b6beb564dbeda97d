/*
 * Checks BitmapProcessing on small images whose packed bytes can be worked out by hand, and on the
 * row counts at the edge of the define command's length limit.
 */
package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapProcessingTest {

	@Test
	public void packsBlackPixelsLeftmostInTheHighestBit() {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(7, 0, Color.BLACK);
		bitmap.setPixel(8, 0, Color.BLACK);
		bitmap.setPixel(9, 1, Color.rgb(100, 100, 100));

		// Row 0: pixels 0 and 7 give 0x80 | 0x01 = 0x81, and pixel 8 gives 0x80 in the second
		// byte. Row 1: only pixel 9, grey 100, sets 0x40 in byte 3, since 100 * 100 < 50 * 255.
		assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x80, 0x00, 0x40},
				BitmapProcessing.bitmap2printerData(bitmap, 10, 50, 0));
		// A lower level prints lighter: the grey pixel turns white.
		assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x80, 0x00, 0x00},
				BitmapProcessing.bitmap2printerData(bitmap, 10, 30, 0));
	}

	@Test
	public void scalesToTheWidthAndRefusesWhatTheCommandCannotHold() {
		Bitmap bitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		assertEquals(2, BitmapProcessing.getBitmapHeight(bitmap, 10));
		// The 20x4 black bitmap shrinks to 10x2, so each row fills one byte and the top two bits
		// of the next.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xC0, (byte) 0xFF, (byte) 0xC0},
				BitmapProcessing.bitmap2printerData(bitmap, 10, 50, 0));

		// 48 bytes a row: 1365 rows fit the two-byte length with the 11 header bytes, 1366 do not.
		assertEquals(48 * 1365, BitmapProcessing.bitmap2printerData(
				Bitmap.createBitmap(384, 1365, Bitmap.Config.ARGB_8888), 384, 50, 0).length);
		// One more row tips the total past 0xFFFF, so the single byte {0} comes back instead of
		// data.
		assertArrayEquals(new byte[] {0}, BitmapProcessing.bitmap2printerData(
				Bitmap.createBitmap(384, 1366, Bitmap.Config.ARGB_8888), 384, 50, 0));
	}
}
