/*
 * Collects credit card, identity and phone details for an order, requests a verification code and
 * then confirms the payment over the network. The order number and a bank number arrive as intent
 * extras, and the bank number only picks the card logo. Tapping the code button checks the phone
 * and calls sendCode. Only a success status from that call makes the submit button usable; submit
 * then checks the fields and calls sendPayReq. Both requests run on a small thread pool, write the
 * shared status and message fields, and report back through a main-thread Handler that dismisses
 * the shared progress dialog.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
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

public class XinYongCardPayActivity extends Activity implements
		View.OnClickListener {
	private ClearEditText month, year,validdate, bankcardnumber,
			shenfennumber, cvnet, phone_et, phone_et1;
	private EditText yzm_et;
	private Button yzm_btn, back, submit;
	private ProgressDialog dialog;
	private ExecutorService fixedThreadPool;
	private TextView cardstate;
	private HashMap<String, Object> map, map1;
	private ArrayList<Map<String, Object>> list;
	private String identity;// 身份证
	private String card;
	private String cardexpirydate;
	private String cardcvn2;
	private String phone;
	private String code;
	private String message;
	private String sigen;// 签名串
	private String realname;
	private String status;
	private String isRegist;
	/**
	 * Sent unchanged as the type parameter of both the code request and the confirm request.
	 */
	private String type = "2";
	private String username;
	private String pwd;
	private ImageView cardImg;
	private String month1, year1;
	/**
	 * Sent as bank_status only with the code request.
	 */
	private String bank_status = "1";
	private TimeCount time;
	/**
	 * Both come from the launching intent; orderno goes with both requests, while number only
	 * chooses the logo in initView.
	 */
	private String orderno,number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xinyongcard);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// just the threads of this screen.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// Three worker threads run the blocking network calls so they stay off the main
			// thread.
			fixedThreadPool = Executors.newFixedThreadPool(3);
			Intent i = getIntent();
			orderno = i.getStringExtra("orderno");
			number = i.getStringExtra("number");
			initView();
			// TimeCount is handed yzm_btn, so it is built after initView has looked the button up;
			// it is started only after a successful code send.
			time = new TimeCount(60000, 1000, yzm_btn);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	protected void onDestroy(){
		super.onDestroy();
		if(fixedThreadPool != null){
			// shutdown stops new tasks, but a request already running still finishes and posts to
			// its Handler.
			fixedThreadPool.shutdown();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		month = (ClearEditText) findViewById(R.id.month);
		year = (ClearEditText) findViewById(R.id.year);
		cardstate = (TextView) findViewById(R.id.cardstate);
		bankcardnumber = (ClearEditText) findViewById(R.id.bankcardnumber);
		shenfennumber = (ClearEditText) findViewById(R.id.shenfennumber);
		cvnet = (ClearEditText) findViewById(R.id.cvnet);// CVN2
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		yzm_btn = (Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Submit stays unclickable and grey until sendCode's handler sees status "10000" and turns
		// it red and clickable.
		submit.setClickable(false);
		submit.setBackgroundColor(Color.GRAY);
		phone_et = (ClearEditText) findViewById(R.id.phone_et);
		phone_et1 = (ClearEditText) findViewById(R.id.phone_et1);
		yzm_et = (EditText) findViewById(R.id.yzm_et);
		cardImg = (ImageView) findViewById(R.id.cardImg);
		// Each known bank number maps to one logo drawable; a null or unmatched number leaves the
		// image from the layout.
		if("307584007998".equals(number)){
			cardImg.setImageResource(R.drawable.pabank);// 平安银行
		}else if("310290000013".equals(number)){
			cardImg.setImageResource(R.drawable.pfbank);// 浦发
		}else if("403100000004".equals(number)){
			cardImg.setImageResource(R.drawable.yzcxbank); //邮政储蓄
		}else if("308584000013".equals(number)){
			cardImg.setImageResource(R.drawable.zsbank); // 招商
		}else if("105100000017".equals(number)){
			cardImg.setImageResource(R.drawable.jsbank); // 建设
		}else if("104100000004".equals(number)){
			cardImg.setImageResource(R.drawable.zgbank);// 中国
		}else if("103100000026".equals(number)){
			cardImg.setImageResource(R.drawable.nybank);// 农业
		}else if("302100011000".equals(number)){
			cardImg.setImageResource(R.drawable.zxbank);// 中信
		}else if("309391000011".equals(number)){
			cardImg.setImageResource(R.drawable.xybank);// 兴业
		}else if("102100099996".equals(number)){
			cardImg.setImageResource(R.drawable.gsbank);// 工商
		}else if("306581000003".equals(number)){
			cardImg.setImageResource(R.drawable.gfbank);// 广发
		}else if("305100000013".equals(number)){
			cardImg.setImageResource(R.drawable.msbank);// 民生
		}else if("301290000007".equals(number)){
			cardImg.setImageResource(R.drawable.jtbank);// 交通
		}else if("304100040000".equals(number)){
			cardImg.setImageResource(R.drawable.hxbank);// 华夏
		}else if("303100000006".equals(number)){
			cardImg.setImageResource(R.drawable.gdbank);// 光大
		}
	}

	/**
	 * 判断手机格式是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// The pattern matches 11 digits: a prefix of 13, 14, 17 or 18 followed by any digit, or 15
		// followed by a digit other than 4, then 8 more digits; "13812345678" matches, while
		// "15412345678" and "1381234567" do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.yzm_btn:
			// Spaces are stripped here, so "138 1234 5678" becomes "13812345678"; the submit path
			// reads the same field without stripping them.
			phone = phone_et1.getText().toString().replace(" ", "");
			identity = shenfennumber.getText().toString();
			card = bankcardnumber.getText().toString();
			code = yzm_et.getText().toString();
			realname = phone_et.getText().toString();
			// Only the phone is checked before sending; identity, card and name go to the server
			// as typed, even if empty.
			if (isMobileNO(phone)) {
				try {
					sendCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.submit:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			try{
				// The cvnet text is held in cardexpirydate, and cardcvn2 is month followed by
				// year, e.g. "07" and "26" give "0726".
				cardexpirydate = cvnet.getText().toString();
				month1 = month.getText().toString();
				year1 = year.getText().toString();
				cardcvn2 = month1+year1;
				identity = shenfennumber.getText().toString();
				card = bankcardnumber.getText().toString();
				code = yzm_et.getText().toString();
				phone = phone_et1.getText().toString();
				realname = phone_et.getText().toString();
				if (!"".equals(cardexpirydate) && !"".equals(month1) && !"".equals(year1) && !"".equals(cardcvn2) && !"".equals(identity)
						 && !"".equals(card) && !"".equals(code)
						 && !"".equals(phone) && !"".equals(realname)) {
					// The checks run in this order, so a wrong phone length is reported before a
					// bad month or year length.
					if (phone.length() != 11) {
						Toast.makeText(getApplicationContext(), "手机号码长度必须是11位",Toast.LENGTH_LONG).show();
					}else if(month1.length()!=2 || year1.length()!=2){
						Toast.makeText(getApplicationContext(), "信用卡有效期必须为2位数",Toast.LENGTH_LONG).show();
					} else {
						// The month-year string goes in as the first argument and the cvnet text
						// as the second, so inside sendPayReq they arrive under the opposite
						// names.
						sendPayReq(cardcvn2,cardexpirydate);
					}
				} else {
					Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_LONG)
							.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}

	private void sendCode() {
		// The Handler is created during onClick on the main thread, so handleMessage runs there
		// and may touch views and the dialog.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// Status and message were written by the worker thread before it posted "ok",
					// and the handler reads them afterwards.
					if ("10003".equals(status) ) {
						Toast.makeText(getApplicationContext(), "发送验证码失败",
								Toast.LENGTH_SHORT).show();
					} else if ("10007".equals(status)) {
						Toast.makeText(getApplicationContext(), "发送验证码失败,请重新下单",
								Toast.LENGTH_SHORT).show();
						Intent iii = new Intent();
						iii.setClass(getApplicationContext(), HomeTabActivity.class);
						startActivity(iii);
					} else if ("10000".equals(status)) {
						Toast.makeText(getApplicationContext(), "发送验证码成功",
								Toast.LENGTH_SHORT).show();
						time.start();
						submit.setClickable(true);
						submit.setBackgroundColor(Color.RED);
					}
					// The dialog is dismissed after any "ok" reply, including status values that
					// match none of the branches and show nothing.
					dialog.dismiss();
				} else if ("no".equals(s)) {
					Toast.makeText(getApplicationContext(), "系统问题",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}

		};
		// With cancelable set to true, the user can still dismiss the dialog with the back key,
		// but not by touching outside it.
		dialog = ProgressDialog.show(XinYongCardPayActivity.this, null, "正在加载……请稍后",
				true, true);
		dialog.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String result = Net.getJson(Constant.pay_commit_mob,
							"sigen", Constant.sigen, "type", type, "bank_status", bank_status, "orderno", orderno,"identity",identity,"realname",realname,"card",card,"phone",phone);
					Log.i("查询结果", result);
					// Drops the first and last character of the body, so a reply like
					// [{"status":"10000","message":"..."}] becomes a single JSON object.
					result = result.substring(1,result.length()-1);
					JSONObject jsonObject = new JSONObject(result);
					// getString throws if the key is missing; that, like any network or parse
					// error, is caught below and posts "no".
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");

					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);// 告诉主线程执行任务
				}
			}
		});
	}

	private void sendPayReq(final String cardexpirydate,final String cardcvn2) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// Any status other than "10000" opens the failure screen; either way this
					// activity is finished.
					if ("10000".equals(status) ) {
						Intent i = new  Intent(XinYongCardPayActivity.this,ExchangeSucceedActivity.class);
						startActivity(i);
						AppManager.getAppManager().finishActivity();
					} else{
						Intent i = new Intent(XinYongCardPayActivity.this,ExchangeFailActivity.class);
						startActivity(i);
						AppManager.getAppManager().finishActivity();
					} 
					dialog.dismiss();
				} else if ("no".equals(s)) {
					Toast.makeText(getApplicationContext(), "系统问题",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}

		};
		dialog = ProgressDialog.show(XinYongCardPayActivity.this, null, "正在加载……请稍后",
				true, true);
		dialog.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// The code entered by the user is sent together with the card date and CVN
					// values and the order number from the intent.
					String result = Net.getJson(Constant.pay_confirm_mob,
							"sigen", Constant.sigen, "code", code, "type", type, "cardexpirydate", cardexpirydate, "cardcvn2", cardcvn2, "orderno", orderno);
					Log.i("查询结果", result);
					// The same first-and-last-character strip as in sendCode is applied before
					// parsing.
					result = result.substring(1,result.length()-1);
					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");

					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);// 告诉主线程执行任务
				}
			}
		});
	}
	
	/**
	 * 根据图片的URL 获取图片
	 * @param imageUrl
	 * @return
	 */
	public Bitmap getBitmap(String imageUrl){
		// Returns null if the URL is malformed, the stream fails to open or the data cannot be
		// decoded.
		Bitmap bitmap = null ;
		try{
			URL url = new URL(imageUrl) ;
			// openStream blocks on the network, so this must run on a worker thread, because
			// Android rejects network calls on the main thread.
			InputStream in = url.openStream() ;
			try{
				bitmap = BitmapFactory.decodeStream(in) ;
			}finally{
				// Closing in finally releases the stream even when decoding throws.
				in.close() ;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmap ;
	}
}
