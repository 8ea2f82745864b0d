package cn.milalia.recorder.media;

import cn.milalia.core.biz.VideoInfoBase;

/** A recorded video, as the game sees it. */
public class MP4 {
	/**
	 * A view over the record, so later changes to the record show through it.
	 */
	private final VideoInfoBase info;

	public MP4(VideoInfoBase info) {
		this.info = info;
	}

	public long getCreateTime() {
		return info.getCreateTime();
	}

	public String getPath() {
		return info.getPath();
	}
}
