/*
 * Collects a debit card holder's name, ID number, card number and phone for an order, asks the
 * server to text a verification code, then submits that code to confirm payment. onCreate reads
 * "orderno" and "number" from the intent, builds a three-thread pool and wires the views. The
 * yzm_btn click runs sendCode, and only a "10000" reply unlocks the submit button, whose click
 * runs sendPayReq. Both requests run on the pool and post just an "ok" or "no" marker to a
 * main-thread Handler. The parsed status and message travel through shared fields that the worker
 * writes and the handler reads.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.TimeCount;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.ClearEditText;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @Description 储蓄卡信息采集
 */
public class StorageCardActivity extends Activity implements View.OnClickListener {
	/**
	 * In onClick, phone_et supplies realname and phone_et1 supplies phone.
	 */
	private ClearEditText phone_et,phone_et1, bankcardnumber, shenfennumber;
	private TextView cardstate;
	private Button back, yzm_btn,submit;
	private EditText yzm_et;
	/**
	 * type and bank_status stay "1" and go out with every request; status and message hold the
	 * reply of whichever request finished last.
	 */
	private String realname, cardexpirydate,phone, identity, card, code,type="1",bank_status="1",status, message;
	private String orderno,number,username,pwd;
	private String sigen;
	private ImageView cardImg;
	private ProgressDialog dialog;
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map;
	private HashMap<String, Object> map1;
	/**
	 * Built in onCreate with 300000 and 1000 on yzm_btn, and started only after a "10000" reply to
	 * sendCode.
	 */
	private TimeCount time;
	private ExecutorService fixedThreadPool;
	private String isRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_storagecard);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// 创建一个线程池
			fixedThreadPool = Executors.newFixedThreadPool(3);
			Intent intent=getIntent();
			// orderno is sent with both requests; number only picks the bank logo in initView.
			orderno=intent.getStringExtra("orderno");
			number=intent.getStringExtra("number");
			initView();
			// Must come after initView, because yzm_btn is looked up there and would still be null
			// before it.
			time = new TimeCount(300000, 1000, yzm_btn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown accepts no new tasks but lets a request already queued or running finish.
		if (fixedThreadPool != null)
			fixedThreadPool.shutdown();
	}

	/**
	 * @param str
	 *            字符串
	 * @return 是否包含中文字符
	 */
	public static boolean isChineseChar(String str) {
		// find() succeeds if any single character anywhere falls in U+4E00 to U+9FA5, so "abc中"
		// gives true and "" gives false.
		boolean temp = false;
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			temp = true;
		}
		return temp;
	}
	private void initView() {
		cardstate = (TextView) findViewById(R.id.cardstate);
		bankcardnumber = (ClearEditText) findViewById(R.id.bankcardnumber);
		shenfennumber = (ClearEditText) findViewById(R.id.shenfennumber);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		yzm_btn = (Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Submit stays grey and unclickable until sendCode receives status "10000".
		submit.setClickable(false);
		submit.setBackgroundColor(Color.GRAY);
		phone_et = (ClearEditText) findViewById(R.id.phone_et);
		phone_et1 = (ClearEditText) findViewById(R.id.phone_et1);
		yzm_et = (EditText) findViewById(R.id.yzm_et);
		cardImg=(ImageView) findViewById(R.id.cardImg);
		// Comparing from the constant side keeps a null number safe: nothing matches and the
		// layout's default image stays.
		if("307584007998".equals(number)){//平安银行
			cardImg.setImageResource(R.drawable.pabank);
		} else if("310290000013".equals(number)){//浦发银行
			cardImg.setImageResource(R.drawable.pfbank);
		} else if("403100000004".equals(number)){//邮政储蓄银行
			cardImg.setImageResource(R.drawable.yzcxbank);
		} else if("308584000013".equals(number)){//招商银行
			cardImg.setImageResource(R.drawable.zsbank);
		} else if("105100000017".equals(number)){//建设银行
			cardImg.setImageResource(R.drawable.jsbank);
		} else if("104100000004".equals(number)){//中国银行
			cardImg.setImageResource(R.drawable.zgbank);
		} else if("103100000026".equals(number)){//农业银行
			cardImg.setImageResource(R.drawable.nybank);
		} else if("302100011000".equals(number)){//中信银行
			cardImg.setImageResource(R.drawable.zxbank);
		} else if("309391000011".equals(number)){//兴业银行
			cardImg.setImageResource(R.drawable.xybank);
		} else if("102100099996".equals(number)){//工商银行
			cardImg.setImageResource(R.drawable.gsbank);
		} else if("306581000003".equals(number)){//广发银行
			cardImg.setImageResource(R.drawable.gfbank);
		} else if("305100000013".equals(number)){//民生银行
			cardImg.setImageResource(R.drawable.msbank);
		} else if("301290000007".equals(number)){//交通银行
			cardImg.setImageResource(R.drawable.jtbank);
		} else if("304100040000".equals(number)){//华夏银行
			cardImg.setImageResource(R.drawable.hxbank);
		} else if("303100000006".equals(number)){//光大银行
			cardImg.setImageResource(R.drawable.gdbank);
		}
	}

	/**
	 * @return
	 * @Method_Name:isMobileNO;
	 * @Method_Return:boolean;
	 * @Description:输入手机号码验证
	 */
	public boolean isMobileNO(String mobiles) {		
		// Requires exactly 11 digits: 13, 14, 17 or 18 followed by any digit, or 15 followed by a
		// digit other than 4, then eight more digits. "13812345678" passes, while "15412345678"
		// and "16012345678" fail.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.yzm_btn:
			// Spaces are removed first, so "138 1234 5678" passes isMobileNO. All five fields are
			// copied into fields now because the worker in sendCode reads them later.
			phone=phone_et1.getText().toString().replace(" ", "");//去掉空白
			identity=shenfennumber.getText().toString();//身份证
			card=bankcardnumber.getText().toString();//储蓄卡
			code=yzm_et.getText().toString();//验证码
			realname=phone_et.getText().toString();//真实姓名
			// Only the phone is validated before the code request; the ID, card and name are sent
			// as typed.
			if(!isMobileNO(phone))
			{
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", 1).show();
				return;
			}
			try {
				// 获取验证码
				sendCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.submit:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			try {
				identity=shenfennumber.getText().toString();//身份证
				card=bankcardnumber.getText().toString();//储蓄卡
				code=yzm_et.getText().toString();//验证码
				// Spaces are stripped here too, so the 11-digit length check counts digits only.
				phone= phone_et1.getText().toString().replace(" ", "");//手机号码
				realname=phone_et.getText().toString();//真实姓名
				if ("".equals(cardexpirydate) || "".equals(identity)
						|| "".equals(card) || "".equals(code)|| "".equals(phone)
						|| "".equals(realname)) {
					// 提示用户信息请填写完整
					Toast.makeText(getApplicationContext(), "请完善信息", 1).show();
				} else if (phone.length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号码长度必须是11位", 1)
							.show();
				} else {
					sendPayReq();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * @Method_Name:sendCode;
	 * @Method_Return:void;
	 * @Description:点击事件触发，请求服务器发送短信验证码，并根据返回的状态码提示结果
	 */
	private void sendCode() {
		// The Handler is created during a click on the main thread, so it binds to the main looper
		// and handleMessage may touch views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				// On "ok", the branch acts on status: "10003" shows a failure toast, "10007" also
				// opens HomeTabActivity, and "10000" starts the countdown and unlocks submit. Any
				// other status only dismisses the dialog.
				if ("ok".equals(str)) {
					if ("10003".equals(status)) {
						// 提示发送失败
						Toast.makeText(getApplicationContext(), "发送验证码失败", 0)
								.show();
					} else if ("10007".equals(status)) {
						// 提示发送失败,并且回到首页
						Toast.makeText(getApplicationContext(), "发送验证码失败,请重新下单",
								0).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								HomeTabActivity.class);
						startActivity(intent);
					}
					// 10000 成功
					else if ("10000".equals(status)) {
						// 提示发送成功
						Toast.makeText(getApplicationContext(), "发送验证码成功", 0)
								.show();
						// 验证码显示开始倒计时
						time.start();
						// 点击提交应该是可用的
						submit.setClickable(true);
						submit.setBackgroundColor(Color.RED);
					}
					dialog.dismiss();
				} else if ("no".equals(str)) {
					Toast.makeText(getApplicationContext(), "系统问题", 1).show();
					dialog.dismiss();
				}
			}
		};
		// The last two arguments make the dialog indeterminate and cancellable by the back key,
		// while the next line blocks cancelling by touches outside it.
		dialog = ProgressDialog.show(StorageCardActivity.this, null,
				"正在加载……请稍后", true, true);
		dialog.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Parameters are passed as alternating name and value strings: the card, ID,
					// name and phone go with orderno.
					String jsonData = Net.getJson(Constant.pay_commit_mob,
							"sigen", Constant.sigen, "card", card,"type",type,"identity",identity,"realname",realname,"bank_status",bank_status,"orderno",orderno,"phone",phone);
					Log.i("查询结果", jsonData);
					// The first and last characters are dropped, so a body such as
					// [{"status":"10000","message":"x"}] becomes the bare object. A reply shorter
					// than two characters throws and ends in the "no" branch.
					jsonData = jsonData.substring(1, jsonData.length() - 1);
					JSONObject jsonObject = new JSONObject(jsonData);
					// getString throws a JSONException when a key is missing, which also ends in
					// the "no" message.
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					Log.i("查询结果询询询询询询询询", message);
					Message msg = new Message();
					// The message only carries the marker; the handler reads the status field this
					// thread has just written.
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}
	private void sendPayReq() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				if ("ok".equals(data)) {
					
					// Every status other than "10000", including unknown ones, leads to
					// ExchangeFailActivity.
					if("10000".equals(status))
					{//10000 下单成功 
						Intent i = new Intent(StorageCardActivity.this, ExchangeSucceedActivity.class);
							startActivity(i);
							AppManager.getAppManager().finishActivity();
					}
					else {//其他状态 下单失败
						Intent i = new Intent(StorageCardActivity.this, ExchangeFailActivity.class);
						startActivity(i);
						AppManager.getAppManager().finishActivity();
					}
					dialog.dismiss();
				} else if ("no".equals(data)) {
					Toast.makeText(getApplicationContext(), "系统问题", 1).show();
					dialog.dismiss();
				}
			}

		};
		dialog = ProgressDialog.show(StorageCardActivity.this, null,
				"正在加载……请稍后", true, true);
		dialog.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				try {
					String jsonData = Net.getJson(Constant.pay_confirm_mob,
							"sigen", Constant.sigen, "type",type,"code",code,"orderno",orderno);
					Log.i("查询结果", jsonData);
					jsonData = jsonData.substring(1, jsonData.length() - 1);
					JSONObject jsonObject = new JSONObject(jsonData);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	// 获取图片
	// 这里地址即为图片的地址，返回Bitmap
	public Bitmap getBitmap(String url) {
		// Opens the URL and decodes it synchronously, closing the stream in finally even if
		// decoding throws. Any failure, including NetworkOnMainThreadException when called on the
		// main thread, is caught and yields null.
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			InputStream is = aURL.openStream();
			try {
				bm = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}
}
