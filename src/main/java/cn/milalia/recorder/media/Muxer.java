package cn.milalia.recorder.media;

import android.os.Handler;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.core.biz.RecorderConfig;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.recorder.MediaOutput;
import cn.milalia.recorder.Recorder;
import cn.milalia.recorder.gl.GlConfig;

import com.mob.MobSDK;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The recorder's engine: runs the video encoder and hands video and sound to the output (an MP4
 * file unless another output is set), and keeps the video's record. Each start, pause, resume
 * and stop is answered on the main thread with what = 1 on success.
 */
public class Muxer {
	private final Recorder recorder;
	private MediaOutput customOutput;
	private MediaOutput output;
	private VideoEncoder videoEncoder;
	private VideoInfoBase videoInfo;
	private int width;
	private int height;
	private boolean inverted;
	/**
	 * These defaults match MicRecorderThread's mono 44100 Hz.
	 */
	private int channelCount = 1;
	private int sampleRate = 44100;
	private String tmpPath;
	private int videoBitrate;
	private int frameRate = 30;
	private boolean softwareOnly;
	private long startTime;
	private long pauseTime;
	private long pausedTotal;

	public Muxer(Recorder recorder) {
		this.recorder = recorder;
	}

	public void setMediaOutput(MediaOutput output) {
		customOutput = output;
	}

	public void setFrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The frames come bottom row first, as OpenGL reads them. */
	public void invert() {
		inverted = true;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setTmpPath(String path) {
		tmpPath = path;
	}

	public String getTmpPath() {
		if (tmpPath == null) {
			// Chosen on first use, under the app's cache dir. The folder is not created here.
			tmpPath = new File(MobSDK.getContext().getCacheDir(), "srec_tmp").getAbsolutePath();
		}
		return tmpPath;
	}

	public void setVideoBitrate(int bitrate) {
		videoBitrate = bitrate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/** Software encoding is forced; with recordAudioOnly, only while sound is recorded. */
	public void setForceSoftwareEncoding(boolean force, boolean recordAudioOnly) {
		// Decided at the time of the call, so turning on sound recording afterwards does not
		// change it.
		softwareOnly = force && (!recordAudioOnly || recorder.getIsRecordAudio());
	}

	public void setVideoInfo(VideoInfoBase videoInfo) {
		this.videoInfo = videoInfo;
	}

	/** The finished video, or null when the recording was dropped. */
	public VideoInfoBase getVideoInfo() {
		return videoInfo;
	}

	private void answer(boolean success, Handler.Callback callback) {
		// what is 1 on success and 0 on failure.
		UIHandler.sendEmptyMessage(success ? 1 : 0, callback);
	}

	public void start(Handler.Callback callback) {
		try {
			// videoInfo must be set before start. A null record makes the start fail, answered
			// with what = 0.
			RecorderConfig.getInstance().setOutputPath(videoInfo.getPath());
			output = customOutput;
			// With a custom output no MP4 file is written, and stop has nothing to move.
			if (output == null) {
				Mp4Muxer mp4 = new Mp4Muxer();
				mp4.setTmpPath(getTmpPath());
				mp4.setVideoFormat(width, height, frameRate);
				if (recorder.getIsRecordAudio()) {
					mp4.setAudioFormat(sampleRate, channelCount);
				}
				output = mp4;
			}
			videoEncoder = new VideoEncoder();
			videoEncoder.setSize(width, height);
			videoEncoder.setBitrate(videoBitrate);
			videoEncoder.setFrameRate(frameRate);
			if (inverted) {
				videoEncoder.setFlipped();
			}
			if (GlConfig.isUseES3()) {
				videoEncoder.setAlternateFormat();
			}
			if (softwareOnly) {
				videoEncoder.setSoftwareOnly();
			}
			videoEncoder.start(output);
			// The duration is counted from here, once the encoder has started.
			startTime = System.currentTimeMillis();
			pausedTotal = 0;
			answer(true, callback);
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
			answer(false, callback);
		}
	}

	public void pause(Handler.Callback callback) {
		// Must follow a successful start, since videoEncoder is null before it. A second pause
		// without a resume moves pauseTime, so the time between the two pauses counts as recorded.
		videoEncoder.pause();
		pauseTime = System.currentTimeMillis();
		answer(true, callback);
	}

	public void resume(Handler.Callback callback) {
		videoEncoder.resume();
		// Paused time is kept in milliseconds and only shortens the duration checked at stop.
		pausedTotal += System.currentTimeMillis() - pauseTime;
		answer(true, callback);
	}

	/**
	 * Ends the file and moves it to the video's path; a recording shorter than the minimum
	 * duration is dropped with its record.
	 */
	public void stop(Handler.Callback callback) {
		videoEncoder.stop();
		// The file is closed before its duration is judged, so a dropped recording's file can be
		// deleted.
		File file = output instanceof Mp4Muxer ? ((Mp4Muxer) output).close() : null;
		// Clock time less the pauses: 12000 ms since start with 3000 ms paused gives 9000 ms. A
		// stop while paused counts the current pause as recorded time.
		long duration = System.currentTimeMillis() - startTime - pausedTotal;
		if (duration < recorder.getMinDuration()) {
			BizLogger.getInstance().i("recording of " + duration + " ms dropped");
			if (file != null) {
				file.delete();
			}
			videoInfo.delete();
			// getVideoInfo returns null from now on, which marks the recording as dropped.
			videoInfo = null;
		} else {
			File dest = new File(videoInfo.getPath());
			// An absolute file name equal to the record's path is already in place.
			if (file != null && !file.equals(dest)) {
				dest.getParentFile().mkdirs();
				move(file, dest);
			}
			// Only the in-memory record changes here. save must be called for the list page to see
			// it as finished.
			videoInfo.setStatus(0);
		}
		answer(true, callback);
	}

	/** Moves the file; where renaming fails, as between file systems, it is copied and deleted. */
	private static void move(File from, File to) {
		if (from.renameTo(to)) {
			return;
		}
		try {
			FileChannel in = new FileInputStream(from).getChannel();
			FileChannel out = new FileOutputStream(to).getChannel();
			try {
				for (long done = 0, size = in.size(); done < size;) {
					// transferTo may move fewer bytes than asked, so this loops until all of them
					// are copied.
					done += in.transferTo(done, size - done, out);
				}
			} finally {
				in.close();
				out.close();
			}
			// The source is deleted only after both channels close without error. On an
			// IOException it stays, and the destination may be partial.
			from.delete();
		} catch (IOException e) {
			BizLogger.getInstance().w(e);
		}
	}

	/** An empty buffer from the pool (position 0, limit = capacity), or null when none is free. */
	public ByteBuffer getInputFrameBuffer() {
		// Also null before start, when there is no encoder yet.
		ByteBuffer buffer = videoEncoder == null ? null : videoEncoder.pollBuffer();
		if (buffer != null) {
			buffer.clear();
		}
		return buffer;
	}

	/** The buffer from getInputFrameBuffer always holds one whole frame, whatever length says. */
	public void offerFrame(ByteBuffer srcBuffer, int length) {
		videoEncoder.queueFrame(srcBuffer, YUVConverter.FORMAT_RGBA);
	}

	public void offerSample(byte[] samples, int offset, int count) {
		// Goes straight to the output on the caller's thread. Must follow start, since output is
		// null before it.
		output.onAudio(samples, offset, count);
	}
}
