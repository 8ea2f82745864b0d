// Stand-in for the recorder maker's tool library (com.mob): the bitmap helpers the recorder calls.
package com.mob.tools.utils;

import android.graphics.Bitmap;

public class BitmapHelper {
	/** Cuts the given widths off the left, top, right and bottom. */
	public static Bitmap cropBitmap(Bitmap bm, int left, int top, int right, int bottom) {
		return Bitmap.createBitmap(bm, left, top, bm.getWidth() - left - right, bm.getHeight() - top - bottom);
	}

	public static boolean isBlackBitmap(Bitmap bm) {
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		for (int p : pixels) {
			if ((p & 0xffffff) != 0) {
				return false;
			}
		}
		return true;
	}

	/** Shrinks by scale, box-blurs with the radius, and returns a mutable bitmap. */
	public static Bitmap blur(Bitmap bm, int radius, int scale) {
		int w = Math.max(1, bm.getWidth() / scale);
		int h = Math.max(1, bm.getHeight() / scale);
		Bitmap small = Bitmap.createScaledBitmap(bm, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] src = new int[w * h];
		int[] dst = new int[w * h];
		small.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
					for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
						int p = src[yy * w + xx];
						r += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
						n++;
					}
				}
				dst[y * w + x] = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		small.setPixels(dst, 0, w, 0, 0, w, h);
		return small;
	}

	/** Scales src down to fit inside dst, keeping its aspect. */
	public static int[] fixRect(int[] src, int[] dst) {
		float ratio = Math.min(1f * dst[0] / src[0], 1f * dst[1] / src[1]);
		return new int[] { (int) (src[0] * ratio + 0.5f), (int) (src[1] * ratio + 0.5f) };
	}
}
