/*
 * Logs any uncaught exception with its thread name, then forwards it to the default handler that
 * was in place when the single instance was first built. The instance is created once and then
 * reused, so each screen installing it again keeps that first handler.
 */
package com.calvobex.jmsht;

import android.util.Log;

/**
 * 程序崩溃时的处理：记下异常，再交给系统原来的处理（结束程序）
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	private static final long serialVersionUID = 1L;
	private static AppException instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static Thread.UncaughtExceptionHandler getAppExceptionHandler() {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppException", "程序异常：" + thread.getName(), ex);
		// When no earlier handler existed, only the log line runs.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
