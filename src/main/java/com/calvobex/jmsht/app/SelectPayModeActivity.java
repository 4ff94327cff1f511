/*
 * Reads bankName, number, money and orderno from the launching Intent and forwards them unchanged
 * to one of two card-entry screens, AddNewCardActivity or AddNewCardActivity1, depending on which
 * button is pressed. The back button closes this screen through AppManager, while the two forward
 * buttons leave it open beneath the new screen.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择支付方式界面
 *
 */
public class SelectPayModeActivity extends Activity implements View.OnClickListener {

	private Button storagecard;
	private Button xinyongcard;
	
	private ExecutorService fixedThreadPool;
	//通道
	private String bank;
	private String number;
	private String money;
	private String orderno;
	private Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectpaymode);

		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		
		Intent i = getIntent();
		// Read under the key "bankName" but forwarded under the key "bank".
		bank = i.getStringExtra("bankName");
		number = i.getStringExtra("number");
		money = i.getStringExtra("money");
		orderno = i.getStringExtra("orderno");
		initview();
	}

	/**
	 * 初始化布局
	 */
	private void initview() {
		storagecard = (Button) findViewById(R.id.storagecard);
		storagecard.setOnClickListener(this);
		xinyongcard = (Button) findViewById(R.id.xinyongcard);
		xinyongcard.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storagecard:
			Intent intent1 = new Intent();
			// This activity is not finished, so pressing back on the next screen returns here.
			intent1.setClass(getApplicationContext(), AddNewCardActivity.class);
			intent1.putExtra("bank",bank);
			intent1.putExtra("number", number);
			intent1.putExtra("money", money);
			intent1.putExtra("orderno", orderno);
			startActivity(intent1);
				
			break;
		case R.id.xinyongcard:
			Intent intent2 = new Intent();
			// Receives the same four extras as the first option and differs only in the target
			// activity.
			intent2.setClass(getApplicationContext(), AddNewCardActivity1.class);
			intent2.putExtra("bank", bank);
			intent2.putExtra("number", number);
			intent2.putExtra("money", money);
			intent2.putExtra("orderno", orderno);
			startActivity(intent2);
			break;
		case R.id.back:
			// Closes through AppManager, where onCreate registered this activity.
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
}
