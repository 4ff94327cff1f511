/*
 * Runs the first step of sign-up: it checks the username, password and invite code on the device,
 * then asks the server whether the username and invite code are acceptable. If both pass, it opens
 * RegistActivity2 with the uid, mid, username and password. Each network call runs as a Runnable
 * on fixedThreadPool. The Runnable fills a shared HashMap (mRegistMap, map1 or map) and then posts
 * an "ok" or "no" Message to a Handler made on the UI thread, which reads that map and shows
 * dialogs or toasts. onCreate has to build the dialogs before initView, because initView looks up
 * buttons inside them, and tipDialog uses the inflater that return_Dialog sets.
 */
package com.calvobex.jmsht.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.util.UserFilter;
import com.calvobex.jmsht.view.AqProgressDialog;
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
 * Every click that is registered with this activity comes to the one onClick method, which
 * switches on the view id. That includes the buttons inside the return and tip dialogs.
 */
public class RegistActivity extends BaseFragmentActivity implements OnClickListener {
	private Button back;// 返回按钮
	private ClearEditText phone_et;// 用户名
	private ClearEditText phone_et1;// 手机号
	private ClearEditText pwd_et;// 密码
	private ClearEditText surePwd_et;// 确认密码
	private EditText yzm_et;// 验证码
	private AqProgressDialog dialog = null;
	private String username;
	private String pwd;
	private String surePwd;
	private String phone;
	private String sigen;
	private String yzm;
	private String tgm;
	private String isRegist;
	private TextView xieyi;
	private ArrayList<Map<String, Object>> list;
	/**
	 * Response fields from sendRequire. Its worker thread replaces the map, and its handler reads
	 * it only after the "ok" message arrives.
	 */
	private HashMap<String, Object> map;
	/**
	 * Status codes from the username and invite-code check in next(). The worker writes them
	 * before it posts "ok", and the handler reads them afterwards.
	 */
	private HashMap<String, Object> mRegistMap;
	/**
	 * Response fields from sendCode, filled on the pool thread and read by handler1.
	 */
	private HashMap<String, Object> map1;
	private Button yzm_btn;
	private ClearEditText tgm_et;
	private ImageView mIvCanc;
	private Button mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature only works before any content is added, so it has to come before
		// setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.regist_activity_layout);
		MyApplication.getInstance().setTop(this.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// Three worker threads, shared by next, sendCode and sendRequire, so up to three
			// requests can run at once.
			fixedThreadPool = Executors.newFixedThreadPool(3);
			// The order matters. return_Dialog sets inflater, which tipDialog then uses, and
			// initView looks up buttons inside returnDialog and mTipDialog.
			return_Dialog();
			tipDialog();
			next_Dialog();
			initView();
			// 1000 * 60 * 5 = 300000 ms, so the countdown runs for five minutes and ticks every
			// 1000 ms.
			time = new TimeCount(1000 * 60 * 5, 1000, yzm_btn); // 整个时长，中间件隔时间，控件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops the pool from taking new tasks but lets requests already running finish.
		if (fixedThreadPool != null)
			fixedThreadPool.shutdown();
	}

	/**
	 * find() matches a CJK ideograph anywhere in the string, so "abc中" gives true and "abc" gives
	 * false.
	 */
	public static boolean withChineseChar(String s) {
		boolean temp = false;
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
		Matcher m = p.matcher(s);
		if (m.find())
			temp = true;
		return temp;
	}

	private void initView() {
		pwd_et = (ClearEditText) findViewById(R.id.pwd);
		// Turning off long-press, and returning false from onCreateActionMode, stops the
		// copy/paste selection menu from opening on the password field.
		pwd_et.setLongClickable(false);
		pwd_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});

		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		phone_et = (ClearEditText) findViewById(R.id.phone_et); // 声明用户名输入框
		phone_et.setFilters(new InputFilter[] { new UserFilter(20) });
		tgm_et = (ClearEditText) findViewById(R.id.tgm_et);// 声明邀请码输入框

		mIvCanc = (ImageView) findViewById(R.id.rg_canc);
		mIvCanc.setOnClickListener(this);
		mNext = (Button) findViewById(R.id.regist_next);
		mNext.setOnClickListener(this);
		findViewById(R.id.xieyi).setOnClickListener(this);

		// return dialog
		Button mRD_return = (Button) returnDialog.findViewById(R.id.nd_cancel);// 返回弹窗取消按钮
		mRD_return.setOnClickListener(this);
		Button mRD_goon = (Button) returnDialog.findViewById(R.id.nd_sure);// 返回弹窗确认按钮
		mRD_goon.setOnClickListener(this);
		
		Button mTipSure = (Button) mTipDialog.findViewById(R.id.tip_sure);
		mTipSure.setOnClickListener(this);
		// One TextView in the tip dialog holds every validation and server message shown with
		// mTipDialog.
		mTip = (TextView) mTipDialog.findViewById(R.id.rg_tip);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back goes through the same path as the on-screen back button, so it opens the
		// confirmation dialog. Returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back.performClick();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private TimeCount time;
	/**
	 * Whether the password is currently shown as plain text. rg_canc flips it on each click.
	 */
	private boolean cansee = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			((Button) returnDialog.findViewById(R.id.nd_cancel)).setText("返回");
			returnDialog.show();
			break;
		case R.id.yzm_btn:
			// Spaces are stripped before the number is sent, so "138 0000 0000" goes out as one
			// 11-digit string.
			phone = phone_et1.getText().toString().replace(" ", "");
			// 发送验证码接口
			try {
				sendCode(phone);
				time.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		
		case R.id.rg_canc:
			if(!cansee){
				mIvCanc.setImageResource(R.drawable.rg_canc);
				pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// The cursor is moved back to the end of the text after the input type changes, so
				// typing carries on where it stopped.
				pwd_et.setSelection(pwd_et.getText().length());
			}else{
				mIvCanc.setImageResource(R.drawable.rg_cantc);
				pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType. TYPE_CLASS_TEXT);
				pwd_et.setSelection(pwd_et.getText().length());
			}
			cansee = !cansee;	
			break;
		// In the return dialog, nd_cancel leaves the screen through AppManager, while nd_sure only
		// closes the dialog and stays.
		case R.id.nd_cancel:
			if (returnDialog.isShowing())
				returnDialog.dismiss();
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.nd_sure:
			if (returnDialog.isShowing())
				returnDialog.dismiss();
			break;
		case R.id.xieyi:
			startActivity(new Intent(getApplicationContext(),
					XieyiActivity.class));
			break;
		case R.id.regist_next:
			// The checks run in order, and the first one that fails shows its message in
			// mTipDialog and focuses the field involved. The order is: empty username, empty
			// password, username length 4–20, username characters, password length 6–20, password
			// character types, Chinese characters, spaces, then the invite code.
			if ("".equals("" + phone_et.getText())) {
				mTip.setText("请输入用户名");
				mTipDialog.show();
				phone_et.requestFocus();
			} else if ("".equals("" + pwd_et.getText())) {
				mTip.setText("请设置密码");
				mTipDialog.show();
				pwd_et.requestFocus();
			} else if (4 <= phone_et.getText().length()
					&& phone_et.getText().length() <= 20) {
				// Both conditions must hold. "ab#c" is rejected because isDifChar is true and it
				// is not all digits. "12345" makes isDifChar true, but isAllNum is also true, so
				// it skips this message and goes on to the password checks.
				if (isDifChar(phone_et.getText().toString())
						&& !isAllNum(phone_et.getText().toString())) {
					mTip.setText("用户名特殊字符仅支持 “-” 和 “_” ");
					mTipDialog.show();
					phone_et.requestFocus();
				} else if (6 <= pwd_et.getText().length()
						&& pwd_et.getText().length() <= 20) {
					if (!isTwoChar(pwd_et.getText().toString())) {
						mTip.setText("密码至少由2种字符组合");
						mTipDialog.show();
						pwd_et.requestFocus();
					} else if (withChineseChar(pwd_et.getText().toString())) {
						mTip.setText("密码含有非法字符");
						mTipDialog.show();
						pwd_et.requestFocus();
					}else if(pwd_et.getText().toString().contains(" ")){
						mTip.setText("密码不能使用空格哦");
						mTipDialog.show();
						pwd_et.requestFocus();
					}else if (!withChineseChar(tgm_et.getText().toString())&&!tgm_et.getText().toString().contains(" ")) {
						next();
					} else {
						mTip.setText("该邀请码无效");
						mTipDialog.show();
						tgm_et.requestFocus();
					}
				} else {
					mTip.setText("密码长度为6-20位字符");
					mTipDialog.show();
					pwd_et.requestFocus();
				}
			} else {
				mTip.setText("用户名长度为4-20位字符");
				mTipDialog.show();
				phone_et.requestFocus();
			}
			break;
		case R.id.tip_sure:
			if (mTipDialog.isShowing())
				mTipDialog.dismiss();
			break;
		}
	}

	// 6~20 characters, mixing at least two of: digits, letters, other characters.
	public static boolean isTwoChar(String str) {
		// The lookaheads reject strings made of only digits, only letters, or only other
		// characters. "abc123" matches, "abcdef" fails, and "ab1" fails the length rule of 6–20.
		Pattern p = Pattern
				.compile("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	// 用户名不合法时返回 true
	// 合法用户名: 0-9,a-z,A-Z,"-" 和 "_" 组成, 长度 4~20,
	// 不能全为数字, 也不能全为 "-" 和 "_"
	public static boolean isDifChar(String str) {
		// "user_1" matches, so the method returns false. "1234" and "-__-" are caught by the
		// lookaheads, and "ab" is too short, so all three return true.
		Pattern p = Pattern
				.compile("^(?![\\d]+$)(?![-_]+$)[\\da-zA-Z-_]{4,20}$");
		Matcher m = p.matcher(str);
		return !m.matches();
	}

	// 纯数字验证
	public static boolean isAllNum(String str) {
		// Because of the star, the empty string also matches and returns true.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	// 手机号码规则
	public static boolean isMobile(String str) {
		// Only 11 digits are accepted, with these prefixes: 13 followed by any digit, 15 followed
		// by any digit except 4, or 18 followed by 0 or 5–9. A number starting 154 or 181 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	private Dialog returnDialog;
	private LayoutInflater inflater;
	private View returnDialogView;
	private TextView mTip;

	private Dialog mTipDialog;
	private View pwdTipDialogView;
	private ExecutorService fixedThreadPool;// 创建一个可重用固定线程数的线程池

	private Dialog nextDialog;
	private View nextDialogView;

	private void tipDialog() {
		// This dialog uses inflater, which return_Dialog set earlier in onCreate.
		mTipDialog = new Dialog(this, R.style.dialog2);
		pwdTipDialogView = inflater.inflate(R.layout.rg_tip, null);
		mTipDialog.setContentView(pwdTipDialogView);
		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		LayoutParams lp = mTipDialog.getWindow().getAttributes();
		// The dialog is 80% of the display width. On a 1080-px-wide display, that is 864 px.
		lp.width = (int) (d.getWidth() * 0.8);
		mTipDialog.getWindow().setGravity(Gravity.CENTER);
		mTipDialog.getWindow().setAttributes(lp);
	}

	private void next_Dialog() {
		nextDialog = new Dialog(this, R.style.dialog2);
		// nextDialog uses the same layout as returnDialog, but next() attaches its own listeners
		// to these buttons, so they do not go through onClick.
		inflater = LayoutInflater.from(this);
		nextDialogView = inflater.inflate(R.layout.rg_return_tip, null);
		nextDialog.setContentView(nextDialogView);
		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		LayoutParams lp = nextDialog.getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.8);
		nextDialog.getWindow().setGravity(Gravity.CENTER);
		nextDialog.getWindow().setAttributes(lp);
	}

	private void return_Dialog() {
		returnDialog = new Dialog(this, R.style.dialog2);
		inflater = LayoutInflater.from(this);
		returnDialogView = inflater.inflate(R.layout.rg_return_tip, null);
		returnDialog.setContentView(returnDialogView);
		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		LayoutParams lp = returnDialog.getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.8);
		returnDialog.getWindow().setGravity(Gravity.CENTER);
		returnDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The five fields are copied into member fields that sendRequire later sends. It returns false
	 * only if all five are empty or the two passwords differ. For example, "abc123" against
	 * "abc124" returns false.
	 */
	private boolean checkInput() {
		username = phone_et.getText().toString();
		phone = phone_et1.getText().toString();
		pwd = pwd_et.getText().toString();
		surePwd = surePwd_et.getText().toString();
		yzm = yzm_et.getText().toString();

		if ("".equals(username) && "".equals(pwd) && "".equals(surePwd)
				&& "".equals(phone) & "".equals(yzm)) {// 所有值都为空
			return false;
		} else if (!pwd.equals(surePwd)) {// 密码不一致
			return false;
		}
		return true;
	}

	/**
	 * 下一步接口：校验用户名和邀请码，成功后将注册的用户名和密码推至 RegistActivity2
	 */
	private void next() {
		// A Handler made without arguments binds to the looper of the calling thread. Since next()
		// runs from onClick, handleMessage runs on the UI thread and can touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {
					// The status codes are checked in order. A status of 10001 gives the
					// already-registered dialog, and 10005 gives a system-error tip. A
					// sigen_status of 10001 gives an invalid-invite-code tip. Only when both codes
					// are 10000 does the flow continue. Any other combination just closes the
					// progress dialog.
					if ("10001".equals(mRegistMap.get("status"))) {
						((TextView) nextDialog.findViewById(R.id.rd_text))
								.setText("该用户已注册，请直接登录");
						Button mCancel = (Button) nextDialog
								.findViewById(R.id.nd_cancel);
						mCancel.setText("取消");
						mCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (nextDialog.isShowing())
									nextDialog.dismiss();
							}
						});
						Button mButton = (Button) nextDialog
								.findViewById(R.id.nd_sure);
						mButton.setText("直接登录");
						mButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The "log in directly" button finishes this screen through
								// AppManager.
								AppManager.getAppManager().finishActivity();
							}
						});
						nextDialog.show();
						phone_et.requestFocus();
					} else if ("10005".equals(mRegistMap.get("status"))) {
						mTip.setText("系统异常，请稍后重试");
						mTipDialog.show();
					} else if ("10001".equals(mRegistMap.get("sigen_status"))) {
						mTip.setText("该邀请码无效");
						mTipDialog.show();
						tgm_et.requestFocus();
					} else if ("10000".equals(mRegistMap.get("status"))
							&& "10000".equals(mRegistMap.get("sigen_status"))) {

						// The worker stores uid and mid only when both codes are 10000, which is
						// the same condition this branch checks.
						final String registUid = ""
								+ mRegistMap.get("uid");
						final String registMid = ""
								+ mRegistMap.get("mid");
						Intent i = new Intent();
						i.setClass(RegistActivity.this, RegistActivity2.class);
						i.putExtra("uid", registUid);
						i.putExtra("mid", registMid);
						i.putExtra("username", phone_et.getText().toString());
						i.putExtra("pwd", pwd_et.getText().toString());
						startActivity(i);
					}
					// The progress dialog closes for every "ok" result, whichever branch ran
					// above.
					dialog.dismiss();
				} else if ("no".equals(str)) {
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					dialog.dismiss();
				}
			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The dialog cannot be cancelled. A single press of back (repeat count 0) shuts down the
		// pool and finishes the whole screen instead. Returning false still passes the key on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// After shutdown, the pool accepts no new requests, so the screen is closed
					// right away.
					fixedThreadPool.shutdown();
					AppManager.getAppManager().finishActivity();
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Each check starts with a new map, so codes left over from an earlier request are
				// not carried into this one.
				mRegistMap = new HashMap<String, Object>();
				try {
					String result = Net.getJson(Constant.checkUsernameAndSigen,
							"username", phone_et.getText().toString(),
							"tg_sigen", tgm_et.getText() + "");
					// The first and last characters of the body are dropped before parsing. For
					// example, [{"status":"10000"}] becomes {"status":"10000"}, which JSONObject
					// can read.
					result = result.substring(1, result.length() - 1);
					Log.i("BBBBB", result);
					JSONObject jsonObject = new JSONObject(result);
					mRegistMap.put("status", jsonObject.getString("status"));// 返回状态码
					mRegistMap.put("sigen_status",
							jsonObject.getString("sigen_status"));// 邀请码状态码
					if ("10000".equals(jsonObject.getString("status"))
							&& "10000".equals(jsonObject
									.getString("sigen_status"))) {
						mRegistMap.put("uid", jsonObject.getString("uid"));// UserId
						mRegistMap.put("mid", jsonObject.getString("mid"));// mid
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// When there is no network, it waits 800 ms before posting "no", so the
					// spinner stays up at least that long before the toast appears.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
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

	/**
	 * Requests a verification code for the given phone on the pool, then reports the result
	 * through handler1 as a toast. The toast duration 1 is Toast.LENGTH_LONG.
	 */
	private void sendCode(final String phone) {

		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				if ("ok".equals(string)) {
					// A status of 10000 gives a success toast and 10001 gives a failure toast. Any
					// other status shows nothing.
					String str = (String) map1.get("status");
					if ("10000".equals(str)) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"验证码发送成功", 1).show();
					} else if ("10001".equals(str)) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"验证码发送失败", 1).show();
					}
				} else if ("no".equals(string)) {
					dialog.dismiss();
					Toast.makeText(RegistActivity.this.getApplicationContext(),
							(String) map1.get("message"), 1).show();
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Net.getJson(Constant.getCode_url, "phone",
							phone);
					// As in next(), the outer characters are cut off, and status, message and code
					// must all be present, or getString throws and "no" is posted.
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					map1.put("code", jsonObject.getString("code"));
					Message msg1 = new Message();
					msg1.obj = "ok";
					handler1.sendMessage(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler1.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * Sends the full registration using username, pwd, phone and yzm as last set by checkInput,
	 * plus tgm and the device IMEI. It then routes to login, the fail screen or a toast, depending
	 * on status.
	 */
	private void sendRequire() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;

				if ("ok".equals(string)) {

					// A status of 10000 finishes this screen and opens LoginActivity with extra
					// str set to "0". 10001 opens RegistFailActivity. 10002, 10003 and 10005 only
					// show a toast.
					if ("10000".equals(map.get("status"))) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"注册成功", 1).show();
						AppManager.getAppManager().finishActivity();
						Intent i = new Intent();
						i.setClass(RegistActivity.this, LoginActivity.class);
						i.putExtra("str", "0");
						startActivity(i);
					} else if ("10001".equals(map.get("status"))) {
						startActivity(new Intent(RegistActivity.this,
								RegistFailActivity.class));
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"注册失败", 1).show();
					} else if ("10002".equals(map.get("status"))) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"用户名已注册！", 1).show();
					} else if ("10003".equals(map.get("status"))) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								" 邀请码不存在，请重新输入！", 1).show();
					} else if ("10005".equals(map.get("status"))) {
						Toast.makeText(RegistActivity.this.getApplicationContext(),
								"系统问题，请联系客服！", 1).show();
					}
					dialog.dismiss();
				} else if ("no".equals(string)) {
					Toast.makeText(RegistActivity.this.getApplicationContext(),
							"连接服务器失败", 1).show();
					startActivity(new Intent(RegistActivity.this,
							RegistFailActivity.class));
					dialog.dismiss();
				}
			}
		};

		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The map is replaced before the request, so the handler sees only this response's
				// status and message.
				map = new HashMap<String, Object>();
				try {
					String result = Net.getJson(Constant.Registered_url,
							"username", username, "password", pwd, "phone",
							phone, "yzm", yzm, "tg_sigen", tgm, "imei",
							Imei.getIMEI(RegistActivity.this));
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					map.put("status", jsonObject.getString("status"));// 返回状态码
					map.put("message", jsonObject.getString("message"));// 返回信息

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

	private static long lastClickTime;

	/**
	 * The check is static and synchronized, so it is shared by every caller. The first call
	 * returns false and records the time. A call 3 s later returns true and leaves the stored time
	 * unchanged, so the 10-second window is always measured from the last click that was accepted.
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 10000) { // 快速点击屏蔽,10秒
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Downloads and decodes an image on the calling thread, so it blocks until the stream is read.
	 * It returns null on any exception, and the finally block closes the stream even when decoding
	 * fails.
	 */
	public Bitmap getBitmap(String path) {
		try {
			URL url = new URL(path);
			InputStream in = url.openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
