/*
 * Encodes raw video frames on a private handler thread, using HardwareEncoder when it is allowed
 * and supported and X264Encoder otherwise, and passes the encoded data to a MediaOutput. Size,
 * bitrate, frame rate and the flag setters must be called before start(), which picks the encoder,
 * tops up a pool of three direct buffers and creates the thread. Producers take a buffer with
 * pollBuffer, fill it and hand it to queueFrame; handleMessage encodes it under encodeLock and,
 * unless pooling is disabled, puts it back in the pool. pause/resume add up paused microseconds
 * that are subtracted from timestamps, and stop quits the thread before flushing and releasing the
 * active encoder.
 */
package cn.milalia.recorder.media;

import android.os.Handler;
import android.os.Message;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.core.biz.RecorderConfig;
import cn.milalia.recorder.MediaOutput;

import com.mob.tools.MobHandlerThread;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频数据编码器
 */
public class VideoEncoder implements Handler.Callback {
	/**
	 * Static, so it is shared by every instance; it keeps queueFrame from posting to a handler
	 * that stop is quitting and nulling.
	 */
	private static final Object handlerLock = new Object();
	/**
	 * Static, shared by every instance; it keeps stop from releasing an encoder while
	 * handleMessage is in the middle of encoding a frame.
	 */
	private static final Object encodeLock = new Object();

	/**
	 * After start, hardwareEncoder is set when the hardware path started; otherwise x264Encoder is
	 * used. handleMessage and stop both test hardwareEncoder first.
	 */
	private HardwareEncoder hardwareEncoder;
	private X264Encoder x264Encoder;

	private Handler handler;
	private MediaOutput output;
	private int width;
	private int height;
	private int bitrate;
	private int frameRate;

	private ArrayList<ByteBuffer> bufferPool;
	/**
	 * Software path only: width*height*3/2 bytes (1280x720 gives 1,382,400). It holds the
	 * converted frame and is then reused to receive the encoded output.
	 */
	private ByteBuffer yuvBuffer;

	private boolean flipped;
	private boolean poolDisabled;
	private boolean alternateFormat;
	private boolean softwareOnly;
	private boolean running;
	/**
	 * Both values are in microseconds from System.nanoTime()/1000.
	 */
	private long pauseStartTime;
	private long totalPausedTime;

	/**
	 * 设置视频码率
	 * 
	 * @param bitrate 视频码率
	 */
	public void setBitrate(int bitrate) {
		// Zero selects the default 1024*1536 = 1,572,864; any other value, including a negative
		// one, is stored as given.
		if (bitrate == 0) {
			bitrate = 1024 * 1536;
		}
		this.bitrate = bitrate;
	}

	/**
	 * 设置视频帧率
	 * 
	 * @param frameRate 视频帧率
	 */
	public void setFrameRate(int frameRate) {
		// Clamped to 1..30, so 60 becomes 30 and 0 becomes 1.
		if (frameRate < 1) {
			frameRate = 1;
		} else if (frameRate > 30) {
			frameRate = 30;
		}
		this.frameRate = frameRate;
	}

	/** 返回当前帧率 */
	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * 设置视频大小
	 * 
	 * @param width 视频宽度
	 * @param height 视频高度
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Existing buffers were sized for the old dimensions; clearing lets start allocate new
		// ones at the new size.
		if (bufferPool != null) {
			bufferPool.clear();
		}
	}

	/** 返回视频大小，长度为2。[0]为视频宽度，[1]为视频高度 */
	public int[] getSize() {
		return new int[] { width, height };
	}

	/** 标记视频图像是否需要反向 */
	public void setFlipped() {
		this.flipped = true;
	}

	/** 标记不使用队列池 */
	public void setPoolDisabled() {
		this.poolDisabled = true;
	}

	/** 标记交替缓存 */
	public void setAlternateFormat() {
		this.alternateFormat = true;
	}

	/** 标记只使用软件编码 */
	public void setSoftwareOnly() {
		this.softwareOnly = true;
	}

	/** 启动视频编码器 */
	public void start(MediaOutput output) {
		// A second start while running is ignored.
		if (running) {
			return;
		}
		running = true;

		this.output = output;

		if (!softwareOnly && HardwareEncoder.isSupported()) {
			try {
				// 启动硬编
				startHardwareEncoder();
			} catch (Throwable t) {
				BizLogger.getInstance().w(t);
				// Cleared so that handleMessage and stop take the software path.
				hardwareEncoder = null;

				// 启动软编
				startX264Encoder();
			}
		} else {
			// 启动软编
			startX264Encoder();
		}

		if (bufferPool == null) {
			bufferPool = new ArrayList<ByteBuffer>(3);
		}

		if (!poolDisabled) {
			int count = 3;
			// Two bytes per pixel, or four with alternateFormat: 640x480 gives 614,400 or
			// 1,228,800 bytes. Only missing buffers are added, so buffers already in the pool keep
			// their size.
			int size = width * height * (alternateFormat ? 4 : 2);
			while (bufferPool.size() < count) {
				ByteBuffer buffer = ByteBuffer.allocateDirect(size);
				bufferPool.add(buffer);
			}
		}
		pauseStartTime = 0;
		totalPausedTime = 0;

		// Each start creates a new thread; stop quits its looper.
		MobHandlerThread encodeThread = new MobHandlerThread();
		encodeThread.start();
		handler = new Handler(encodeThread.getLooper(), this);
	}

	/** 暂停视频编码器 */
	public void pause() {
		pauseStartTime = System.nanoTime() / 1000;
	}

	/** 恢复视频编码器 */
	public void resume() {
		long pauseEndTime = System.nanoTime() / 1000;
		// For example, a pause at 5,000,000 µs and a resume at 7,500,000 µs add 2,500,000 µs,
		// which later timestamps lose.
		totalPausedTime += (pauseEndTime - pauseStartTime);
	}

	/** 停止视频编码器 */
	public void stop() {
		if (!running) {
			return;
		}
		running = false;

		synchronized (handlerLock) {
			if (handler != null) {
				// Quitting first stops new frames from arriving; running is already false, so
				// handleMessage skips any frame it still receives.
				handler.getLooper().quit();
				handler = null;
			}
		}

		// Waits for a frame that is being encoded to finish before the encoder is torn down.
		synchronized (encodeLock) {
			if (hardwareEncoder != null) {
				hardwareEncoder.signalEndOfStream();
				hardwareEncoder.release();
				hardwareEncoder = null;
			} else if (x264Encoder != null) {
				x264Encoder.flush();

				// 确保将视频帧队列全部刷新掉
				while (x264Encoder.getPendingCount() != 0) {
					BizLogger.getInstance().d("drop frame");
					// Each frame still pending after flush is drained into yuvBuffer and thrown
					// away.
					x264Encoder.drainFrames(yuvBuffer, yuvBuffer.capacity());
				}

				x264Encoder.close();
				x264Encoder = null;
			}
		}
	}

	/** 启动硬编 */
	private void startHardwareEncoder() throws Throwable {
		hardwareEncoder = new HardwareEncoder();
		hardwareEncoder.setBitrate(bitrate);
		hardwareEncoder.setFrameRate(frameRate);
		hardwareEncoder.setSize(width, height);
		hardwareEncoder.setColorFormat(1);
		if (flipped) {
			hardwareEncoder.setFlipped();
		}

		if (alternateFormat) {
			hardwareEncoder.setAlternateFormat();
		}
		hardwareEncoder.start();

		// 硬编待写入的mix文件名
		if (this.output instanceof Mp4Muxer) {
			String file = RecorderConfig.getInstance().getOutputPath();
			((Mp4Muxer) this.output).setFileName(file);
		}
	}

	/** 启动软编 */
	private void startX264Encoder() {
		yuvBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		x264Encoder = new X264Encoder();
		x264Encoder.setBitrate(bitrate);
		x264Encoder.setFrameRate(frameRate);
		x264Encoder.setSize(width, height);
		x264Encoder.setThreads(1);
		x264Encoder.open();
		x264Encoder.setPreset();

		// 软编时由于无明确格式，写入的mp4文件名为"x264"
		if (this.output instanceof Mp4Muxer) {
			((Mp4Muxer) this.output).setFileName("x264");
		}
	}

	/** 从池中获取一个空缓冲区，池为空时返回null */
	public ByteBuffer pollBuffer() {
		// Returns null before start, when the pool is empty, or when pooling is disabled; callers
		// must handle that.
		ByteBuffer buffer = null;
		if (bufferPool != null) {
			synchronized (bufferPool) {
				if (bufferPool.size() > 0) {
					buffer = bufferPool.remove(0);
				}
			}
		}
		return buffer;
	}

	/** 将收到的摄像头视频帧放入队列中 */
	public void queueFrame(ByteBuffer yuv, int fmt) {
		synchronized (handlerLock) {
			// With no handler (before start or after stop) the frame is silently dropped and its
			// buffer does not go back to the pool.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.arg1 = fmt;
				msg.obj = yuv;
				handler.sendMessage(msg);
			}
		}
	}

	/** 处理视频帧 */
	@Override
	public boolean handleMessage(Message msg) {
		final ByteBuffer yuv = (ByteBuffer) msg.obj;
		if (running) {
			synchronized (encodeLock) {
				if (hardwareEncoder != null) {
					// 进行硬编
					encodeHardware(yuv, msg.arg1);
				} else if (x264Encoder != null) {
					// 进行软编
					encodeX264(yuv, msg.arg1);
				}
			}
		}

		if (!poolDisabled) {
			// 回收源数据
			synchronized (bufferPool) {
				// The handled buffer is added back whether or not it came from pollBuffer.
				bufferPool.add(yuv);
			}
		}
		// Returning false lets Handler's own handleMessage run as well, which does nothing for the
		// plain Handler built in start.
		return false;
	}

	/** 硬编 */
	private void encodeHardware(ByteBuffer yuv, int fmt) {
		try {
			// Errors are logged for each frame and not rethrown, so the handler thread keeps
			// running.
			hardwareEncoder.encode(yuv, fmt, totalPausedTime, output);
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
	}

	/** 软编 */
	private void encodeX264(ByteBuffer yuv, int fmt) {
		try {
			// 时间戳扣除暂停的总时长
			long pts = (System.nanoTime() / 1000) - totalPausedTime;
			yuvBuffer.position(0);
			if (alternateFormat) {
				// Flipping is passed to the converter as a negative height, and fmt is passed only
				// in alternate format.
				YUVConverter.convert(yuv, yuvBuffer, width, flipped ? -height : height, fmt);
			} else {
				YUVConverter.convert(yuv, yuvBuffer, width, flipped ? -height : height);
			}
			// The encoder writes its output into yuvBuffer, overwriting the converted input; a
			// size of 0 or less sends nothing.
			int size = x264Encoder.encodeFrame(yuvBuffer, pts);
			if (size > 0) {
				int type = x264Encoder.getFrameType();
				int statusOut = x264Encoder.drainFrames(yuvBuffer, size);
				// When the drain gives a positive count, that chunk goes out first with timestamp
				// 0, and the encoder is then drained again for the main frame.
				if (statusOut > 0) {
					output.onVideo(yuvBuffer, statusOut, 0, type);
					type = x264Encoder.getFrameType();
					x264Encoder.drainFrames(yuvBuffer, size);
				}
				output.onVideo(yuvBuffer, size, x264Encoder.getTimestamp(), type);
			}
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
	}

}
