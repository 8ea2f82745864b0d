package cn.milalia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.milalia.recorder.Recorder;
import cn.milalia.recorder.media.MP4;

import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The example (README): records about 1.5 s of generated RGB565 frames with a copied tone as
 * sound into target/example-videos, then lists the videos.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordExample {
	/**
	 * 45 frames at 30 a second is 1.5 s of video. Sound is 8000 Hz mono.
	 */
	public static final int WIDTH = 320, HEIGHT = 240, FRAMES = 45, RATE = 8000;

	/**
	 * Plays the game's part: a moving gradient (filled with relative puts) and a 440 Hz tone,
	 * paced at 30 frames a second.
	 */
	public static int record(Recorder recorder, int frames) throws Exception {
		int offered = 0;
		// 8000 / 30 = 266 samples per frame, which is 532 bytes.
		short[] tone = new short[RATE / 30];
		for (int f = 0; f < frames; f++) {
			ByteBuffer frame = recorder.getInputFrameBuffer();
			// A null buffer skips the frame uncounted, but sound is still offered.
			if (frame != null) {
				for (int i = 0; i < WIDTH * HEIGHT; i++) {
					int x = i % WIDTH, y = i / WIDTH;
					// Red fills 5 bits at 11, green 6 bits at 5, blue 5 bits. Each value stays
					// within its field's width.
					int p = ((x + f * 4) % 32) << 11 | (y % 64) << 5 | (f % 32);
					// Low byte first, the order YUVConverter reads RGB565 in. Each pixel advances
					// the position by 2, so a frame is 153600 bytes.
					frame.put((byte) p).put((byte) (p >> 8));
				}
				recorder.offerFrame(frame);
				offered++;
			}
			ByteBuffer sound = ByteBuffer.allocate(tone.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < tone.length; i++) {
				// The phase uses the running sample index f * 266 + i, so the tone continues
				// across chunks.
				sound.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (f * tone.length + i) / RATE)));
			}
			recorder.offerSample(sound.array(), 0, sound.capacity());
			// 33 ms per frame paces the loop at about 30 frames a second.
			Thread.sleep(33);
		}
		return offered;
	}

	public static void idle() {
		// Runs the tasks posted to the main looper. The recorder's state changes show only after
		// this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays Android's part, which Robolectric leaves out: the manifest's provider starts the library. */
	public static void startLibrary() {
		Robolectric.setupContentProvider(MobSDK.Provider.class);
	}

	@Test
	public void recordAndList() throws Throwable {
		startLibrary();
		Recorder recorder = new Recorder("example-key");
		recorder.setCacheFolder(new File("target/example-videos").getAbsolutePath());
		recorder.setFrameSize(WIDTH, HEIGHT);
		// RATE / 30 * 2 = 532 bytes, one chunk of 16-bit mono per frame.
		recorder.prepareSoundCopying(RATE, 1, RATE / 30 * 2);
		recorder.setText("example video");
		recorder.start();
		idle();
		System.out.println("state after start: " + recorder.getState());
		System.out.println("frames offered: " + record(recorder, FRAMES));
		recorder.stop();
		idle();
		System.out.println("state after stop: " + recorder.getState());
		for (MP4 video : recorder.listVideos()) {
			System.out.println("video " + video.getPath() + " " + new File(video.getPath()).length() + " bytes, created "
					+ video.getCreateTime());
		}
	}
}
