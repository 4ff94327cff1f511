/*
 * Shows a login screen that checks the typed name and password locally, sends them to the login
 * endpoint on a three-thread pool, and hands the parsed reply back to the UI thread through a
 * Handler. The worker puts one map of reply fields into list and posts "ok" or "no". The handler
 * reads list.get(0), copies the fields into Constant, saves the name and a Base64 form of the
 * password in the "person" preferences, then either closes or opens the home tab. The shared
 * wrongCount grows with each local rejection or 10001 reply, and after more than three a picture
 * code check appears.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Base64Util;
import com.calvobex.jmsht.util.Code;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.PreferencesHelper;
import com.calvobex.jmsht.util.ToastUtil;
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

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button login,regist;
	private ClearEditText mUserName_ET, mPWD_ET,mCode;
	private String userName, pwd,sigen,userid;
	private ArrayList<Map<String, Object>> list;
	private String integral;// 用户的积分值

	SharedPreferences preference;
	private PreferencesHelper ph;
	/**
	 * Read from the "anziDate" preferences key "IsLogin"; when true, initView opens the home tab
	 * and finishes this screen at once.
	 */
	private boolean ISLOGIN;// 是否时第一次进入
	/**
	 * Taken from the launching Intent's "str" extra; null makes a successful login just finish
	 * this screen, otherwise HomeTabActivity is opened with "www" set to "1".
	 */
	private String str;

	private ImageView mIvCanc,mCodeImg;
	private boolean cansee = false;

	private TextView back,forgetPw;

	private Dialog mTipDialog;
	private TextView mTD_tip;
	private LayoutInflater inflater;

	AqProgressDialog dialog = null;

	/**
	 * Runs the login request and the delayed tip dismissals; onDestroy shuts it down, after which
	 * execute rejects new tasks.
	 */
	private ExecutorService fixedThreadPool;
	
	/**
	 * Raised by showYZM; the code row becomes visible on the fourth failure, when the count
	 * reaches 4.
	 */
	private int wrongCount=0;//错误次数
	
	private LinearLayout mYZM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginactivity_layout);
		
		//保证最上面的活动就是自己
		MyApplication.getInstance().setTop(getApplicationContext());
		// 注册App异常崩溃处理器
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());// 未捕获的异常处理
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);

		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			
			str=getIntent().getStringExtra("str");//判断是哪里的调用

			// tipDialog must run before initView, because initView looks up the tip text view and
			// click target inside mTipDialog.
			tipDialog();
			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fixedThreadPool!=null){
			fixedThreadPool.shutdown();
		}
	}

	/**
	 * 初试化界面
	 */
	private void initView() {

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		// Starts disabled; MyTextWatcher enables it once both the name and password fields are
		// non-empty.
		login.setEnabled(false);
		login.setOnClickListener(this);

		mUserName_ET = (ClearEditText) findViewById(R.id.userN_et);
		mPWD_ET = (ClearEditText) findViewById(R.id.pw_et);
		forgetPw=(TextView) findViewById(R.id.forgetPw);
		forgetPw.setOnClickListener(this);

		preference = getSharedPreferences("person", Context.MODE_PRIVATE);
		// Prefills the name saved by the last successful login, or nothing if none was saved.
		mUserName_ET.setText(preference.getString("username", ""));

		ph = new PreferencesHelper(LoginActivity.this, "anziDate");
		ISLOGIN = ph.getValueBoolean("IsLogin", false);

		mIvCanc = (ImageView) findViewById(R.id.rg_canc);

		mIvCanc.setOnClickListener(this);
		
		
		//输入框添加监控
		mUserName_ET.addTextChangedListener(new MyTextWatcher());
		mPWD_ET.addTextChangedListener(new MyTextWatcher());
		
		
		//提示对话框

		mTD_tip=(TextView) mTipDialog.findViewById(R.id.tip);
		mTipDialog.findViewById(R.id.dialog_view).setOnClickListener(this);
		
		//验证码
		mCodeImg=(ImageView) findViewById(R.id.code_img);
		mCodeImg.setOnClickListener(this);
		mYZM=(LinearLayout) findViewById(R.id.linearlayout3);
		mCode=(ClearEditText) findViewById(R.id.code_et);

		// 判断是否是第一次进入，如果不是，登录进入 ,如果是，停留
		if (ISLOGIN) {
			// The home tab is started from the application context and this screen finishes, so
			// the login form is never used in this case.
			Intent ii = new Intent();
			ii.setClass(getApplicationContext(), HomeTabActivity.class);
			startActivity(ii);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			AppManager.getAppManager().finishActivity();

			break;

		// 登录
		case R.id.login:
			// Spaces are stripped from the name but the password is kept exactly as typed;
			// Constant.userphone is set before any check passes.
			userName = mUserName_ET.getText().toString().replace(" ", "");
			Constant.userphone = userName;
			pwd = mPWD_ET.getText().toString();
			// The code is checked only once the code row is visible. An empty code shows a prompt,
			// and a wrong code shows the same generic message as a bad password, clears the field
			// and draws a new picture; neither case raises wrongCount.
			if(mYZM.getVisibility()==View.VISIBLE){
				if("".equals(mCode.getText().toString())){
					mTD_tip.setText("请输入验证码");
					mTipDialog.show();
					mCode.requestFocus();
					// Sleeps 3 s, then closes the tip only if it still shows this same text, so a
					// newer message shown meanwhile stays open.
					fixedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							SystemClock.sleep(3000);
							if(mTipDialog.isShowing()){
								if("请输入验证码".equals(mTD_tip.getText())){
									mTipDialog.dismiss();
								}
							}
						}
					});
					break;
				}else if(!Code.getInstance().getCode().equals(mCode.getText().toString()) ){
					mTD_tip.setText("用户名或密码不正确");
					mTipDialog.show();
					mCode.requestFocus();
					mCode.setText("");
					mCodeImg.setImageBitmap(Code.getInstance().createBitmap());
					fixedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							SystemClock.sleep(3000);
							if(mTipDialog.isShowing()){
								if("用户名或密码不正确".equals(mTD_tip.getText())){
									mTipDialog.dismiss();
								}
							}
						}
					});
					break;
				}
			}
			
			// Names must be 4 to 20 characters and passwords 6 to 20. For example, "abc" has
			// length 3, so it is rejected without any request and counts as a failure.
			if (userName.length() < 4||userName.length()>20) {
				mTD_tip.setText("用户名或密码不正确");
				mTipDialog.show();
				showYZM();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						SystemClock.sleep(3000);
						if(mTipDialog.isShowing()){
							if("用户名或密码不正确".equals(mTD_tip.getText())){
								mTipDialog.dismiss();
							}
						}
					}
				});
				break;
			}
			
			if (pwd.length() < 6||pwd.length()>20) {
				mTD_tip.setText("用户名或密码不正确");
				mTipDialog.show();
				showYZM();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						SystemClock.sleep(3000);
						if(mTipDialog.isShowing()){
							if("用户名或密码不正确".equals(mTD_tip.getText())){
								mTipDialog.dismiss();
							}
						}
					}
				});
				break;
			}
			
			

			if (!userName.equals("") && !pwd.equals("")) {

				// A new list is made for each attempt; the worker adds exactly one map before
				// posting "ok", and the handler reads index 0.
				list = new ArrayList<Map<String, Object>>();

				@SuppressLint("HandlerLeak")
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String s = (String) msg.obj;
						if ("ok".equals(s)) {
							String status = (String) list.get(0).get("status");
							String message = (String) list.get(0)
									.get("message");
							// Status 10000 means success; only then does the map carry sigen, key,
							// userid, integral and portrait.
							if ("10000".equals(status)) {
								ToastUtil.showToast(getApplicationContext(),
										message);
								Constant.sigen = (String) list.get(0).get(
										"sigen");
								Constant.key = (String) list.get(0)
										.get("key");
								Constant.username = userName;
								Constant.jifen = (String) list.get(0).get(
										"integral");
								Constant.userIcAddr = (String) list.get(0)
										.get("portrait");
								Constant.userId = (String) list.get(0).get(
										"userid");
								Constant.integral=(String) list.get(0).get("integral");
								Constant.portrait=(String) list.get(0).get("portrait");

								Constant.pwd = pwd;

								userid = (String) list.get(0).get("userid");

								// 登录成功后，保存用户名和密码
								SharedPreferences.Editor editor = preference
										.edit();
								editor.putString("username", Constant.username);
								// The password is stored Base64-encoded next to the name.
								editor.putString("userpwd",
										Base64Util.encode(Constant.pwd));
								editor.commit();
								
								if(str==null){
									AppManager.getAppManager().finishActivity();
								}else{
									// 跳转到首页
									Intent intent = new Intent(LoginActivity.this,HomeTabActivity.class);
									intent.putExtra("www", "1");
									startActivity(intent);
								}

							} else if ("10001".equals(status) && !isFinishing()) {
								// Only while the screen is open: after back during the request it
								// is finishing, and its shut-down pool takes no task.
								mTD_tip.setText("用户名或密码不正确");
								mTipDialog.show();
								
								fixedThreadPool.execute(new Runnable() {
									@Override
									public void run() {
										SystemClock.sleep(3000);
										if(mTipDialog.isShowing()){
											if("用户名或密码不正确".equals(mTD_tip.getText())){
												mTipDialog.dismiss();
											}
										}
									}
								});
								
								showYZM();
							} else if ("10005".equals(status) && !isFinishing()) {
								mTD_tip.setText("系统异常，请稍后重试");
								mTipDialog.show();
							}
							
							// Runs for every status in the "ok" branch, including ones not handled
							// above.
							dialog.dismiss();
						}else if ("no".equals(s)) {
							dialog.dismiss();
							ToastUtil
									.showToast(getApplicationContext(),
											"网络请求失败，请检查您的网络设置");
						}
					}
				};

				// The dialog cannot be cancelled by touch. Back on it shuts the pool down and
				// finishes the activity, and returning false leaves the key event unconsumed.
				dialog = new AqProgressDialog(this);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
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
						try {
							// 登陆
							String result = Net.getJson(Constant.login_url,
									"phone", userName, "password", pwd);

							// Drops the first and last character of the reply; a reply shorter
							// than two characters throws and ends in the "no" path.
							result = result.substring(1, result.length() - 1);// 过滤（）

							JSONObject jsonObject = new JSONObject(result);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// message and status are required in every reply; a missing one makes
							// getString throw, which is reported as "no".
							map.put("message", jsonObject.getString("message"));
							map.put("status", jsonObject.getString("status"));

							// 登录成功
							if ("10000".equals(jsonObject
									.getString("status"))) {

								// 保存用户头像
								Constant.userIc = getBitmap(jsonObject
										.getString("portrait"));
								// 保存sigen，即后续接口需要用到的返回值
								map.put("sigen", jsonObject.getString("sigen"));
								map.put("key", jsonObject.getString("key"));
								// The avatar is downloaded and userId is set here on the worker
								// thread, since getBitmap does network I/O; the handler sets
								// userId again.
								Constant.userId = jsonObject.getString("userid");
								map.put("userid", jsonObject.getString("userid"));
								map.put("integral",
										jsonObject.getString("integral"));
								map.put("portrait",
										jsonObject.getString("portrait"));
							}
							list.add(map);
							Message msg = new Message();
							msg.obj = "ok";
							handler.sendMessage(msg);
						} catch (NoNetException e) {
							e.printStackTrace();
							// With no network, the worker waits 800 ms before reporting, so the
							// progress dialog stays up briefly.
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
			break;

		case R.id.dialog_view:
			if (mTipDialog.isShowing()) {
				mTipDialog.dismiss();
			}
			break;
		case R.id.rg_canc:

			// When cansee is false, the password becomes visible, and when true it is masked
			// again; after the input type changes, the cursor is moved to the end.
			if (!cansee) {
				mIvCanc.setImageResource(R.drawable.rg_canc);
				mPWD_ET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				mPWD_ET.setSelection(mPWD_ET.getText().length());

			} else {
				mIvCanc.setImageResource(R.drawable.rg_cantc);
				mPWD_ET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				mPWD_ET.setSelection(mPWD_ET.getText().length());

			}

			cansee = !cansee;
			break;
			
		case R.id.code_img:
			mCodeImg.setImageBitmap(Code.getInstance().createBitmap());
			break;
		// 注册
		case R.id.regist:
			Intent i = new Intent(this, RegistActivity.class);
			startActivity(i);
			break;
		case R.id.forgetPw:
			Intent i1 = new Intent(this, FindPwdActivity.class);
			startActivity(i1);
			break;
		}

	}
	
	/**
	 * Counts one failure and, once the count passes 3, shows the code row and draws a fresh code
	 * picture.
	 */
	private void showYZM(){
		wrongCount++;
		if(wrongCount>3){
			mYZM.setVisibility(View.VISIBLE);
			mCodeImg.setImageBitmap(Code.getInstance().createBitmap());
		}
	}

	/**
	 * Attached to both fields, it always checks both, whichever one changed.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!"".equals(mPWD_ET.getText().toString())
					&& !"".equals(mUserName_ET.getText().toString())) {
				login.setBackgroundResource(R.drawable.rg_button);
				login.setEnabled(true);
			} else {
				login.setBackgroundResource(R.drawable.rg_chosebt);
				login.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Matches 11 digits starting with 13, 14, 17 or 18, or with 15 followed by any digit but 4;
	 * for example, "15412345678" fails.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$"); // 验证手机号
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 提示对话框
	private void tipDialog() {
		// Builds the tip dialog once; later messages only change mTD_tip and call show.
		mTipDialog = new Dialog(LoginActivity.this, R.style.dialog3);
		inflater = LayoutInflater.from(LoginActivity.this);
		View TipDialogView = inflater.inflate(R.layout.dialog_login_tip, null);// 登录页面
		mTipDialog.setContentView(TipDialogView);

		// 获取屏幕高和宽
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// 获取对话框当前的参数值
		WindowManager.LayoutParams lp = mTipDialog.getWindow()
				.getAttributes();

		// For example, a 1080 px wide screen gives a 648 px dialog, drawn at 80% opacity.
		lp.width = (int) (display.getWidth() * 0.6); // 宽度为屏幕的0.6
		lp.alpha = 0.8f;
		mTipDialog.getWindow().setGravity(Gravity.CENTER);
		mTipDialog.getWindow().setAttributes(lp);
	}

	/*
	 * 根据网络图片地址，获取图片的bitmap对象返回，失败时返回默认图标
	 * 
	 * 
	 * @param addr
	 * 
	 * @return bitmap
	 */
	public Bitmap getBitmap(String addr) {

		Bitmap bitmap;
		try {
			URL url = new URL(addr);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel, so the decoded bitmap takes half the memory of
			// ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;

			InputStream in = url.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in, null, opt);
			} finally {
				// Closes the stream even when decoding throws. If decodeStream returns null
				// without throwing, that null is returned; only thrown exceptions fall back to
				// R.drawable.icon.
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);

		}

		return bitmap;

	}
	
	/**
	 * 这个方法是重写电脑虚拟按键的返回键，如果点击后，直接在程序上移除
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press removes this activity through AppManager and consumes the event;
		// held repeats fall through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			AppManager.getAppManager().finishActivity(LoginActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
