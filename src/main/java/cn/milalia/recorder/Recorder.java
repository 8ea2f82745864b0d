/*
 * Runs a video and audio recording session by wrapping a Muxer in a small state machine and saving
 * metadata for each finished video. start moves the recorder from stopped to starting and gives
 * the muxer a bitrate, a 30 fps frame rate, a fresh VideoInfoBase and the audio setup; the muxer's
 * asynchronous callbacks then move the state forward. A pause or stop asked for while still
 * starting is kept in stateOnStarting and carried out once the muxer reports it has started.
 * Frames and audio samples are passed on only while the state is 2. On stop, the text and custom
 * attributes are written into the video record, which is saved and handed to the media scanner.
 */
package cn.milalia.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.milalia.MilaLia;
import cn.milalia.core.biz.BizLogger;
import cn.milalia.core.biz.CustomPlatform;
import cn.milalia.core.biz.RecorderConfig;
import cn.milalia.core.biz.RecorderUtils;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.recorder.gl.FrameCapturer;
import cn.milalia.recorder.gl.GlConfig;
import cn.milalia.recorder.impl.MicRecorderThread;
import cn.milalia.recorder.media.MP4;
import cn.milalia.recorder.media.Muxer;

import com.mob.MobSDK;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ReflectHelper;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class Recorder implements ProtectedMemberKeeper {

	public static final int STATE_STOPPED = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_STARTED = 2;
	/**
	 * Shares the value 2 with STATE_STARTED, so a resumed recorder passes every check made against
	 * STATE_STARTED, and listeners cannot tell the two apart.
	 */
	public static final int STATE_RESUMED = 2;
	public static final int STATE_PAUSING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_RESUMING = 5;
	public static final int STATE_STOPING = 7;
	
	/**
	 * Same value as STATE_STOPPED.
	 */
	public static final int STATE_IDLE = 0;
	/** 打算稍后暂停 */
	public static final int STATE_TRY_TO_PAUSE = 8;
	/** 打算稍后停止 */
	public static final int STATE_TRY_TO_STOP = 9;
	
	/** 视频质量 */
    public static enum LevelVideoQuality {
    	LEVEL_SUPER_LOW,
    	LEVEL_VERY_LOW,
    	LEVEL_LOW,
    	LEVEL_MEDIUN,
    	LEVEL_HIGH,
    	LEVEL_VERY_HIGH,
    	LEVEL_SUPER_HIGH,
    }
    
    /** 视频最大尺寸 */
    public static enum LevelMaxFrameSize {
    	LEVEL_480_360,
    	LEVEL_1280_720,
    	LEVEL_1920_1080,
    	LEVEL_320_240,
    	LEVEL_400_240,
    	LEVEL_432_240,
    	LEVEL_480_320,
    	LEVEL_800_480,
    	LEVEL_800_600,
    	LEVEL_854_480,
    	LEVEL_1280_768,
    	LEVEL_2048_1152,
    	LEVEL_2560_1440,
    }
    
	private Muxer muxer;
	private OnRecorderStateListener stateListener;
	private int state;
	private HashMap<String, String> customAttrs;
	private String cacheFolder;
	private boolean micDisabled;
	private String text;
	private int maxHeight = 1080;
	private int maxWidth = 1920;
	private boolean recordAudio = true;
	private LevelMaxFrameSize maxFrameSize = LevelMaxFrameSize.LEVEL_1920_1080;
	private LevelVideoQuality videoQuality = LevelVideoQuality.LEVEL_MEDIUN;
	/**
	 * -1 means no request is pending; pause and stop made during STATE_STARTING overwrite it, so
	 * the later request wins.
	 */
	protected int stateOnStarting = -1;
	
	/**
	 * The SDK is initialised before the muxer is built; no listener exists yet, so the initial
	 * STOPPED change notifies nobody.
	 */
	public Recorder(String key){
		MilaLia.init(key);
		initMuxer();
		changeState(STATE_STOPPED);
	}
	
	/** 调用了{@link Muxer}的实现 */
	protected Muxer initMuxer() {
		muxer = new Muxer(this);
		return muxer;
	}

	/** 设置媒体输出类型 */
	public void setMediaOutput(MediaOutput output) {
		// Calls made in any other state are silently ignored, so the output cannot change
		// mid-recording.
		if (state == STATE_STOPPED) {
			muxer.setMediaOutput(output);
		}
	}
	
	public void setVideoQuality(LevelVideoQuality level) {
		this.videoQuality = level;
	}
	
	/** 调用了{@link Muxer}的实现 */
	public void setFrameSize(int width, int height) {
		muxer.setFrameSize(width, height);
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}

	/** 调用了{@link Muxer}的实现 */
	protected void invert() {
		muxer.invert();
	}
	
	/** 调用了{@link Muxer}的实现 */
	protected void setChannelCount(int channelCount) {
		muxer.setChannelCount(channelCount);
	}

	/** 调用了{@link Muxer}的实现 */
	protected void setSampleRate(int sampleRate) {
		muxer.setSampleRate(sampleRate);
	}
	
	/** 调用了{@link Muxer}的实现 */
	public ByteBuffer prepareSoundCopying(int copyTimesPerSecond, int factoryChannelCount, int factoryReadCount) {
		disableMic();
		setChannelCount(1);
		setSampleRate(copyTimesPerSecond * factoryChannelCount);
		ByteBuffer audioBuffer = ByteBuffer.allocate(factoryReadCount);
		// 使用本机字节序
		audioBuffer.order(ByteOrder.nativeOrder());
		return audioBuffer;
	}
	
	public boolean isAvailable() {
		return true;
	}
	
	public void setCacheFolder(String path) {
		cacheFolder = path;
	}
	
	/** 调用了{@link Muxer}的实现 */
	protected void setTmpPath(String path) {
		muxer.setTmpPath(path);
	}
	
	/** 调用了{@link Muxer}的实现 */
	public String getTmpPath() {
		return muxer.getTmpPath();
	}
	
	public void setMinDuration(long millis) {
		// Negative values are stored as 1000 ms; zero is kept as is.
		RecorderConfig.getInstance().setMinDuration(millis < 0? 1000 : millis);
	}
	
	public long getMinDuration() {
		long millis = RecorderConfig.getInstance().getMinDuration();
		return millis < 0? 1000 : millis;
	}
	
	public boolean getIsRecordAudio() {
		return recordAudio;
	}
	
	public void setRecordAudio(boolean on) {
		recordAudio = on;
	}

	public void setMaxFrameSize(LevelMaxFrameSize maxSize) {
		// Maps each level to the width and height limits that calculateVideoSize reads, and stores
		// the level for getVideoBitrate; constants not listed fall back to 1920x1080.
		this.maxFrameSize = maxSize;
		switch (maxSize) {
		case LEVEL_320_240: {
			maxWidth = 320;
			maxHeight = 240;
		}
			break;
		case LEVEL_432_240: {
			maxWidth = 432;
			maxHeight = 240;
		}
			break;
		case LEVEL_800_600: {
			maxWidth = 800;
			maxHeight = 600;
		}
			break;
		case LEVEL_400_240: {
			maxWidth = 400;
			maxHeight = 240;
		}
			break;
		case LEVEL_800_480: {
			maxWidth = 800;
			maxHeight = 480;
		}
			break;
		case LEVEL_480_320: {
			maxWidth = 480;
			maxHeight = 320;
		}
			break;
		case LEVEL_854_480: {
			maxWidth = 854;
			maxHeight = 480;
		}
			break;
		case LEVEL_1280_768: {
			maxWidth = 1280;
			maxHeight = 768;
		}
			break;
		case LEVEL_1280_720: {
			maxWidth = 1280;
			maxHeight = 720;
		}
			break;
		case LEVEL_1920_1080: {
			maxWidth = 1920;
			maxHeight = 1080;
		}
			break;
		case LEVEL_480_360: {
			maxWidth = 480;
			maxHeight = 360;
		}
			break;
		case LEVEL_2048_1152: {
			maxWidth = 2048;
			maxHeight = 1152;
		}
			break;
		case LEVEL_2560_1440: {
			maxWidth = 2560;
			maxHeight = 1440;
		}
			break;
		default: {
			maxFrameSize = LevelMaxFrameSize.LEVEL_1920_1080;
			maxWidth = 1920;
			maxHeight = 1080;
		}
			break;
		}
	}
	
	public void setUseES3(boolean useES3) {
		GlConfig.setUseES3(useES3);
	}
	
	public void setOnRecorderStateListener(OnRecorderStateListener listener) {
		this.stateListener = listener;
	}
	
	protected void changeState(int state) {
		// The listener is called synchronously inside this method, on whichever thread made the
		// change.
		this.state = state;
		if (stateListener != null) {
			stateListener.onStateChange(this, state);
		}
	}
	
	public int getState() {
		return state;
	}
	
	public void disableMic() {
		micDisabled = true;
	}
	
	protected void startAudioRecorder() {
		// Skipped after disableMic or prepareSoundCopying; otherwise the muxer is told mono and
		// the thread's sample rate before the thread starts.
		if (!micDisabled) {
			MicRecorderThread amr = new MicRecorderThread(this);
			setChannelCount(1);
			setSampleRate(amr.getSampleRate());
			amr.start();
		}
	}
	
	public void start() {
		// Only a stopped recorder can start; calls in any other state are ignored.
		if (state != STATE_STOPPED) {
			return;
		}
		BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.start");
		changeState(STATE_STARTING);
		// Clears any request left over from an earlier start that failed.
		stateOnStarting = -1;
		startMuxer();
	}
	
	public void showLastVideoOffLine() {
		// The dialog is built on the UI thread.
		UIHandler.sendEmptyMessage(0, new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				VideoInfoBase lastVideo = getLastVideo();
				if (lastVideo != null) {
					fillAttrs(lastVideo);
					lastVideo.save();
					MilaLia.showOfflinePreview(lastVideo.getId(), null);
				} else {
					Context context = MobSDK.getContext();
					int resId = ResHelper.getStringRes(context, "srec_there_is_no_local_video");
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	}

	public void showLastVideoOffLine(final Runnable runnable) {
		// Unlike the no-argument overload, this runs on the caller's thread, so it must be called
		// from a thread that can show a Toast.
		VideoInfoBase lastVideo = getLastVideo();
		if (lastVideo != null) {
			fillAttrs(lastVideo);
			lastVideo.save();
			MilaLia.showOfflinePreview(lastVideo.getId(), null, runnable);
		} else {
			Context context = MobSDK.getContext();
			int resId = ResHelper.getStringRes(context, "srec_there_is_no_local_video");
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}
	
	private int getVideoBitrate() {
		// Derived from the current frame-size level and quality, so both must be set before start
		// to affect the recording.
		return RecorderUtils.getFrameBufferSize(maxFrameSize, videoQuality);
	}
	
	protected void startMuxer() {
		// Audio parameters are set by startAudioRecorder before muxer.start, so the muxer has them
		// when it begins.
		muxer.setVideoBitrate(getVideoBitrate());
		muxer.setFrameRate(30);
		muxer.setVideoInfo(newVideoInfo());
		startAudioRecorder();
		muxer.start(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// what == 1 means success; any other value returns the recorder to STATE_STOPPED.
				if (msg.what == 1) {
					onMuxerStart();
				} else {
					BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.startMuxer failed");
					changeState(STATE_STOPPED);
				}
				return false;
			}
		});
	}
	
	protected void onMuxerStart() {
		BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerStart");
		// Carries out a pause or stop that was asked for while starting, then clears the request;
		// with none pending, the state simply becomes STARTED.
		if (stateOnStarting == -1) {
			changeState(STATE_STARTED);
		} else {
			if (stateOnStarting == STATE_TRY_TO_PAUSE) {
				BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.tryToPause");
				changeState(STATE_PAUSING);			
				pauseMuxer();
			} else if (stateOnStarting == STATE_TRY_TO_STOP) {
				BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.tryToStop");
				changeState(STATE_STOPING);
				stopMuxer();
			}
			stateOnStarting = -1;
		}
	}
	
	public void pause() {
		// During STATE_STARTING the request is only recorded; in other states it does nothing.
		if (state == STATE_STARTED) {
			BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.pause");
			changeState(STATE_PAUSING);
			pauseMuxer();
		} else if (state == STATE_STARTING) {
			stateOnStarting = STATE_TRY_TO_PAUSE;
		}
	}
	
	private void pauseMuxer() {
		muxer.pause(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Only what == 1 advances the state; any other reply leaves it at STATE_PAUSING.
				if (msg.what == 1) {
					onMuxerPause();
				}
				return false;
			}
		});
	}
	
	private void onMuxerPause() {
		BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerPause");
		changeState(STATE_PAUSED);
	}
	
	public void resume() {
		// Allowed only from STATE_PAUSED; onMuxerResume sets state 2, which lets frames and
		// samples through again.
		if (state == STATE_PAUSED) {
			BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.resume");
			changeState(STATE_RESUMING);
			resumeMuxer();
		}
	}
	
	private void resumeMuxer() {
		muxer.resume(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					onMuxerResume();
				}
				return false;
			}
		});
	}
	
	private void onMuxerResume() {
		BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerResume");
		changeState(STATE_RESUMED);
	}
	
	public void stop() {
		// STARTED also covers RESUMED, since both are 2; stop during STATE_STARTING is deferred,
		// and in any other state it does nothing.
		if (state == STATE_STARTED || state == STATE_PAUSED) {
			BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.stop");
			changeState(STATE_STOPING);
			stopMuxer();
		} else if (state == STATE_STARTING) {
			stateOnStarting = STATE_TRY_TO_STOP;
		}
	}
	
	protected void stopMuxer() {
		muxer.stop(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Only what == 1 completes the stop; any other reply leaves the state at
				// STATE_STOPING.
				if (msg.what == 1) {
					onMuxerStop();
				}
				return false;
			}
		});
	}
	
	private void onMuxerStop() {
		BizLogger.getInstance().i(">>>>>>>>>>>>>>>>>>> Recorder.onMuxerStop");
		// Metadata is saved and the file is scanned before STOPPED is announced, so a listener
		// reacting to STOPPED sees the saved record.
		VideoInfoBase vi = muxer.getVideoInfo();
		if (vi != null) {
			fillAttrs(vi);
			vi.save();
			pushToMediaStore(vi.getPath());
		}
		changeState(STATE_STOPPED);
	}
	
	/** 调用了{@link Muxer}的实现 */
	public ByteBuffer getInputFrameBuffer() {
		// Returns null unless the state is 2, so callers must check for null before writing
		// frames.
		if (state == STATE_STARTED) {
			return muxer.getInputFrameBuffer();
		}
		return null;
	}
	
	/** 调用了{@link Muxer}的实现 */
	public void offerFrame(ByteBuffer srcBuffer, int length) {
		if (state == STATE_STARTED) {
			muxer.offerFrame(srcBuffer, length);
		}
	}
	
	/**
	 * 输出一帧数据。
	 * @param srcBuffer 视频帧的数据保存位置
	 */
	public void offerFrame(ByteBuffer srcBuffer) {
		// Passes -1 as the length, leaving its meaning to Muxer.offerFrame.
		offerFrame(srcBuffer, -1);
	}
	
	/** 调用了{@link Muxer}的实现 */
	public void offerSample(byte[] samples, int offset, int count) {
		
		
			RecorderUtils.trackEvent("Recorder", " state >> "+ (STATE_RESUMED == state ));
		
      // Samples are dropped when audio is off or the state is not 2, including while pausing,
      // paused or resuming.
      if (recordAudio && (state == STATE_STARTED || state == STATE_RESUMED) && muxer != null) {
			muxer.offerSample(samples, offset, count);
		}
	}

	/** 不考虑多线程同步 */
	protected VideoInfoBase newVideoInfo() {
		// init gives the record a path; if a cache folder is set, only the file name is kept and
		// moved into that folder, with missing folders created. The record is saved before
		// recording starts.
		VideoInfoBase vi = new VideoInfoBase();
		vi.init();
		if (!TextUtils.isEmpty(cacheFolder)) {
			File fromFile = new File(vi.getPath());
			File toFile = new File(cacheFolder, fromFile.getName());
			if (!toFile.getParentFile().exists()) {
				toFile.getParentFile().mkdirs();
			}
			vi.setPath(toFile.getAbsolutePath());
		}
		vi.save();
		return vi;
	}

	/**
	 * Considers only records whose status is at most 0 and returns the one with the largest create
	 * time; on equal times the earliest in the list wins. Returns null if none match.
	 */
	protected VideoInfoBase getLastVideo() {
		VideoInfoBase video = null;
		ArrayList<VideoInfoBase> videos = VideoInfoBase.listAll();
		if (videos.size() > 0) {
			ArrayList<VideoInfoBase> finished = new ArrayList<VideoInfoBase>();
			for (VideoInfoBase v : videos) {
				if (v.getStatus() <= 0) {
					finished.add(v);
				}
			}
			if (finished.size() > 0) {
				video = finished.get(0);
				for (VideoInfoBase v : finished) {
					video = v.getCreateTime() > video.getCreateTime() ? v : video;
				}
			}
		}
		return video;
	}
	
	/** 调用了{@link Muxer}的实现 */
	public void setForceSoftwareEncoding(boolean force, boolean recordAudioOnly) {
		muxer.setForceSoftwareEncoding(force, recordAudioOnly);
	}
	
	protected void pushToMediaStore(String path) {
		try {
			MediaScannerConnection.scanFile(MobSDK.getContext(),
					new String[] {
						path,
					}, 
					new String[] {
						"video/mp4",
					}, 
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							BizLogger.getInstance().d("MediaScannerConnection >>> path: " + path);
							BizLogger.getInstance().d("MediaScannerConnection >>>  uri: " + uri);
						}
					});
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		}
	}
	
	public MP4[] listVideos() throws Throwable {
		MP4[] as;
		ArrayList<VideoInfoBase> arr = VideoInfoBase.listAll();
		// Records with an empty path or a missing file are left out; if none remain, the reflected
		// array has length 0.
		if (arr != null && arr.size() != 0) {
			ArrayList<VideoInfoBase> l = new ArrayList<VideoInfoBase>();
			for (VideoInfoBase vib : arr) {
				String path = vib.getPath();
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					l.add(vib);
				}
			}
			String className = ReflectHelper.getName(MP4.class);
			as = (MP4[]) ReflectHelper.newInstance("[" + className, l.size());
			for (int i = 0; i < as.length; i++) {
				as[i] = (MP4) ReflectHelper.newInstance(className, l.get(i));
			}
			if (as.length > 0) {
				Arrays.sort(as, new Comparator<MP4>() {
					public int compare(MP4 a, MP4 b) {
						// Compares the sign of the long difference instead of casting it to int,
						// which avoids overflow; the sort is ascending, so the newest video comes
						// last.
						long v = a.getCreateTime() - b.getCreateTime();
						return v > 0? 1 : (v < 0? -1 : 0);
					}
				});
			}
		} else {
			as = new MP4[0];
		}
		return as;
	}
	
	public MP4 lastVideo() throws Throwable {
		MP4 last = null;
		MP4[] as = listVideos();
		if (as != null && as.length > 0) {
			// The newest video, because listVideos sorts by ascending create time; null if none
			// exist.
			last = as[as.length - 1];
		}
		return last;
	}
	
	/** 设置视频的描述信息 */
	public void setText(String text) {
		this.text = text;
	}
	
	/** 设置自定义信息到分享视频，增加自定义属性 */
	public void addCustomAttr(String key, String value) {
		// The map is created on first use; adding a key again replaces its value.
		if (customAttrs == null) {
			customAttrs = new HashMap<String, String>();
		}
		customAttrs.put(key, value);
	}
	
	/** 设置自定义信息到分享视频，增加自定义属性 */
	public void addAttrData(String key, String value) {
		addCustomAttr(key, value);
	}
	
	protected void fillAttrs(VideoInfoBase vi) {
		// Applied both on stop and in showLastVideoOffLine, so the text and attributes current at
		// that moment are written into the record.
		if (vi != null) {
			vi.setText(text);
			vi.setCustomAttrs(customAttrs);
		}
	}
	
	/** 设置自定义平台 */
	public final static void addCustomPlatform(String name, CustomPlatform platform) {
		MilaLia.addCustomPlatform(name, platform);
	}
	
	public int[] calculateVideoSize(int rawWidth, int rawHeight) {
		boolean portrait;
		int[] rawSize, destSize;
		// The raw size is put in landscape order (long side first) so it can be compared with the
		// landscape limits; portrait remembers how to swap it back.
		if (rawWidth < rawHeight) {
			portrait = true;
			rawSize = new int[] {
				rawHeight,
				rawWidth,
			};
		} else {
			portrait = false;
			rawSize = new int[] {
				rawWidth,
				rawHeight,
			};
		}
		
		destSize = new int[] {
			maxWidth,
			maxHeight,
			};
		// Scaled only when a side exceeds the limit; smaller sizes are kept as they are.
		if (rawSize[0] > destSize[0] || rawSize[1] > destSize[1]) {
			rawSize = BitmapHelper.fixRect(rawSize, destSize);
		}
		int tmpWidth = !portrait? rawSize[0] : rawSize[1];
		// Rounds to the nearest multiple of 32, with a remainder of exactly 16 rounding down.
		// Example: raw 1080x1920 in portrait gives tmpWidth 1080, remainder 24, so 1088.
		if (tmpWidth % 32 > 0) {
			int mod = tmpWidth % 32;
			if (mod > 16) {
				tmpWidth += 32 - mod;
			} else {
				tmpWidth -= mod;
			}
		}
		
		int orientation = MobSDK.getContext().getResources().getConfiguration().orientation;
		int width, height;
		// In the example, a portrait device aligns against rawWidth 1080, giving 1088. Height is
		// 1088*1920/1080 = 1934, floored to a multiple of 16, which is 1920; the result is
		// 1088x1920.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = alignVideoDimension(tmpWidth, rawWidth);
		} else {
			width = alignVideoDimension(tmpWidth, rawHeight);
		}
		height = width * rawHeight / rawWidth;
		height -= height % 16;
		
		// Android 7.0 以下，按FrameCapturer支持的宽度调整
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Below Android 7.0, a usable first entry replaces the width, and the height is
			// recalculated from the raw aspect ratio.
			int[] supportedSize = FrameCapturer.getSupportedSize(width, height);
			if (supportedSize != null && supportedSize.length > 0 && supportedSize[0] != -1) {
				width = supportedSize[0];
				height = width * rawHeight / rawWidth;
				height -= height % 16;
			}
		}
		
		return new int[] { width, height };
	}

	public void showLocalVideos(Bitmap customBackground) {
		MilaLia.showLocalVideos(customBackground, null);
	}

	public void showLocalVideos(Bitmap customBackground, Runnable runnable) {
		MilaLia.showLocalVideos(customBackground, runnable);
	}
	/**
	 * Rounds ref up to a multiple of 32, then moves from it toward dimension in whole steps of
	 * 128, cutting the difference toward zero. Example: dimension 1088 and ref 1000 give ref 1024
	 * and difference 64, which becomes 0, so 1024; dimension 1000 and ref 1088 give -88, also 0,
	 * so 1088.
	 */
	private int alignVideoDimension(int dimension, int ref) {
		int mod = ref % 32;
		if (mod != 0) {
			ref += 32 - mod;
		}
		mod = dimension - ref;
		return (ref + mod) - (mod % 128);
	}
	
}
