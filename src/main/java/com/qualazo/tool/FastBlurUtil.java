/*
 * Blurs a bitmap in two separable box-blur passes over a quarter-size copy and returns that
 * smaller ARGB_8888 bitmap.
 */
package com.qualazo.tool;

import android.graphics.Bitmap;

/**
 * Blurs a picture for a background: a quarter-size copy, box-blurred across and then down.
 */
public class FastBlurUtil {

	public static Bitmap toBlur(Bitmap source, int radius) {
		// Clamped to at least 1; for example, 1080×1920 becomes 270×480, and a 3-pixel-wide source
		// gives width 1.
		int w = Math.max(1, source.getWidth() / 4);
		int h = Math.max(1, source.getHeight() / 4);
		int[] pix = new int[w * h];
		Bitmap.createScaledBitmap(source, w, h, true).getPixels(pix, 0, w, 0, 0, w, h);
		// First pass: h lines of w pixels, step 1 and lineStep w, so rows. Second pass: w lines of
		// h pixels, step w and lineStep 1, so columns.
		pix = boxBlur(pix, w, h, radius, 1, w);
		pix = boxBlur(pix, h, w, radius, w, 1);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pix, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Averages each pixel with its neighbours up to radius along a line: lines of len pixels, step
	 * apart within a line, lineStep apart from one line to the next.
	 */
	private static int[] boxBlur(int[] in, int len, int lines, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts what it covers; with radius 2,
				// pixel 0 averages pixels 0..2, so n is 3.
				for (int j = Math.max(0, i - radius); j <= Math.min(len - 1, i + radius); j++, n++) {
					int c = in[line * lineStep + j * step];
					// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division truncates each channel average downward.
				out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}
}
