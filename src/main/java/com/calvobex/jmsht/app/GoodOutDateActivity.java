/*
 * Shows the item-removed notice. The back view is the only view given a listener here, so any
 * click closes the newest live activity through AppManager. That is normally this page, because it
 * registered itself on creation.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;

/**
 * 商品已下架
 */
public class GoodOutDateActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goodoutdate);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}
}
