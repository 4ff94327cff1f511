/*
 * Shows an order's number and amount from the money and orderno Intent extras and offers two ways
 * on: choosing a card in SelectCardActivity1 or adding one through SelectPayModeActivity. Both
 * targets receive the same two extras unchanged.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoCardPayActivity extends Activity implements OnClickListener {

	private Button back;
	private Button selectCard;
	private Button addCard;
	private TextView orderNum;
	private TextView orderMoney;
	private String orderno;
	private String money;
	private ExecutorService fixedThreadPool;
	private int bank_status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_card_pay);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());// 注册App异常崩溃处理器
		AppManager.getAppManager().addActivity(this);// 加入Activity堆栈顶部,为了可以更好的管理界面
		fixedThreadPool = Executors.newFixedThreadPool(3);
		Intent i = getIntent();
		money = i.getStringExtra("money");
		orderno = i.getStringExtra("orderno");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		selectCard = (Button) findViewById(R.id.selectCard);
		selectCard.setOnClickListener(this);
		addCard = (Button) findViewById(R.id.addCard);
		addCard.setOnClickListener(this);
		orderNum = (TextView) findViewById(R.id.orderNum);
		orderMoney = (TextView) findViewById(R.id.orderMoney);
		orderNum.setText(orderno);
		// The amount gets the 元 suffix, e.g. money "25.00" displays as "25.00元"; a missing extra
		// shows "null元".
		orderMoney.setText(money + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.selectCard:
			// Forwards money and orderno exactly as received, so the next screen sees the same
			// strings.
			Intent i = new Intent(NoCardPayActivity.this,SelectCardActivity1.class);
			i.putExtra("money", money);
			i.putExtra("orderno", orderno);
			startActivity(i);
			break;
		case R.id.addCard:
				// The add-card path goes to payment-mode selection with the same two extras.
				Intent modeIntent = new Intent(NoCardPayActivity.this, SelectPayModeActivity.class);
				modeIntent.putExtra("money", money);
				modeIntent.putExtra("orderno", orderno);
				startActivity(modeIntent);
			break;
		default:
			break;
		}
	}
}
