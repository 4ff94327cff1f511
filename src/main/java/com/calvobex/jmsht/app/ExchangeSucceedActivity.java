/*
 * Shows the exchange-succeeded page and registers it with the activity stack and the crash
 * handler. Both the back button and the surrounding back area start the home tab screen. On that
 * path this page is neither finished nor removed from the stack.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

/**
 * 兑换成功，返回首页
 */
public class ExchangeSucceedActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button back;
	private LinearLayout backLin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchangesucceed_activity_layout);
		
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		backLin = (LinearLayout) findViewById(R.id.backLin);
		backLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLin:
		// The two ids fall through to the same case, so tapping either view has the same effect.
		case R.id.back:
			Intent i = new Intent();
			// The application context is used as the source of the intent, not this activity.
			i.setClass(getApplicationContext(), HomeTabActivity.class);
			startActivity(i);
			break;
			
		default:
			break;
		}
	}
}
