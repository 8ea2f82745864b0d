/*
 * Sends debug, info and warning logs to Android's Log under one tag, so every message from the
 * library can be filtered together.
 */
package cn.milalia.core.biz;

import android.util.Log;

public class BizLogger {
	private static final String TAG = "MilaLia";
	private static final BizLogger instance = new BizLogger();

	public static BizLogger getInstance() {
		return instance;
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void i(String msg) {
		Log.i(TAG, msg);
	}

	public void w(Throwable t) {
		Log.w(TAG, t);
	}
}
