/*
 * Tracks open activities in one static stack shared by the whole process. Screens push themselves
 * when created, and the finish methods remove and close them. currentActivity first drops top
 * entries that are already finishing, so finishActivity closes the newest live screen. exitApp
 * closes every screen and then kills the process.
 */
package com.calvobex.jmsht;

import java.util.Iterator;
import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * Activity 栈：打开的页面依次加入，关闭时从栈中移除
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 当前（最后加入、尚未关闭）的 Activity，没有时为 null */
	public Activity currentActivity() {
		// 已经自行关闭的页面不再算数
		while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing()) {
			// A screen that called finish itself is dropped here, so it is never returned or
			// finished twice.
			activityStack.pop();
		}
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 关闭当前的 Activity */
	public void finishActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 关闭该类的所有 Activity */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				// Removing through the iterator lets the scan continue without a
				// ConcurrentModificationException. Only exact class matches are closed; subclasses
				// are not matched.
				it.remove();
				activity.finish();
			}
		}
	}

	/** 关闭所有 Activity */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// The stack is cleared after the loop, because removing inside a for-each would throw.
		activityStack.clear();
	}

	/** 退出程序 */
	public void exitApp(Context context) {
		finishAllActivity();
		// finishAllActivity runs first so screens get their finish calls before the process ends.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
