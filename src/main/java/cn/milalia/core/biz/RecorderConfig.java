package cn.milalia.core.biz;

/** Settings shared by the recorder and its encoders. */
public class RecorderConfig {
	/**
	 * One instance for the whole process, so a value stays set across recordings until it is set
	 * again.
	 */
	private static final RecorderConfig instance = new RecorderConfig();
	private long minDuration = -1;
	private String outputPath;

	public static RecorderConfig getInstance() {
		return instance;
	}

	/** -1 while unset. */
	public long getMinDuration() {
		return minDuration;
	}

	public void setMinDuration(long millis) {
		minDuration = millis;
	}

	/** The file the video being recorded is written to. */
	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Muxer.start sets this to the video record's path at every start.
	 */
	public void setOutputPath(String path) {
		outputPath = path;
	}
}
