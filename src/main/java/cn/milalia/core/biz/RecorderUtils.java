/*
 * Static recorder helpers: a lookup of buffer sizes keyed by a frame-size level and a
 * video-quality level, a splitter that breaks long text into newline-separated 2000-character
 * chunks, and a converter from bytes to uppercase hex. The methods share no state and need no call
 * order. Each result depends only on its arguments.
 */
package cn.milalia.core.biz;

import cn.milalia.recorder.Recorder;

public class RecorderUtils {
	public static void trackEvent(String category, String action) {
	}

	/**
	 * 获得帧数据缓存区size
	 */
	public static int getFrameBufferSize(Recorder.LevelMaxFrameSize frameSize, Recorder.LevelVideoQuality quality) {
		// Stays 0 only if the inner switch matches no quality. A null frameSize or quality throws
		// NullPointerException at the switch.
		int size = 0;
		// Within every row, each quality level doubles the one below it, so a row is fixed by its
		// SUPER_LOW value. Most rows are the LEVEL_1280_720 row scaled by a factor.
		switch (frameSize) {
			// A quarter of the LEVEL_1280_720 row: 49152 × 4 = 196608.
			case LEVEL_320_240:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 49152; break;
					case LEVEL_VERY_LOW:
						size = 98304; break;
					case LEVEL_LOW:
						size = 196608; break;
					case LEVEL_MEDIUN:
						size = 393216; break;
					case LEVEL_HIGH:
						size = 786432; break;
					case LEVEL_VERY_HIGH:
						size = 1572864; break;
					case LEVEL_SUPER_HIGH:
						size = 3145728; break;
				}
				break;
			// The LEVEL_1280_720 row is divided by 3.6 in double arithmetic, and the int cast
			// truncates the result. For example, 196608 / 3.6 = 54613.33 gives 54613.
			case LEVEL_400_240:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/3.6); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/3.6); break;
					case LEVEL_LOW:
						size = (int) (786432/3.6); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/3.6); break;
					case LEVEL_HIGH:
						size = (int) (3145728/3.6); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/3.6); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/3.6); break;
				}
				break;
			// One third of the LEVEL_1280_720 row: 65536 × 3 = 196608.
			case LEVEL_480_360:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 65536; break;
					case LEVEL_VERY_LOW:
						size = 131072; break;
					case LEVEL_LOW:
						size = 262144; break;
					case LEVEL_MEDIUN:
						size = 524288; break;
					case LEVEL_HIGH:
						size = 1048576; break;
					case LEVEL_VERY_HIGH:
						size = 2097152; break;
					case LEVEL_SUPER_HIGH:
						size = 4194304; break;
				}
				break;
			case LEVEL_1280_720:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 196608; break;
					case LEVEL_VERY_LOW:
						size = 393216; break;
					case LEVEL_LOW:
						size = 786432; break;
					case LEVEL_MEDIUN:
						size = 1572864; break;
					case LEVEL_HIGH:
						size = 3145728; break;
					case LEVEL_VERY_HIGH:
						size = 6291456; break;
					case LEVEL_SUPER_HIGH:
						size = 12582912; break;
				}
				break;
			// The LEVEL_1280_720 row divided by 3.2 and truncated the same way.
			case LEVEL_480_320:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/3.2); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/3.2); break;
					case LEVEL_LOW:
						size = (int) (786432/3.2); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/3.2); break;
					case LEVEL_HIGH:
						size = (int) (3145728/3.2); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/3.2); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/3.2); break;
				}
				break;
			// The largest scaled row: 12582912 × 2.4 = 30198988.8 truncates to 30198988, still
			// well inside int range.
			case LEVEL_2560_1440:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608*2.4); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216*2.4); break;
					case LEVEL_LOW:
						size = (int) (786432*2.4); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864*2.4); break;
					case LEVEL_HIGH:
						size = (int) (3145728*2.4); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456*2.4); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912*2.4); break;
				}
				break;
			// 1.5 times the LEVEL_1280_720 row, for example 196608 × 1.5 = 294912.
			case LEVEL_1920_1080:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608*1.5); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216*1.5); break;
					case LEVEL_LOW:
						size = (int) (786432*1.5); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864*1.5); break;
					case LEVEL_HIGH:
						size = (int) (3145728*1.5); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456*1.5); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912*1.5); break;
				}
				break;
			// Twice the LEVEL_1280_720 row, and equal to the default row.
			case LEVEL_2048_1152:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 393216; break;
					case LEVEL_VERY_LOW:
						size = 786432; break;
					case LEVEL_LOW:
						size = 1572864; break;
					case LEVEL_MEDIUN:
						size = 3145728; break;
					case LEVEL_HIGH:
						size = 6291456; break;
					case LEVEL_VERY_HIGH:
						size = 12582912; break;
					case LEVEL_SUPER_HIGH:
						size = 25165824; break;
				}
				break;
			// 196608 / 3.5 = 56173.71 truncates to 56173.
			case LEVEL_432_240:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/3.5); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/3.5); break;
					case LEVEL_LOW:
						size = (int) (786432/3.5); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/3.5); break;
					case LEVEL_HIGH:
						size = (int) (3145728/3.5); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/3.5); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/3.5); break;
				}
				break;
			// 196608 / 2.6 = 75618.46 truncates to 75618.
			case LEVEL_800_480:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/2.6); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/2.6); break;
					case LEVEL_LOW:
						size = (int) (786432/2.6); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/2.6); break;
					case LEVEL_HIGH:
						size = (int) (3145728/2.6); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/2.6); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/2.6); break;
				}
				break;
			// 196608 / 2.2 = 89367.27 truncates to 89367.
			case LEVEL_800_600:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/2.2); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/2.2); break;
					case LEVEL_LOW:
						size = (int) (786432/2.2); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/2.2); break;
					case LEVEL_HIGH:
						size = (int) (3145728/2.2); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/2.2); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/2.2); break;
				}
				break;
			// Divided by 2.4; 196608 / 2.4 gives 81920.
			case LEVEL_854_480:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = (int) (196608/2.4); break;
					case LEVEL_VERY_LOW:
						size = (int) (393216/2.4); break;
					case LEVEL_LOW:
						size = (int) (786432/2.4); break;
					case LEVEL_MEDIUN:
						size = (int) (1572864/2.4); break;
					case LEVEL_HIGH:
						size = (int) (3145728/2.4); break;
					case LEVEL_VERY_HIGH:
						size = (int) (6291456/2.4); break;
					case LEVEL_SUPER_HIGH:
						size = (int) (12582912/2.4); break;
				}
				break;
			// Same values as LEVEL_1280_720.
			case LEVEL_1280_768:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 196608; break;
					case LEVEL_VERY_LOW:
						size = 393216; break;
					case LEVEL_LOW:
						size = 786432; break;
					case LEVEL_MEDIUN:
						size = 1572864; break;
					case LEVEL_HIGH:
						size = 3145728; break;
					case LEVEL_VERY_HIGH:
						size = 6291456; break;
					case LEVEL_SUPER_HIGH:
						size = 12582912; break;
				}
				break;
			// Any frame size not listed above gets the doubled row, from 393216 up to 25165824.
			default:
				switch (quality) {
					case LEVEL_SUPER_LOW:
						size = 393216; break;
					case LEVEL_VERY_LOW:
						size = 786432; break;
					case LEVEL_LOW:
						size = 1572864; break;
					case LEVEL_MEDIUN:
						size = 3145728; break;
					case LEVEL_HIGH:
						size = 6291456; break;
					case LEVEL_VERY_HIGH:
						size = 12582912; break;
					case LEVEL_SUPER_HIGH:
						size = 25165824; break;
				}
		}

		return size;
	}

	/** 把过长的字符串按每2000个字符分段，段间换行 **/
	public static String formatLongString(String str) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// str must be non-null. An empty string skips the loop and returns "".
		while (i < str.length()) {
			// The last chunk takes whatever remains. For example, 4500 characters give chunks of
			// 2000, 2000 and 500, each followed by "\n", so any non-empty input yields a result
			// ending in a newline.
			String s = str.length() <= i + 2000 ? str.substring(i) : str.substring(i, i + 2000);
			i += 2000;
			sb.append(s).append("\n");
			// 每段之间暂停50毫秒
			try {
				// Blocks the calling thread 50 ms per chunk, so the 4500-character example takes
				// at least 150 ms. An interruption is logged and the loop goes on.
				Thread.sleep(50);
			} catch (Exception ex) {
				BizLogger.getInstance().w(ex);
			}
		}
		return sb.toString();
	}

	/**
	 * byte转十六进制,固定长度2,不足补0
	 * @param ary byte数组
	 * @return 返回HexString
	 */
	public static final String bytesToHex(byte[] ary) {
		// The capacity ary.length is only a starting size; the buffer grows to hold the two
		// characters appended per byte. A null array throws NullPointerException.
		StringBuffer hexStr = new StringBuffer(ary.length);
		int digital;
		for (int i = 0; i < ary.length; i++) {
			digital = ary[i];

			// Java bytes are signed, so adding 256 maps -1 to 255 and -128 to 128, giving the
			// unsigned value 0..255.
			if (digital < 0) {
				digital += 256;
			}
			// Values below 16 give one hex digit, so a leading zero keeps every byte at two
			// characters: 10 becomes "0A", and -1 becomes "FF".
			if (digital < 16) {
				hexStr.append("0");
			}
			hexStr.append(Integer.toHexString(digital).toUpperCase());
		}
		return hexStr.toString();
	}
}
