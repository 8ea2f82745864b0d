package cn.milalia.recorder;

/**
 * Called with the recorder whose state changed, so one listener can serve several recorders.
 */
public interface OnRecorderStateListener {
	/** state is one of Recorder's STATE_ values. */
	void onStateChange(Recorder recorder, int state);
}
