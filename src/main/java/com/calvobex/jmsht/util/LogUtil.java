/*
 * Forwards messages to android.util.Log at five levels, tagged with the runtime class name of the
 * given Context, so context must be non-null. For example, an activity logs under its own fully
 * qualified class name.
 */
package com.calvobex.jmsht.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	/**
	 * Compile-time switch; setting it to false silences every level.
	 */
	private final static boolean flag = true;

	public final static void i(@SuppressWarnings("rawtypes") Context context, String str) {
		if (flag) {
			Log.i(context.getClass().getName(), str);
		}
	}

	public final static void e(@SuppressWarnings("rawtypes") Context context, String str) {
		if (flag) {
			Log.e(context.getClass().getName(), str);
		}
	}

	public final static void w(@SuppressWarnings("rawtypes") Context context, String str) {
		if (flag) {
			Log.w(context.getClass().getName(), str);
		}
	}

	public final static void d(@SuppressWarnings("rawtypes") Context context, String str) {
		if (flag) {
			Log.d(context.getClass().getName(), str);
		}
	}

	public final static void v(@SuppressWarnings("rawtypes") Context context, String str) {
		if (flag) {
			Log.v(context.getClass().getName(), str);
		}
	}

}
