package cn.milalia.core.biz;

/** A platform the game adds to the preview page; its button hands it the video to share. */
public abstract class CustomPlatform {
	/**
	 * Called on the main thread, from the share button's click.
	 */
	public abstract void share(VideoInfoBase video);
}
