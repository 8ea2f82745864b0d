// Stand-in for the recorder maker's tool library (com.mob): a plain background looper thread.
package com.mob.tools;

import android.os.HandlerThread;

public class MobHandlerThread extends HandlerThread {
	public MobHandlerThread() {
		super("MobHandlerThread");
	}
}
