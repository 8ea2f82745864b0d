/*
 * Installs itself as the process-wide default uncaught-exception handler while remembering
 * whichever handler was set before. On a crash it can write a timestamped log with device details
 * and the stack trace under the app's files directory, then passes the exception on to the
 * remembered handler. init must run before any crash, since saveCrashLog reads the context that
 * init stores.
 */
package com.prirolia.plugin.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a log file, then hands it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler _instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (_instance == null) {
			_instance = new CrashHandler();
		}
		return _instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check stops a second init from recording this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Writing the log depends on the flag, but when a previous handler exists it is always
		// called afterwards, so the exception still reaches it.
		if (AppConfig.LOG_ERR_SAVE) {
			saveCrashLog(ex);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** Returns the log file, or null when it could not be written. */
	public File saveCrashLog(Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		File dir = new File(context.getFilesDir(), AppConfig.APP_NAME);
		// The seconds-precision time plus the epoch milliseconds keeps two crashes in the same
		// second from sharing one file name.
		File file = new File(dir, "crash-" + time + "-" + System.currentTimeMillis() + ".log");
		try {
			dir.mkdirs();
			FileWriter writer = new FileWriter(file);
			writer.write("time: " + time + "\n");
			writer.write("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (" + Build.VERSION.SDK_INT + ")\n");
			writer.write(Log.getStackTraceString(ex));
			writer.close();
			return file;
		} catch (Exception e) {
			Log.e("CrashHandler", "crash log not written", e);
			return null;
		}
	}
}
