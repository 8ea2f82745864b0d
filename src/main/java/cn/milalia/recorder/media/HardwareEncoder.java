/*
 * Wraps a MediaCodec AVC encoder: set bitrate, frame rate, size and color format, call start, then
 * call encode for each frame, and finish with signalEndOfStream and release. encode converts each
 * frame into the codec's input buffer through YUVConverter, then drains any ready output to the
 * MediaOutput given with the latest frame. Timestamps are System.nanoTime in microseconds less the
 * paused time, so pauses leave no gap. Output buffers go back to the codec as soon as onVideo
 * returns, so the output must copy what it keeps.
 */
package cn.milalia.recorder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import cn.milalia.recorder.MediaOutput;

import java.nio.ByteBuffer;

/** H.264 through the device's MediaCodec AVC encoder, fed with I420 frames. */
public class HardwareEncoder {
	/**
	 * Each dequeue waits at most 10 ms.
	 */
	private static final long TIMEOUT_US = 10000;

	private MediaCodec codec;
	private int bitrate;
	private int frameRate;
	private int width;
	private int height;
	private int colorFormat;
	private boolean flipped;
	private boolean alternateFormat;
	private MediaOutput output;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	/** The device's first AVC encoder, or null when it lists none. */
	public static MediaCodecInfo findEncoder() {
		// Returns the first encoder in list order that names AVC among its types.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			for (String type : info.getSupportedTypes()) {
				if (info.isEncoder() && type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
					return info;
				}
			}
		}
		return null;
	}

	public static boolean isSupported() {
		try {
			return findEncoder() != null;
		} catch (Throwable t) {
			return false;
		}
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 1 is planar I420, what YUVConverter makes; other values are MediaCodecInfo color formats. */
	public void setColorFormat(int format) {
		colorFormat = format == 1 ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar : format;
	}

	public void setFlipped() {
		flipped = true;
	}

	public void setAlternateFormat() {
		alternateFormat = true;
	}

	public void start() throws Throwable {
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// One key frame per second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
	}

	/** Encodes one frame, stamped with the time less the paused time, and drains what is ready. */
	public void encode(ByteBuffer frame, int fmt, long pausedTime, MediaOutput output) {
		this.output = output;
		// With no input buffer free within 10 ms the frame is dropped, but ready output is still
		// drained.
		int index = codec.dequeueInputBuffer(TIMEOUT_US);
		if (index >= 0) {
			ByteBuffer input = codec.getInputBuffer(index);
			input.clear();
			// The sign of the height is how a flip is passed to YUVConverter.
			int h = flipped ? -height : height;
			if (alternateFormat) {
				YUVConverter.convert(frame, input, width, h, fmt);
			} else {
				YUVConverter.convert(frame, input, width, h);
			}
			// I420 size is width × height luma plus two quarter-size chroma planes; 1280 × 720
			// gives 921600 + 460800 = 1382400 bytes. pausedTime must be in microseconds to match
			// the timestamp.
			codec.queueInputBuffer(index, 0, width * height * 3 / 2, System.nanoTime() / 1000 - pausedTime, 0);
		}
		drain(false);
	}

	/** At the end of the stream, waits up to about a second for the encoder's last output. */
	private void drain(boolean endOfStream) {
		// tries counts only empty polls at end of stream, so 100 × 10 ms bounds the wait at about
		// a second; format and buffer change codes don't count.
		for (int tries = 0; tries < 100;) {
			int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
			if (index >= 0) {
				ByteBuffer data = codec.getOutputBuffer(index);
				// MediaCodec's key frame (1) and codec config (2) flags equal MediaOutput's TYPE
				// constants, so flags are passed through as is.
				if (info.size > 0 && output != null) {
					data.position(info.offset);
					output.onVideo(data, info.size, info.presentationTimeUs, info.flags);
				}
				codec.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// During normal frames, draining stops as soon as the codec has nothing ready, so
				// the caller isn't held up.
				if (!endOfStream) {
					return;
				}
				tries++;
			}
		}
	}

	public void signalEndOfStream() {
		int index = codec.dequeueInputBuffer(TIMEOUT_US);
		// If no input buffer frees within 10 ms, no end of stream is sent and nothing is drained.
		if (index >= 0) {
			codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			drain(true);
		}
	}

	public void release() {
		// start must have run first, since codec is created there.
		codec.stop();
		codec.release();
	}
}
