/*
 * Makes one process-wide handler that saves every uncaught exception's stack trace to external
 * storage and then chains to the handler it replaced.
 */
package com.qualazo.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default uncaught-exception handler: writes the trace to bbt/crash-<time>.txt on external storage,
 * then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * The context is not used.
	 */
	public void init(Context context) {
		// Every screen calls init; only the first call keeps the previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(Environment.getExternalStorageDirectory(), "bbt");
		dir.mkdirs();
		// The millisecond timestamp in the name keeps one crash from overwriting another's file.
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
			ex.printStackTrace(pw);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no previous handler, nothing more is done here after writing the file.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
