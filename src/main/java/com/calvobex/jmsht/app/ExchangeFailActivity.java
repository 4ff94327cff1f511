/*
 * Shows the exchange-failure screen, whose back button and back row both lead to HomeTabActivity.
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

public class ExchangeFailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button back;
	private LinearLayout backLin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchangefail_activity_layout);
		
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		
		// Both the button and the surrounding row are routed to onClick, so either one acts as
		// back.
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		backLin = (LinearLayout) findViewById(R.id.backLin);
		backLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLin:
		case R.id.back:
			// A plain intent with no flags starts HomeTabActivity; this activity does not finish
			// itself, so it stays below the new one in the back stack.
			Intent i = new Intent();
			i.setClass(getApplicationContext(), HomeTabActivity.class);
			startActivity(i);
			break;
			
		default:
			break;
		}
	}
}
