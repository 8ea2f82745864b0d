/*
 * Asks the first AVC encoder HardwareEncoder finds for its size limits and fits the requested
 * frame size to them. It answers {-1} when there is no encoder or the query throws.
 */
package cn.milalia.recorder.gl;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.recorder.media.HardwareEncoder;

public class FrameCapturer {
	/** The nearest size the device's AVC encoder takes, or {-1} when that is unknown. */
	public static int[] getSupportedSize(int width, int height) {
		try {
			MediaCodecInfo info = HardwareEncoder.findEncoder();
			if (info != null) {
				MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
						.getVideoCapabilities();
				// Width is clamped to the supported range, then rounded down to the alignment; for
				// example, 1080 with alignment 16 gives 67 × 16 = 1072. Height is then clamped to
				// the range valid for that width.
				int w = caps.getSupportedWidths().clamp(width) / caps.getWidthAlignment() * caps.getWidthAlignment();
				int h = caps.getSupportedHeightsFor(w).clamp(height) / caps.getHeightAlignment() * caps.getHeightAlignment();
				return new int[] { w, h };
			}
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
		return new int[] { -1 };
	}
}
