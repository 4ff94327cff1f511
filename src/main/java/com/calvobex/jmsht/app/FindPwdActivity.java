/*
 * Runs a password-recovery screen where the user enters a username and phone number, requests an
 * SMS code and then submits it. Each server call runs on a three-thread pool, fills a shared map
 * (map, map1 or map2) and posts "ok" or "no" to a Handler created on the main thread, which reads
 * that map and updates the UI. A successful check (status "10000") stores sigen, requests the code
 * and starts the countdown. Submit compares the typed code with the one returned by the code
 * request, then opens ResetPwdActivity with sigen.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.TimeCount;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 找回密码-1
 */
public class FindPwdActivity extends BaseFragmentActivity implements OnClickListener {
	
	private Button back,yzm_btn,submit;
	private EditText phone_et,yzm_et,id_et,username_et;
	/**
	 * map holds the check response, map1 the code response and map2 the identity response; each is
	 * replaced by its worker thread before the matching Handler message is sent.
	 */
	private HashMap<String,Object> map,map1,map2;
	/**
	 * Set to the check status, then overwritten with "10001" when the code request succeeds.
	 */
	private String isRegist;
	private TimeCount time;
	private AqProgressDialog dialog = null;
	private ExecutorService fixedThreadPool;//3个线程的线程池
	/**
	 * Filled from the check response when its status is "10000", and passed to ResetPwdActivity on
	 * submit.
	 */
	private String sigen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwd_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Sets the handler for uncaught exceptions in every thread of the process, not just this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try{
			fixedThreadPool = Executors.newFixedThreadPool(3);
			initView();
			// Must come after initView, because yzm_btn is only assigned there; 300000 ms is five
			// minutes, in 1000 ms steps (300 ticks).
			time=new TimeCount(300000, 1000,yzm_btn);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate can fail before the pool is assigned, leaving the field null.
		if(fixedThreadPool!=null){
			fixedThreadPool.shutdown();
		}
	}
	
	/**
	 * 验证手机和账号
	 * @param username
	 * @param phone
	 */
	private void checkOut(final String username, final  String phone) {
		try{
			// Created on the main thread, so handleMessage runs there and may touch views and
			// toasts.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String alt = (String) msg.obj;
					if("ok".equals(alt)){
						// sigen is read only on success, and before sendCode, so it is set before
						// the user can reach submit.
						if("10000".equals(map.get("status"))){
							sigen = (String) map.get("sigen");
						}
						if ("10001".equals(map.get("status"))) {
							Toast.makeText(getApplicationContext(),"用户号与证件不匹配", Toast.LENGTH_LONG).show();
						}else if(!"10000".equals(map.get("status"))){
							Toast.makeText(getApplicationContext(),(CharSequence) map.get("message"), Toast.LENGTH_LONG).show();
						}else{
							sendCode(phone);
							time.start();
						}
						// The dialog is closed for every "ok" status; it also closes on "no", so
						// it never stays open after a reply or failure.
						dialog.dismiss();
					}else if(("no").equals(alt)){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),"连接服务器失败", Toast.LENGTH_LONG).show();
					}
					}
			};
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			fixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// A fresh map per request, so a failed request leaves no status from an
					// earlier one.
					map=new HashMap<String, Object>();
					try {
						String json=Net.getJson(Constant.getPasswordCheckPhone_url, "phone", phone, "username", username);
						// Drops the first and last character of the response, e.g. "[{...}]"
						// becomes "{...}". A null or too-short response throws, and the catch
						// sends "no".
						json=json.substring(1, json.length()-1);
						JSONObject jsonObject=new JSONObject(json);
						isRegist = jsonObject.getString("status");//状态
						map.put("status", jsonObject.getString("status"));
						map.put("message", jsonObject.getString("message"));
						// userid and sigen are read only on success; getString throws if a
						// required key is absent, which is also reported as "no".
						if("10000".equals(isRegist)){
							map.put("userid", jsonObject.getString("userid"));
							map.put("sigen", jsonObject.getString("sigen"));
						}
						Message msg=new Message();
				  		msg.obj="ok";
				  		handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
				  		msg.obj="no";
				  		handler.sendMessage(msg);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		back=(Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		yzm_btn=(Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		phone_et=(EditText) findViewById(R.id.phone_et);
		yzm_et=(EditText) findViewById(R.id.yzm_et);
		id_et=(EditText) findViewById(R.id.id_et);
		username_et=(EditText) findViewById(R.id.username_et);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		// The backrl container and the back button share this handler, so either one closes the
		// screen.
		case R.id.back:
			//隐藏软键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.yzm_btn:
			try{
				String phone=phone_et.getText().toString();
				String username=username_et.getText().toString();
				// Requires a phone number that passes isMobileNO and a username of 4 to 18
				// characters inclusive; "ab" or a 19-character name is rejected before any
				// request.
				if("".equals(phone)||!isMobileNO(phone)||username.length()<4||username.length()>18){
					Toast.makeText(getApplicationContext(),"请输入正确的个人信息", Toast.LENGTH_LONG).show();
				}else{
					try {
						checkOut(username, phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.submit:
			try{
				//隐藏软键盘
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// map1 stays null until a code response has arrived. Before that, this line
				// throws, the catch prints the exception, and the tap does nothing.
				String code=(String) map1.get("code");
				String yzm=yzm_et.getText().toString();
				// An exact string match against the server's code; "1234 " with a trailing space
				// would fail.
				if(yzm.equals(code)){
					AppManager.getAppManager().finishActivity();
					Intent i=new Intent(getApplicationContext(),ResetPwdActivity.class);
					i.putExtra("sigen", sigen);
					startActivity(i);
				}else{
					Toast.makeText(getApplicationContext(),"验证码错误", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *验证接口 
	 */
	private void checkMessage(final String identity, final String sigen) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String alt = (String) msg.obj;
				if("ok".equals(alt)){
					// Only statuses 10001, 10005 and 10007 show a message; any other failure
					// status closes the dialog silently.
					if(!"10000".equals(map2.get("status"))){
						if("10001".equals(map2.get("status"))){
							Toast.makeText(getApplicationContext(),"用户号与证件不匹配", Toast.LENGTH_LONG).show();
						}else if("10005".equals(map2.get("status"))){
							Toast.makeText(getApplicationContext(),"系统问题", Toast.LENGTH_LONG).show();
						}else if("10007".equals(map2.get("status"))){
							Toast.makeText(getApplicationContext(),"验签值不匹配", Toast.LENGTH_LONG).show();
						}
					}
					dialog.dismiss();
				}else if(("no").equals(alt)){
					dialog.dismiss();
					Toast.makeText(getApplicationContext(),"连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map2=new HashMap<String, Object>();
				try {
					String json=Net.getJson(Constant.checkIdentity_url, "sigen", sigen, "identity", identity);
					json=json.substring(1, json.length()-1);
					JSONObject jsonObject=new JSONObject(json);
					map2.put("status", jsonObject.getString("status"));
					map2.put("message", jsonObject.getString("message"));
					if("10000".equals(jsonObject.getString("status"))){
						map2.put("sigen", jsonObject.getString("sigen"));
					}
					Message msg=new Message();
			  		msg.obj="ok";
			  		handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
			  		msg.obj="no";
			  		handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 手机验证码
	 */
	private void sendCode(final String phone) {
		// Unlike checkOut, this Handler does not touch the progress dialog; checkOut has already
		// dismissed it.
		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String alt = (String) msg.obj;
				if("ok".equals(alt)){
					String status = (String) map1.get("status");
					// Statuses other than 10000 and 10001 produce no toast.
					if("10000".equals(status)){
						Toast.makeText(getApplicationContext(),(CharSequence) map1.get("message"), Toast.LENGTH_LONG).show();
						isRegist = "10001";
					}else if("10001".equals(status)){
						Toast.makeText(getApplicationContext(),(CharSequence) map1.get("message"), Toast.LENGTH_LONG).show();
					}
				}else if(("no").equals(alt)){
					Toast.makeText(getApplicationContext(),"连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json= Net.getJson(Constant.getCode_url,"phone",phone);
					// 响应中含验证码，不写入日志
					Log.i("验证码","response received");
					json=json.substring(1, json.length()-1);
					map1=new HashMap<String, Object>();
					JSONObject jsonObject=new JSONObject(json);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					// A response without a "code" key throws here, so map1 is left without a code
					// and the Handler gets "no".
					map1.put("code", jsonObject.getString("code"));
					Message msg=new Message();
			  		msg.obj="ok";
			  		handler1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
			  		msg.obj="no";
			  		handler1.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 正则表达式 验证手机号
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits beginning 13, 14, 15, 17 or 18 followed by nine more digits.
		// In 15[^4,\D] the class excludes '4', ',' and non-digits, so "15412345678" fails and
		// "15812345678" passes.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
