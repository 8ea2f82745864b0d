package cn.milalia.recorder.gl;

/** How the game's frames are read: OpenGL ES 3 gives 4-byte RGBA pixels, ES 2 RGB565. */
public class GlConfig {
	/**
	 * Read by Muxer.start, so it must be set before a recording starts to apply to it.
	 */
	private static boolean useES3;

	public static void setUseES3(boolean useES3) {
		GlConfig.useES3 = useES3;
	}

	public static boolean isUseES3() {
		return useES3;
	}
}
