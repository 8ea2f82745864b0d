/*
 * Applies a process-wide orientation code, set statically before creation, by requesting that
 * orientation and calling the matching subclass hook; UiHelper reads the same code.
 */
package cn.milalia.core.gui;

import com.mob.tools.FakeActivity;

public class OrientationActivity extends FakeActivity {
	private static int orientation = 0; // 界面方向 1竖屏,2横屏,0默认

	public static void setOrientation(int orientation) {
		OrientationActivity.orientation = orientation;
	}

	public static int getOrientation() {
		return orientation;
	}

	@Override
	public void onCreate() {
		// Codes other than 1 or 2 request nothing and call no hook.
		if (orientation == 1) {
			requestPortraitOrientation();
			setupPortrait();
		} else if (orientation == 2) {
			requestLandscapeOrientation();
			setupLandscape();
		}
	}

	@Override
	protected boolean disableScreenCapture() {
		return super.disableScreenCapture();
	}

	/**
	 * 竖屏时调用，由子类实现
	 */
	protected void setupPortrait() {

	}

	/**
	 * 横屏时调用，由子类实现
	 */
	protected void setupLandscape() {

	}
}
