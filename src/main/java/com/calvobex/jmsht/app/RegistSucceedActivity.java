/*
 * Shows the registration-succeeded page and registers it with AppManager. Tapping back opens the
 * home tab screen and then closes the newest live activity.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

/**
 * 注册成功，回到首页
 */
public class RegistSucceedActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registsucceed_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Home is started before finishing, so the user lands on the home tab rather than on the
		// screen below this one.
		startActivity(new Intent(getApplicationContext(), HomeTabActivity.class));
		AppManager.getAppManager().finishActivity();
	}
}
