/*
 * Shows a password-reset success screen that closes itself after a delay or when Back is pressed.
 * onCreate registers the activity with AppManager, installs the app-wide uncaught exception
 * handler and schedules a one-shot Timer task. onDestroy cancels that timer and clears
 * Constant.sigen whichever way the screen ends.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdSucceedActivity extends BaseFragmentActivity implements OnClickListener {

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpwdsucceed_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Constant.sigen = "";
				runOnUiThread(new Runnable() {// 在主线程关闭
					@Override
					public void run() {
						AppManager.getAppManager().finishActivity();
					}
				});
			}
		};
		// After 3000 ms the task clears Constant.sigen on the Timer's own thread, then finishes the
		// current activity through AppManager on the UI thread.
		timer.schedule(task, 3000);

	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the task if it has not started yet, so it cannot call finishActivity
		// after the screen is gone. Clearing Constant.sigen here as well leaves it empty after a
		// timeout, Back or any other close.
		if (timer != null) {
			timer.cancel();
		}
		Constant.sigen = "";
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back is consumed by returning true, so the default handling does not run. AppManager is
		// asked to finish both the current activity and FindPwdActivity. Every other key goes to
		// the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			AppManager.getAppManager().finishActivity(FindPwdActivity.class);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
}
