/*
 * Lets the user replace the account email. onClick checks the trimmed input against a pattern,
 * then setGridView shows a progress dialog and posts the address with type "4" on a pool thread. A
 * UI-thread Handler reads the shared map the worker fills. When the status is other than "10000"
 * it shows the server's message and stays on the screen. When the status is "10000" it stores the
 * email in Constant.email, hides the keyboard and closes the screen. When the request fails it
 * reports a connection error.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改邮箱界面
 *
 */
public class ChangeEmail extends Activity implements View.OnClickListener {
	
	private Button back;
	private Button surechange;
	/**
	 * Eight-thread pool used for the submit request; shut down in onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * Written by the worker thread and read by the handler after an "ok" message.
	 */
	private HashMap<String, Object> map;
	/**
	 * Set by the worker, and copied to Constant.email only after the server accepts it.
	 */
	private String email;// 邮箱
	private ClearEditText userN_et;
	private AqProgressDialog dialog = null;// 进度条
	private ArrayList<Map<String, Object>> list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.changeemail);
		
		MyApplication.getInstance().setTop(getApplicationContext());
		
		AppManager.getAppManager().addActivity(ChangeEmail.this);
		fixedThreadPool = Executors.newFixedThreadPool(8);// 设置固定线程数
		
        back = (Button) findViewById(R.id.back);
        findViewById(R.id.backrl).setOnClickListener(this);
        
		back.setOnClickListener(this);
		
		surechange = (Button) findViewById(R.id.surechange);
		surechange.setOnClickListener(this);
		userN_et = (ClearEditText) findViewById(R.id.userN_et);
	}

	@Override
	protected void onDestroy() {
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	
	
	/**
	 * 将新邮箱提交到服务器
	 */
	private void setGridView() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String a = (String) msg.obj;
				// Rejection is tested first, so a status other than "10000" shows the server
				// message and leaves Constant.email unchanged.
				if ("ok".equals(a) && !"10000".equals(map.get("status"))) {
					// 服务器拒绝：不保存新邮箱，留在本页
					dialog.dismiss();
					Toast.makeText(ChangeEmail.this.getApplicationContext(), map.get("message") + "", Toast.LENGTH_LONG).show();
				} else if ("ok".equals(a)) {
					
					Constant.email = email;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the screen closes.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					
					dialog.dismiss();
					AppManager.getAppManager().finishActivity();
					
				} else if ("no".equals(a)) {
					dialog.dismiss();
					Toast.makeText(ChangeEmail.this.getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Read on the UI thread when the request starts, so later edits to the field do not change
		// what is sent.
		final String newEmail = userN_et.getText().toString().trim();
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				Log.i("可兑换商品", "请求千");
				map = new HashMap<String, Object>();
				// The trimmed address checked in onClick, captured on the UI thread before submitting.
				email = newEmail;
				try {
					// 得到JSON包
					 String js = Net.getJson(Constant.newsaveUserDetail_url,
								"sigen", Constant.sigen, "type", "4", "email",email);
					// Strips the reply's first and last characters so the remainder parses as one
					// JSON object; replies too short for that end in the "no" branch.
					js = js.substring(1, js.length() - 1);
					Log.i("九块九包邮商品", js);

					// 解析JASON包
					JSONObject jsonObject = new JSONObject(js);
					map.put("status", jsonObject.getString("status"));
					map.put("message", jsonObject.getString("message"));

					// 获得数据成功
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// 得到数据失败
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 重写点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:// 返回
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.surechange:
			// An invalid address shows a toast and breaks out before submitting; a valid one falls
			// through to setGridView.
			if(isEmail(userN_et.getText().toString().trim())){
				 
			} else {
				
				Toast.makeText(this.getApplicationContext(), "请输入正确邮箱...", Toast.LENGTH_SHORT).show();
				break;
			}
			setGridView();// 提交到服务器
			
			break;
		}
	}
	
	 public boolean isEmail(String email){
		   // The whole string must match: a user part of letters, digits, "_", "-" or "."; then
		   // "@"; then dot-ended labels or a bracketed three-part numeric prefix; then 2–4 letters
		   // or 1–3 digits. A five-letter last part fails.
		   String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		   Pattern p = Pattern.compile(str);
		   Matcher m = p.matcher(email);
		   return m.matches();
		 }
	
}
