/*
 * Robolectric tests of the Recorder, from start through to the saved file. setUp gives each test a
 * fresh recorder with the example's frame size, no minimum duration and a listener that logs every
 * state change. Recording tests drive it with RecordExample's generated frames and tone, idle the
 * main looper after each start, pause, resume and stop so posted work runs, then read the
 * resulting MP4 with the jcodec demuxer. Other tests cover the I420 converter, choosing an encoder
 * from shadowed MediaCodec lists, size and bitrate arithmetic, and the listing of saved videos.
 */
package cn.milalia.recorder;

import static cn.milalia.RecordExample.HEIGHT;
import static cn.milalia.RecordExample.WIDTH;
import static cn.milalia.RecordExample.idle;
import static cn.milalia.RecordExample.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import cn.milalia.RecordExample;
import cn.milalia.core.biz.RecorderUtils;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.recorder.media.MP4;
import cn.milalia.recorder.media.YUVConverter;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A folder under /dev/shm, a separate memory-backed file system on Linux, so a video finished
	 * elsewhere cannot reach it by a plain rename.
	 */
	@Rule
	public TemporaryFolder sharedMemory = new TemporaryFolder(new File("/dev/shm"));
	/**
	 * Every state the listener reported, in order; tests compare it with exact sequences.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	private Recorder recorder;

	@Before
	public void setUp() {
		RecordExample.startLibrary();
		recorder = new Recorder("key");
		recorder.setOnRecorderStateListener((r, state) -> states.add(state));
		recorder.setFrameSize(WIDTH, HEIGHT);
		recorder.setMinDuration(0);
	}

	/**
	 * Records the given number of frames and returns the recorder's last video, or null when none
	 * was kept.
	 */
	private MP4 recordOne(int frames) throws Throwable {
		recorder.start();
		idle();
		record(recorder, frames);
		recorder.stop();
		idle();
		return recorder.lastVideo();
	}

	/**
	 * Returns the video track, then the first audio track, or null in the second slot when the
	 * file has no audio.
	 */
	private static DemuxerTrack[] tracks(String path) throws Exception {
		MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(path)));
		return new DemuxerTrack[] { demuxer.getVideoTrack(), demuxer.getAudioTracks().isEmpty() ? null : demuxer.getAudioTracks().get(0) };
	}

	@Test
	public void micRecordingIsSavedAsH264Mp4WithItsAttributes() throws Throwable {
		// Fake microphone: each read sleeps as long as that many bytes last at two bytes per
		// sample and 44100 samples a second, then reports them all read, so mic sound arrives at
		// real-time pace; for example 8820 bytes sleep 100 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / 2 / 44100);
				} catch (InterruptedException e) {
					return -1;
				}
				return size;
			}
		});
		recorder.setCacheFolder(folder.getRoot().getPath());
		recorder.setText("level 3");
		recorder.addCustomAttr("score", "42");
		MP4 video = recordOne(30);
		// In order: starting, started, stopping, stopped.
		assertEquals(List.of(Recorder.STATE_STARTING, Recorder.STATE_STARTED, Recorder.STATE_STOPING, Recorder.STATE_STOPPED), states);
		assertEquals(folder.getRoot(), new File(video.getPath()).getParentFile());
		DemuxerTrack[] tracks = tracks(video.getPath());
		assertEquals(Codec.H264, tracks[0].getMeta().getCodec());
		// 30 frames were attempted at about 30 a second; the bound of 15 leaves room for frames
		// skipped when no input buffer was handed out.
		assertTrue(tracks[0].getMeta().getTotalFrames() > 15);
		// The fake mic runs through about one second of recording, so the audio track must pass
		// half a second.
		assertTrue(tracks[1].getMeta().getTotalDuration() > 0.5);
		VideoInfoBase info = VideoInfoBase.listAll().get(0);
		assertEquals(0, info.getStatus());
		assertEquals("level 3", info.getText());
		assertEquals("42", info.getCustomAttrs().get("score"));
		// The saved path is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
	}

	@Test
	public void videoIsMovedToACacheFolderOnAnotherFileSystem() throws Throwable {
		recorder.disableMic();
		recorder.setCacheFolder(sharedMemory.getRoot().getPath());
		assertEquals(sharedMemory.getRoot(), new File(recordOne(5).getPath()).getParentFile());
		// The temporary video in the cache's srec_tmp folder must be gone once it has been moved.
		assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "srec_tmp/x264.mp4").exists());
	}

	@Test
	public void copiedStereoSoundLastsAsLongAsItsSamples() throws Throwable {
		// 44100 Hz stereo with 17640-byte chunks; the returned buffer's array is offered ten more
		// times below.
		ByteBuffer sound = recorder.prepareSoundCopying(44100, 2, 17640);
		recorder.start();
		idle();
		record(recorder, 3);
		for (int i = 0; i < 10; i++) {
			recorder.offerSample(sound.array(), 0, sound.capacity());
		}
		recorder.stop();
		idle();
		DemuxerTrack audio = tracks(recorder.lastVideo().getPath())[1];
		AudioCodecMeta meta = audio.getMeta().getAudioCodecMeta();
		long bytes = 0;
		for (Packet p; (p = audio.nextFrame()) != null;) {
			bytes += p.getData().remaining();
		}
		// Played length: the samples in the file at the rate its sound entry gives.
		double played = bytes / 2.0 / meta.getChannelCount() / meta.getSampleRate();
		// Every offered byte counts at the prepared format. record's three frames give about 1600
		// bytes (3·8000/30·2); add 10·17640 to get 178000 bytes. Halving for 16-bit samples and
		// dividing by 44100·2 channels gives about 1.01 s.
		assertEquals((3 * RecordExample.RATE / 30 * 2 + 10 * 17640) / 2.0 / 88200, played, 0.1);
	}

	@Test
	public void pausedTimeIsLeftOutAndSettingsShapeTheOutput() throws Throwable {
		// With sound and mic both off, the file must have no audio track.
		recorder.setRecordAudio(false);
		recorder.disableMic();
		recorder.start();
		idle();
		record(recorder, 10);
		recorder.pause();
		idle();
		// No frame buffer is handed out while paused.
		assertNull(recorder.getInputFrameBuffer());
		// The pause lasts 1.5 s, and the 20 frames of about 33 ms make roughly 0.7 s, so a video
		// under 1.4 s shows the paused time was left out.
		Thread.sleep(1500);
		recorder.resume();
		idle();
		record(recorder, 10);
		recorder.stop();
		idle();
		DemuxerTrack[] tracks = tracks(recorder.lastVideo().getPath());
		assertTrue(tracks[0].getMeta().getTotalDuration() < 1.4);
		assertNull(tracks[1]);
		// 1, 2 and 7, 0 match the start and stop sequence checked earlier; 3, 4 and 5 come from
		// pause and resume, after which 2 is reported again.
		assertEquals(List.of(1, 2, 3, 4, 5, 2, 7, 0), states);
	}

	@Test
	public void pauseOrStopAskedWhileStartingIsAppliedOnceStarted() {
		recorder.disableMic();
		recorder.start();
		recorder.start();
		recorder.pause();
		idle();
		recorder.stop();
		idle();
		recorder.start();
		recorder.stop();
		idle();
		// The repeated start adds no state. The pause asked before idling shows up as 3, 4 with no
		// 2 between them, and stop adds 7, 0. A start followed at once by stop gives 1, 7, 0.
		assertEquals(List.of(1, 3, 4, 7, 0, 1, 7, 0), states);
	}

	@Test
	public void recordingShorterThanTheMinimumLeavesNoVideo() throws Throwable {
		recorder.disableMic();
		// 5 s is far above the roughly 165 ms of 5 frames, so no video or record is kept, and no
		// frame buffer is handed out afterwards.
		recorder.setMinDuration(5000);
		assertNull(recordOne(5));
		assertEquals(0, VideoInfoBase.listAll().size());
		assertNull(recorder.getInputFrameBuffer());
	}

	@Test
	public void videosWithFilesAreListedOldestFirst() throws Throwable {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			VideoInfoBase vi = new VideoInfoBase();
			vi.init();
			vi.setPath(folder.newFile().getPath());
			vi.save();
			paths.add(vi.getPath());
			Thread.sleep(5);
		}
		// A record whose file is gone is not listed; the rest come oldest first, and lastVideo is
		// the newest.
		new File(paths.get(1)).delete();
		MP4[] videos = recorder.listVideos();
		assertEquals(2, videos.length);
		assertEquals(paths.get(0), videos[0].getPath());
		assertEquals(paths.get(2), recorder.lastVideo().getPath());
	}

	@Test
	public void hardwareEncoderIsUsedWhenListedUnlessSoftwareIsForced() throws Throwable {
		// A shadowed AVC encoder with the planar YUV420 color format whose codec copies input to
		// output, so each output is exactly the I420 frame fed in: 320·240·3/2 = 115200 bytes.
		MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
						.setIsEncoder(true).setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar }).build())
				.build());
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(WIDTH * HEIGHT * 2, WIDTH * HEIGHT * 2, (in, out) -> out.put(in)));
		final List<Integer> sizes = new ArrayList<Integer>();
		recorder.setMediaOutput(new MediaOutput() {
			public void onVideo(ByteBuffer data, int size, long pts, int type) {
				sizes.add(size);
			}

			public void onAudio(byte[] samples, int offset, int count) {
			}
		});
		recorder.disableMic();
		recordOne(5);
		assertTrue(sizes.size() > 0 && sizes.get(0) == WIDTH * HEIGHT * 3 / 2);
		sizes.clear();
		recorder.setForceSoftwareEncoding(true, false);
		recordOne(5);
		// Forced software encoding produces a first frame smaller than one byte per pixel.
		assertTrue(sizes.get(0) < WIDTH * HEIGHT);
	}

	@Test
	public void rgbFramesBecomeI420AndANegativeHeightFlips() {
		// 2x2 RGB565: white, black / red, blue; RGBA the same.
		ByteBuffer rgb565 = ByteBuffer.wrap(new byte[] { -1, -1, 0, 0, 0, -8, 31, 0 });
		ByteBuffer rgba = ByteBuffer.wrap(new byte[] { -1, -1, -1, -1, 0, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, -1 });
		ByteBuffer out = ByteBuffer.allocate(6);
		YUVConverter.convert(rgb565, out, 2, 2);
		// 565 words FFFF, 0000, F800 and 001F give Y 255, 0, 76 (299·255/1000) and 29
		// (114·255/1000). Chroma comes only from the top-left pixel: for white, U and V are 0 +
		// 128, stored as byte -128.
		assertArrayEquals(new byte[] { -1, 0, 76, 29, -128, -128 }, out.array());
		YUVConverter.convert(rgba, out, 2, -2, YUVConverter.FORMAT_RGBA);
		// Height -2 makes output row 0 read source row 1 (red, blue). Chroma then comes from red:
		// U = -43095/1000 + 128 = 85, and V = 127 + 128 = 255, stored as -1.
		assertArrayEquals(new byte[] { 76, 29, -1, 0, 85, -1 }, out.array());
	}

	@Test
	public void videoSizeAndBitrateFollowTheSettings() {
		// Each expected dimension is a multiple of 16; with the default limit, 1080 becomes 1088.
		assertArrayEquals(new int[] { 1088, 1920 }, recorder.calculateVideoSize(1080, 1920));
		recorder.setMaxFrameSize(Recorder.LevelMaxFrameSize.LEVEL_1280_720);
		assertArrayEquals(new int[] { 704, 1248 }, recorder.calculateVideoSize(1080, 1920));
		recorder.setMaxFrameSize(Recorder.LevelMaxFrameSize.LEVEL_854_480);
		assertArrayEquals(new int[] { 576, 1024 }, recorder.calculateVideoSize(1080, 1920));
		assertEquals(1572864, RecorderUtils.getFrameBufferSize(Recorder.LevelMaxFrameSize.LEVEL_1280_720, Recorder.LevelVideoQuality.LEVEL_MEDIUN));
		assertEquals(54613, RecorderUtils.getFrameBufferSize(Recorder.LevelMaxFrameSize.LEVEL_400_240, Recorder.LevelVideoQuality.LEVEL_SUPER_LOW));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 4500; i++) {
			longText.append('a');
		}
		assertEquals(3, RecorderUtils.formatLongString(longText.toString()).split("\n").length);
		// Two uppercase hex digits per byte, so -1 is written as FF.
		assertEquals("000AFF", RecorderUtils.bytesToHex(new byte[] { 0, 10, -1 }));
	}
}
