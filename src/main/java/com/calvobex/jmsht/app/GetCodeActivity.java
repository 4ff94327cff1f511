/*
 * Collects a phone number, a verification code and, for credit cards, an expiry and CVN2, then
 * confirms a card payment for an order passed in through the launching Intent. onCreate reads the
 * order and card extras, and initView fills the card header. Tapping yzmBtn runs sendCode, and
 * only a "10000" reply from it unlocks the pay button, which then runs sendPayReq. Both requests
 * run on a three-thread pool and write the shared status and message fields. A Handler created on
 * the main thread reads those fields after the worker posts "ok" or "no".
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.TimeCount;
import com.calvobex.jmsht.util.Net;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class GetCodeActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll, ll1;
	private Button yzmBtn;
	private EditText phoneEt, yzmEt, cvn2Et;
	private Button timeBtn;
	private Button back, pay;
	private TextView cardNum;
	private TextView type;
	private TextView bankName;
	private ImageView cardImg;
	private Calendar calendar = null;
	/**
	 * Assigned in onCreateDialog and read in onClick right after showDialog(0) to reach the
	 * picker's views.
	 */
	private Dialog mdialog;
	private TimeCount time;
	/**
	 * Shared by sendCode and sendPayReq, so at most three requests run at once; it is shut down in
	 * onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * status and message are written by pool threads and read by the handlers once a message
	 * arrives; phone, code, cardexpirydate and cardcvn2 are refreshed on every click.
	 */
	private String phone, code, identity, realname, orderno, cardNo, bank, cardTypeName, message, cardexpirydate,
			cardcvn2, status, money, number, bank_status, cardType;
	private ProgressDialog pd;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_code);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		intent = getIntent();
		cardNo = intent.getStringExtra("cardNum");
		bank = intent.getStringExtra("bankName");
		cardTypeName = intent.getStringExtra("cardTypeName");// 卡类型名称
		cardType = intent.getStringExtra("cardType");// 卡类型代码
		identity = intent.getStringExtra("identity");
		realname = intent.getStringExtra("realname");
		orderno = intent.getStringExtra("orderno");
		money = intent.getStringExtra("money");
		number = intent.getStringExtra("number");
		bank_status = intent.getStringExtra("bank_status");
		initView();
		// The countdown lasts 5 * 60 * 1000 = 300000 ms and ticks every 1000 ms; it is only
		// started after a successful code send.
		time = new TimeCount(5 * 60 * 1000L, 1000L, yzmBtn);// 构造CountDownTimer对象

	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		cardImg = (ImageView) findViewById(R.id.cardImg);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		//初始化支付按钮不可点击
		pay.setClickable(false);
		// setClickable(false) comes after setOnClickListener because registering a listener makes
		// a view clickable. The gray background marks the locked state until sendCode's handler
		// turns it red.
		pay.setBackgroundColor(Color.GRAY);
		yzmBtn = (Button) findViewById(R.id.yzmBtn);
		yzmBtn.setOnClickListener(this);
		type = (TextView) findViewById(R.id.type);
		bankName = (TextView) findViewById(R.id.bankName);
		cardNum = (TextView) findViewById(R.id.cardNum);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		yzmEt = (EditText) findViewById(R.id.yzmEt);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		timeBtn = (Button) findViewById(R.id.timeBtn);
		timeBtn.setOnClickListener(this);
		cvn2Et = (EditText) findViewById(R.id.cvn2Et);
		bankName.setText(bank);
		cardNum.setText(cardNo);
		// Card type "2" also reveals ll1, which holds the expiry and CVN2 inputs that onClick
		// requires for that type. Any type other than "1" or "2" leaves the type label unset.
		if ("2".equals(cardType)) {
			ll1.setVisibility(View.VISIBLE);
			type.setText("信用卡");
		} else if ("1".equals(cardType)) {
			type.setText("借记卡");
		}
		// Each known number selects its own drawable; an unmatched or null number keeps the
		// layout's default image.
		if ("307584007998".equals(number)) {
			cardImg.setImageResource(R.drawable.pabank);
		} else if ("310290000013".equals(number)) {
			cardImg.setImageResource(R.drawable.pfbank);
		} else if ("403100000004".equals(number)) {
			cardImg.setImageResource(R.drawable.yzcxbank);
		} else if ("308584000013".equals(number)) {
			cardImg.setImageResource(R.drawable.zsbank);
		} else if ("105100000017".equals(number)) {
			cardImg.setImageResource(R.drawable.jsbank);
		} else if ("104100000004".equals(number)) {
			cardImg.setImageResource(R.drawable.zgbank);
		} else if ("103100000026".equals(number)) {
			cardImg.setImageResource(R.drawable.nybank);
		} else if ("302100011000".equals(number)) {
			cardImg.setImageResource(R.drawable.zxbank);
		} else if ("309391000011".equals(number)) {
			cardImg.setImageResource(R.drawable.xybank);
		} else if ("102100099996".equals(number)) {
			cardImg.setImageResource(R.drawable.gsbank);
		} else if ("306581000003".equals(number)) {
			cardImg.setImageResource(R.drawable.gfbank);
		} else if ("305100000013".equals(number)) {
			cardImg.setImageResource(R.drawable.msbank);
		} else if ("301290000007".equals(number)) {
			cardImg.setImageResource(R.drawable.jtbank);
		} else if ("304100040000".equals(number)) {
			cardImg.setImageResource(R.drawable.hxbank);
		} else if ("303100000006".equals(number)) {
			cardImg.setImageResource(R.drawable.gdbank);
		}
	}

	@Override
	public void onClick(View v) {
		// All four inputs are read before the switch, so each branch and the background tasks see
		// the values from the moment of the click.
		phone = phoneEt.getText().toString();
		code = yzmEt.getText().toString();
		cardexpirydate = timeBtn.getText().toString();
		cardcvn2 = cvn2Et.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.timeBtn:
			try {
				showDialog(0);
				// Versions below 11 hide the third child of the picker's first child. Versions
				// above 14 hide it one level deeper. Versions 11 through 14 are left unchanged.
				int SDKVersion = getSDKVersionNumber();
				DatePicker dp = findDatePicker((ViewGroup) ((Dialog) mdialog)
						.getWindow().getDecorView());
				if (dp != null) {
					if (SDKVersion < 11) {
						((ViewGroup) dp.getChildAt(0)).getChildAt(2)
								.setVisibility(View.GONE);
					} else if (SDKVersion > 14) {
						((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
								.getChildAt(2).setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.yzmBtn://获取验证码
			// An empty phone stops here with a toast; no request is sent.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(GetCodeActivity.this.getApplicationContext(), "请输入手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				sendCode();
			}
			break;
		case R.id.pay://确认支付
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Debit cards ("1") send empty expiry and CVN2. Credit cards ("2") need both fields.
			// Any other type does nothing even when a code is entered.
			if (!TextUtils.isEmpty(code)) {
				if ("1".equals(cardType)) {
					sendPayReq("", "");
				} else if ("2".equals(cardType)) {
					if (!TextUtils.isEmpty(cardcvn2)
							&& !TextUtils.isEmpty(cardexpirydate)) {
						sendPayReq(cardexpirydate, cardcvn2);
					} else {
						Toast.makeText(getApplicationContext(), "请完善信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void sendPayReq(final String cardexpirydate,
			final String cardcvn2) {
		// Created on the UI thread, so handleMessage runs there and may touch views and start
		// activities. Status "10000" leads to the success screen; every other status in an "ok"
		// reply leads to the fail screen, and this activity is finished either way.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				if ("ok".equals(string)) {
					if ("10000".equals(status)) {
						Intent intent = new Intent(GetCodeActivity.this, ExchangeSucceedActivity.class);
						startActivity(intent);
						AppManager.getAppManager().finishActivity();
					} else {
						Intent intent = new Intent(GetCodeActivity.this, ExchangeFailActivity.class);
						startActivity(intent);
						AppManager.getAppManager().finishActivity();
					}
					pd.dismiss();
				} else if ("no".equals(string)) {
					Toast.makeText(GetCodeActivity.this.getApplicationContext(), "系统问题",
							1).show();
					pd.dismiss();
				}
			}
		};
		// Indeterminate and cancelable with back, but a touch outside does not dismiss it; each
		// handler branch dismisses it.
		pd = ProgressDialog.show(this, null, "正在加载……请稍后", true, true);
		pd.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// code and orderno are read from fields at run time, not from parameters, so
					// the values come from the latest onClick.
					String s = Net.getJson(Constant.pay_confirm_mob, "sigen",
							Constant.sigen, "code", code, "cardexpirydate",
							cardexpirydate, "cardcvn2", cardcvn2, "orderno",
							orderno);
					Log.i("查询结果", s);
					// Drops the first and last characters so the remainder parses as a JSON
					// object. Any failure here, including a missing status or message key, is
					// reported as "no".
					s = s.substring(1, s.length() - 1);
					JSONObject jsonObject = new JSONObject(s);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					Message msg = new Message();
					msg.obj = "ok";
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					mHandler.sendMessage(msg);
				}
			}
		});
	}
    //发送验证码
	private void sendCode() {
		// "10003" only shows a toast. "10007" opens HomeTabActivity without finishing this one.
		// "10000" starts the countdown and unlocks pay. Any other status just dismisses the
		// dialog.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				if ("ok".equals(string)) {
					if ("10003".equals(status)) {
						Toast.makeText(GetCodeActivity.this.getApplicationContext(), "验证码发送失败",
								Toast.LENGTH_SHORT).show();
					} else if ("10007".equals(status)) {
						Toast.makeText(GetCodeActivity.this, "发送验证码失败,请重新下单",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(
								GetCodeActivity.this
										.getApplicationContext(),
								HomeTabActivity.class);
						startActivity(intent);
					} else if ("10000".equals(status)) {
						Toast.makeText(GetCodeActivity.this.getApplicationContext(), "验证码发送成功",
								Toast.LENGTH_SHORT).show();
						time.start();
						//发送验证码后支付按钮可点击
						pay.setClickable(true);
						pay.setBackgroundColor(Color.RED);
					}
					pd.dismiss();
				} else if ("no".equals(string)) {
					Toast.makeText(GetCodeActivity.this.getApplicationContext(), "系统问题",
							1).show();
					pd.dismiss();
				}
			}
		};
		pd = ProgressDialog.show(this, null, "正在加载……请稍后", true, true);
		pd.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// bank_status is sent as the fixed value "0", and type carries the card type
					// code.
					String s = Net.getJson(Constant.pay_commit_mob, "sigen",
							Constant.sigen, "type", cardType, "bank_status",
							"0", "orderno", orderno, "card", cardNo, "phone",
							phone);
					Log.i("查询结果", s);
					s = s.substring(1, s.length() - 1);
					JSONObject jsonObject = new JSONObject(s);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					Message msg = new Message();
					msg.obj = "ok";
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// shutdown lets already queued requests finish but rejects new ones. Their handlers may
		// still post after the activity is destroyed.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	/**
	 * The DatePickerDialog opens on today's date. Its listener ignores the day and writes year and
	 * month as four digits to timeBtn.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case 0:
			calendar = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Keeps the year's third and fourth digits. The zero-based month is
							// shifted by one and padded to two digits, so monthOfYear 8 gives "09"
							// and 10 gives "11".
							String y = String.valueOf(year).substring(2, 4);
							String m = monthOfYear + 1 < 10 ? "0"
									+ String.valueOf(monthOfYear + 1)
									: String.valueOf(monthOfYear + 1);
							timeBtn.setText(y + m);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			mdialog.setTitle("");
		}
		return mdialog;
	}

	/**
	 * A depth-first search that returns the first DatePicker in child order. A null group, or a
	 * tree without one, gives null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			// An unparsable SDK string becomes 0, which sends onClick down the below-11 branch.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
}
