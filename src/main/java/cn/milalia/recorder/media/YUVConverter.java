package cn.milalia.recorder.media;

import java.nio.ByteBuffer;

/**
 * Converts the game's frames to I420 (full-range BT.601): the Y plane, then U and V at half size
 * each way. A negative height reads the source bottom row first, flipping the image.
 */
public class YUVConverter {
	/** 4-byte pixels: fmt 0 is RGBA, any other value BGRA. */
	public static final int FORMAT_RGBA = 0;

	/** RGB565 pixels, little-endian. */
	public static void convert(ByteBuffer src, ByteBuffer dst, int width, int height) {
		// The one-argument call passes fmt -1, and any negative fmt reads 2-byte RGB565 pixels.
		convert(src, dst, width, height, -1);
	}

	/**
	 * Writes by absolute index from dst.position() and leaves the position where it was, so one
	 * buffer can be reused without rewinding. src is read from index 0 whatever its position. For
	 * 320x240, Y is 76800 bytes, U starts at 76800 and V at 96000.
	 */
	public static void convert(ByteBuffer src, ByteBuffer dst, int width, int height, int fmt) {
		boolean flip = height < 0;
		height = Math.abs(height);
		int ySize = width * height;
		int uIndex = ySize;
		int vIndex = ySize + ySize / 4;
		int base = dst.position();
		for (int row = 0; row < height; row++) {
			int srcRow = flip ? height - 1 - row : row;
			for (int col = 0; col < width; col++) {
				int r, g, b;
				if (fmt < 0) {
					int i = (srcRow * width + col) * 2;
					int p = (src.get(i) & 0xff) | (src.get(i + 1) & 0xff) << 8;
					// Widens 5 and 6 bit fields to 0..255: 31 becomes 255 and 16 becomes 131.
					r = (p >> 11) * 255 / 31;
					g = ((p >> 5) & 0x3f) * 255 / 63;
					b = (p & 0x1f) * 255 / 31;
				} else {
					int i = (srcRow * width + col) * 4;
					r = src.get(fmt == FORMAT_RGBA ? i : i + 2) & 0xff;
					g = src.get(i + 1) & 0xff;
					b = src.get(fmt == FORMAT_RGBA ? i + 2 : i) & 0xff;
				}
				dst.put(base + row * width + col, clamp((299 * r + 587 * g + 114 * b) / 1000));
				// Chroma is taken only from the top-left pixel of each 2x2 block, with no
				// averaging.
				if ((row & 1) == 0 && (col & 1) == 0) {
					int c = (row / 2) * (width / 2) + col / 2;
					dst.put(base + uIndex + c, clamp((-169 * r - 331 * g + 500 * b) / 1000 + 128));
					dst.put(base + vIndex + c, clamp((500 * r - 419 * g - 81 * b) / 1000 + 128));
				}
			}
		}
	}

	/**
	 * Bytes above 127 are stored as negative values, so 255 reads back as -1.
	 */
	private static byte clamp(int v) {
		return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
	}
}
