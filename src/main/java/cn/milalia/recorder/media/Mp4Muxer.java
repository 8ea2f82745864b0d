package cn.milalia.recorder.media;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.recorder.MediaOutput;

import java.io.File;
import java.nio.ByteBuffer;

/** Writes the H.264 video and the PCM sound to an MP4 file. */
public class Mp4Muxer implements MediaOutput {
	/**
	 * Packet times are in microseconds, the same unit as the encoders' pts.
	 */
	private static final int TIMESCALE = 1000000;

	private String tmpPath;
	private File file;
	private int width;
	private int height;
	/**
	 * Stays 30 until setVideoFormat is called. close uses it to time the last frame.
	 */
	private int frameRate = 30;
	private int sampleRate;
	private int channelCount;
	private FileChannelWrapper channel;
	private MP4Muxer muxer;
	private MuxerTrack videoTrack;
	private PCMMP4MuxerTrack audioTrack;
	private ByteBuffer config;
	private Packet pending;
	private long firstPts = -1;
	private int frameCount;
	private boolean closed;

	public void setTmpPath(String tmpPath) {
		this.tmpPath = tmpPath;
	}

	/** An absolute path is used as it is; a bare name is a file in the tmp folder. */
	public void setFileName(String name) {
		// For a bare name, setTmpPath must be called first. A relative name with folders also goes
		// under tmp, with .mp4 added.
		file = new File(name).isAbsolute() ? new File(name) : new File(tmpPath, name + ".mp4");
	}

	public void setVideoFormat(int width, int height, int frameRate) {
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	/**
	 * Without an audio format the file has no sound track. The MP4 sound entry holds at most
	 * 65535 Hz, so one channel above that (copied stereo game sound, fed interleaved as one fast
	 * channel) is written as the two channels it is, at half the rate.
	 */
	public void setAudioFormat(int sampleRate, int channelCount) {
		// For example, 88200 Hz mono becomes 44100 Hz stereo, while 48000 Hz mono stays as it is.
		boolean interleaved = channelCount == 1 && sampleRate > 65535;
		this.sampleRate = interleaved ? sampleRate / 2 : sampleRate;
		this.channelCount = interleaved ? 2 : channelCount;
	}

	/** Opens the file at the first data; false once it is closed, so late data is dropped. */
	private boolean open() throws Exception {
		if (muxer == null && !closed) {
			// Only the synchronized onVideo and onAudio call open, so the file and its tracks are
			// created once.
			file.getParentFile().mkdirs();
			channel = NIOUtils.writableChannel(file);
			muxer = MP4Muxer.createMP4MuxerToChannel(channel);
			videoTrack = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
			// There is no sound track unless setAudioFormat set a rate above 0.
			if (sampleRate > 0) {
				// Signed 16-bit little-endian, the form onAudio receives.
				audioTrack = muxer.addPCMAudioTrack(new AudioFormat(sampleRate, 16, channelCount, true, false));
			}
		}
		return !closed;
	}

	public synchronized void onVideo(ByteBuffer data, int size, long pts, int type) {
		try {
			if (!open()) {
				return;
			}
			// A view limited to this frame, so the caller's position and limit are left untouched.
			ByteBuffer frame = (ByteBuffer) data.duplicate().limit(data.position() + size);
			if ((type & TYPE_CODEC_CONFIG) != 0) {
				// Copied, because the encoders release or rewrite their buffer after onVideo
				// returns.
				config = ByteBuffer.allocate(size).put(frame);
				config.flip();
				return;
			}
			if (firstPts < 0) {
				// Times count from the first frame, not from the config, so the first frame is at
				// 0.
				firstPts = pts;
			}
			// The codec config goes in front of the key frame it came with, where the track
			// reads it.
			boolean key = (type & TYPE_KEY_FRAME) != 0;
			ByteBuffer copy = ByteBuffer.allocate(size + (key && config != null ? config.remaining() : 0));
			if (key && config != null) {
				copy.put(config);
				config = null;
			}
			copy.put(frame);
			copy.flip();
			// Each frame is held back until the next one arrives, because its duration is the gap
			// to the next pts.
			writePending(pts - firstPts);
			// Frame numbers count frames only, with the config left out.
			pending = Packet.createPacket(copy, pts - firstPts, TIMESCALE, 0, frameCount++,
					key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
	}

	/** Writes the frame held back, now that the next frame's time gives its duration. */
	private void writePending(long nextPts) throws Exception {
		if (pending != null) {
			// At least 1 µs, so equal or out-of-order times still give a positive duration.
			pending.setDuration(Math.max(1, nextPts - pending.getPts()));
			videoTrack.addFrame(pending);
			pending = null;
		}
	}

	public synchronized void onAudio(byte[] samples, int offset, int count) {
		try {
			if (open() && audioTrack != null) {
				// slice makes the buffer start at offset, so the track sees exactly count bytes.
				audioTrack.addSamples(ByteBuffer.wrap(samples, offset, count).slice());
			}
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
	}

	/** Finishes the file; returns it, or null when nothing was written. */
	public synchronized File close() {
		// Set first, so data arriving after close is dropped instead of reopening the file.
		closed = true;
		if (muxer == null) {
			return null;
		}
		try {
			if (pending != null) {
				// The last frame gets one frame interval: 1000000 / 30 = 33333 µs at 30 fps.
				writePending(pending.getPts() + TIMESCALE / frameRate);
			}
			muxer.finish();
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		} finally {
			// The channel is closed even when finishing fails, and the file is still returned in
			// that case.
			NIOUtils.closeQuietly(channel);
			muxer = null;
		}
		return file;
	}
}
