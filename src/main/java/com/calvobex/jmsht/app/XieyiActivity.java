/*
 * Shows the registration agreement, read from a raw resource, in a page without a title bar; it
 * registers with AppManager and closes through it on a click.
 */
package com.calvobex.jmsht.app;

import java.util.Scanner;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

/**
 * 用户注册协议
 */
public class XieyiActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xieyi);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.back).setOnClickListener(this);
		Scanner scanner = new Scanner(
				getResources().openRawResource(R.raw.xieyisu), "UTF-8");
		try {
			((TextView) findViewById(R.id.xieyi)).setText(scanner.useDelimiter("\\A").next());
		} finally {
			scanner.close();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view is given this listener here.
		AppManager.getAppManager().finishActivity();
	}
}
