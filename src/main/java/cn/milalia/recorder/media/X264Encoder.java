package cn.milalia.recorder.media;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import cn.milalia.recorder.MediaOutput;

import java.nio.ByteBuffer;

/**
 * Software H.264 through jcodec. encodeFrame takes an I420 frame and returns the encoded size;
 * drainFrames then writes it into the caller's buffer. When a key frame carries new SPS/PPS,
 * the first drainFrames writes those alone and returns their size, and the next one writes the
 * frame; getFrameType always tells the type of what the next drainFrames writes.
 */
public class X264Encoder {
	private H264Encoder encoder;
	private int bitrate;
	private int frameRate;
	private int width;
	private int height;
	private Picture picture;
	private ByteBuffer out;
	private ByteBuffer config;
	private ByteBuffer frame;
	private boolean keyFrame;
	private long timestamp;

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

	/** jcodec encodes on the calling thread only. */
	public void setThreads(int threads) {
	}

	public void open() {
		// 16×16 macroblocks, rounded up: 1280×720 gives 80 × 45 = 3600.
		int mbs = ((width + 15) / 16) * ((height + 15) / 16);
		// The bitrate spread over frames and macroblocks, at least 64. For example, 4000000 / 30 /
		// 3600 = 37, which is raised to 64. A frame rate of 0 is taken as 1.
		encoder = new H264Encoder(new H264FixedRateControl(Math.max(64, bitrate / Math.max(1, frameRate) / mbs)));
		picture = Picture.create(width, height, ColorSpace.YUV420J);
		// Four bytes per pixel of output room, e.g. 3686400 bytes at 1280×720.
		out = ByteBuffer.allocate(width * height * 4);
	}

	/** A key frame each second. */
	public void setPreset() {
		// Must follow open, which creates the encoder.
		encoder.setKeyInterval(Math.max(1, frameRate));
	}

	public int encodeFrame(ByteBuffer yuv, long pts) {
		int base = yuv.position();
		byte[][] planes = picture.getData();
		int offset = base;
		// The Y, U and V planes are read back to back in I420 order by absolute index, so the
		// buffer's position does not move.
		for (byte[] plane : planes) {
			for (int i = 0; i < plane.length; i++) {
				// jcodec keeps samples as signed bytes centred on 0, so each value drops by 128:
				// 255 becomes 127 and 0 becomes -128.
				plane[i] = (byte) ((yuv.get(offset + i) & 0xff) - 128);
			}
			offset += plane.length;
		}
		out.clear();
		// out is cleared and refilled on every call, so drain each frame before encoding the next
		// one.
		EncodedFrame encoded = encoder.encodeFrame(picture, out);
		ByteBuffer data = encoded.getData();
		keyFrame = encoded.isKeyFrame();
		timestamp = pts;
		config = null;
		frame = data;
		if (keyFrame) {
			// SPS and PPS lead the key frame; they go out on their own as codec config.
			ByteBuffer dup = data.duplicate();
			ByteBuffer nal;
			int start = data.position();
			while ((nal = H264Utils.nextNALUnit(dup)) != null) {
				// The low five bits are the NAL type: 7 is SPS and 8 is PPS.
				int nalType = nal.get(nal.position()) & 0x1f;
				if (nalType != 7 && nalType != 8) {
					// nextNALUnit answers a slice of the same array, just past the start code.
					int frameStart = nal.arrayOffset() - data.arrayOffset() - 3;
					// frameStart > start keeps this step inside the config's own range.
					if (frameStart > start && data.get(frameStart - 1) == 0) {
						frameStart--;
					}
					config = (ByteBuffer) data.duplicate().position(start).limit(frameStart);
					frame = (ByteBuffer) data.duplicate().position(frameStart);
					break;
				}
			}
		}
		// The frame's size alone. A key frame with no slice NAL is not split, and config stays
		// null.
		return frame.remaining();
	}

	public int getFrameType() {
		return config != null ? MediaOutput.TYPE_CODEC_CONFIG : (keyFrame ? MediaOutput.TYPE_KEY_FRAME : 0);
	}

	/** Returns the size of the codec config written instead of the frame, or 0 once the frame is written. */
	public int drainFrames(ByteBuffer dst, int size) {
		// dst is written from 0 whatever its position and is left at 0. size is not read, so dst
		// must hold the whole frame.
		dst.position(0);
		if (config != null) {
			int n = config.remaining();
			dst.put(config);
			dst.position(0);
			config = null;
			return n;
		}
		// Copied through a duplicate, so the frame's own position is not moved.
		dst.put(frame.duplicate());
		dst.position(0);
		return 0;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** Frames are encoded as they come, so nothing is held back. */
	public void flush() {
	}

	public int getPendingCount() {
		return 0;
	}

	public void close() {
		// There is nothing to free, so the encoder is only dropped.
		encoder = null;
	}
}
