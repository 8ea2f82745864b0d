/*
 * Opens the mic at 44100 Hz, mono, 16-bit, and reads blocks in a loop, handing each to
 * Recorder.offerSample. It stops when the recorder reports stopping or stopped, a read fails, or
 * anything throws. The AudioRecord is released in every case, and getSampleRate lets the recorder
 * configure its output to match.
 */
package cn.milalia.recorder.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.milalia.core.biz.BizLogger;
import cn.milalia.recorder.Recorder;

/** Reads 16-bit mono PCM from the mic and offers it to the recorder until it is stopped. */
public class MicRecorderThread extends Thread {
	private static final int SAMPLE_RATE = 44100;
	private final Recorder recorder;

	public MicRecorderThread(Recorder recorder) {
		super("MicRecorderThread");
		this.recorder = recorder;
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	@Override
	public void run() {
		// At least 100 ms of sound, 44100 / 10 × 2 = 8820 bytes, or the device minimum if that is
		// larger; a negative error from getMinBufferSize still leaves 8820.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
		AudioRecord record = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			byte[] buffer = new byte[bufferSize];
			// State is checked once per read, so a stop takes effect only after the current block
			// returns.
			while (recorder.getState() != Recorder.STATE_STOPPED && recorder.getState() != Recorder.STATE_STOPING) {
				int read = record.read(buffer, 0, buffer.length);
				if (read > 0) {
					recorder.offerSample(buffer, 0, read);
				} else if (read < 0) {
					break;
				}
			}
		} catch (Throwable t) {
			BizLogger.getInstance().w(t);
		} finally {
			if (record != null) {
				record.release();
			}
		}
	}
}
