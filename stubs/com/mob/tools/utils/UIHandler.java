// Stand-in for the recorder maker's tool library (com.mob): hands a message to a callback on the
// main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	private static Handler handler;

	public static boolean sendEmptyMessage(int what, final Handler.Callback callback) {
		synchronized (UIHandler.class) {
			if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
				handler = new Handler(Looper.getMainLooper());
			}
		}
		final Message msg = Message.obtain();
		msg.what = what;
		return handler.post(new Runnable() {
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
