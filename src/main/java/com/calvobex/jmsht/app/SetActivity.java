/*
 * Settings screen offering back navigation, a link to the password-change screen and logout.
 * onCreate registers the screen with the app-wide managers, opens the "person" preferences and a
 * PreferencesHelper, then wires the click listener to each control. onClick dispatches on the
 * tapped view's id, and the logout path asks for confirmation in a dialog before clearing the
 * stored login state.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.PreferencesHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设置页
 */
public class SetActivity extends Activity implements OnClickListener {
	private LayoutInflater inflater;
	private Button back, exit;
	private PreferencesHelper ph;
	/**
	 * Rebuilt on each tap of exit; the confirm and cancel listeners read this field rather than a
	 * local, so they act on whichever dialog was created last.
	 */
	private Dialog dialog1; 
	private RelativeLayout changePwd;
	/**
	 * Holds the "person" preferences file, where logout blanks the saved userpwd.
	 */
	private SharedPreferences preference;
	private ExecutorService fixedThreadPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the process-wide default handler, so uncaught exceptions on any thread, not
		// only this screen's, go to AppException's handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		this.fixedThreadPool = Executors.newFixedThreadPool(3);
		preference = getSharedPreferences("person", Context.MODE_PRIVATE);
		ph = new PreferencesHelper(this, "anziDate");
		initview();
	}

	/**
	 * 声明view
	 */
	private void initview() {
		back = (Button) findViewById(R.id.back);
		// The back button and its surrounding backrl layout share this listener, and onClick
		// handles both ids the same way.
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		changePwd = (RelativeLayout) findViewById(R.id.changePwd);
		changePwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.changePwd://更改密码
			Intent i3 = new Intent();
			i3.setClass(SetActivity.this, ChangePwdActivity.class);
			startActivity(i3);
			break;
		case R.id.exit:
			dialog1 = new Dialog(SetActivity.this, R.style.dialog1);
			inflater = LayoutInflater.from(SetActivity.this);
			View vv = inflater.inflate(R.layout.activity_suredelete3, null);
			View sure = vv.findViewById(R.id.sure);
			View cancle = vv.findViewById(R.id.cancle);
			dialog1.setContentView(vv);
			//调整dialog背景大小
			Window window = dialog1.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; // 设置参数
			// Offsets the dialog vertically by the full display height while its width fills the
			// screen and its height wraps the content.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			// Applies the edited x, y, width and height to the dialog window before it is shown.
			dialog1.onWindowAttributesChanged(wl);
			dialog1.show();
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						// Logout clears three things: the IsLogin flag in the anziDate helper, the
						// in-memory Constant.sigen, and the stored userpwd. commit writes
						// synchronously, so the password is blank before the dialog closes.
						ph.setValue("IsLogin", false);
						Constant.sigen = "";
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("userpwd", "");
						editor.commit();
						dialog1.dismiss();
						AppManager.getAppManager().finishActivity();
					}
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						dialog1.dismiss();
					}
				}
			});
			dialog1.setContentView(vv);
			dialog1.show();
			break;
		default:
			break;
		}
	}
}
