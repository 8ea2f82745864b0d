package cn.milalia.recorder;

import java.nio.ByteBuffer;

/** Where the recorder's encoded video and its sound go. */
public interface MediaOutput {
	/** type holds MediaCodec's buffer flags: key frame, or codec config (SPS/PPS). */
	int TYPE_KEY_FRAME = 1;
	/**
	 * These values equal MediaCodec's BUFFER_FLAG_KEY_FRAME and BUFFER_FLAG_CODEC_CONFIG, so the
	 * codec's flags pass through unchanged. Test them with a bit mask.
	 */
	int TYPE_CODEC_CONFIG = 2;

	/** size bytes of H.264 (Annex B) from data's position; pts in microseconds. */
	void onVideo(ByteBuffer data, int size, long pts, int type);

	/** 16-bit little-endian PCM at the recorder's sample rate and channel count. */
	void onAudio(byte[] samples, int offset, int count);
}
