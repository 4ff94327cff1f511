/*
 * Shows the reset-failed page and closes itself after three seconds using a one-shot Timer. finish
 * is posted to the UI thread because the timer task runs on the Timer's own thread. The page stays
 * in AppManager's stack, but currentActivity skips it once it is finishing.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.view.Window;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码失败，3 秒后关闭，回到上一页重试
 */
public class ResetPwdFailActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpwdfail_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The task runs only once, so the timer is cancelled and its thread can end.
				timer.cancel();
				runOnUiThread(new Runnable() {// 在主线程关闭
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, 3000);
	}
}
