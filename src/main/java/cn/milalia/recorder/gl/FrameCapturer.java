package cn.milalia.recorder.gl;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import cn.milalia.core.biz.BizLogger;

public class FrameCapturer {
	/** The nearest size the device's AVC encoder takes, or {-1} when that is unknown. */
	public static int[] getSupportedSize(int width, int height) {
		try {
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
						MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
						Range<Integer> widths = caps.getSupportedWidths();
						int w = widths.clamp(width) / caps.getWidthAlignment() * caps.getWidthAlignment();
						int h = caps.getSupportedHeightsFor(w).clamp(height) / caps.getHeightAlignment() * caps.getHeightAlignment();
						return new int[] { w, h };
					}
				}
			}
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
		return new int[] { -1 };
	}
}
