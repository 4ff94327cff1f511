/*
 * Lets the user replace the account phone number. onClick checks the trimmed input against a
 * mobile-number pattern, then setGridView shows a progress dialog and posts the number with type
 * "6" on a pool thread. A UI-thread Handler reads the result map the worker fills. When the status
 * is other than "10000" it shows the server's message and stays on the screen. When the status is
 * "10000" it stores the number in Constant.phone, hides the keyboard and closes the screen. When
 * the request fails it reports a connection error.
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
 * 修改手机号界面
 *
 */
public class ChangePhoneNum extends Activity implements View.OnClickListener {
	
	private Button back;
	private Button surechange;
	/**
	 * Eight-thread pool for the submit request; onDestroy shuts it down.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * Filled by the worker and read by the handler only after an "ok" message.
	 */
	private HashMap<String, Object> map;
	/**
	 * Set by the worker, and copied to Constant.phone only once the server accepts it.
	 */
	private String phone1;// 电话号码
	private ClearEditText userN_et;
	private AqProgressDialog dialog = null;// 进度条
	private ArrayList<Map<String, Object>> list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, which Android requires for window features.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changephonenum);
		

		MyApplication.getInstance().setTop(getApplicationContext());
		
		AppManager.getAppManager().addActivity(ChangePhoneNum.this);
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
	 * 将新手机号提交到服务器
	 */
	private void setGridView() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String a = (String) msg.obj;
				// Checked first, so a rejected number shows the server message and Constant.phone
				// keeps its old value.
				if ("ok".equals(a) && !"10000".equals(map.get("status"))) {
					// 服务器拒绝：不保存新号码，留在本页
					dialog.dismiss();
					Toast.makeText(ChangePhoneNum.this.getApplicationContext(), map.get("message") + "", Toast.LENGTH_LONG).show();
				} else if ("ok".equals(a)) {
					Constant.phone = phone1;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Closes the soft keyboard before leaving the screen.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					dialog.dismiss();
					AppManager.getAppManager().finishActivity();
					
				} else if ("no".equals(a)) {
					dialog.dismiss();
					Toast.makeText(ChangePhoneNum.this.getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Captured on the UI thread when submission starts.
		final String number = userN_et.getText().toString().trim();
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				Log.i("可兑换商品", "请求千");
				map = new HashMap<String, Object>();
				// The number was read and trimmed on the UI thread, like the value checked in onClick.
				phone1 = number;
				try {
					// 得到JSON包
					 String js = Net.getJson(Constant.newsaveUserDetail_url,
								"sigen", Constant.sigen, "type", "6", "phone",phone1);
					// Removes the reply's outer first and last characters before parsing; a reply
					// under two characters throws and is reported as a connection failure.
					js = js.substring(1, js.length() - 1);
					Log.i("修改电话号码", js);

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
			// A non-matching number shows a toast and breaks before submitting; a match falls
			// through to setGridView.
			if(isMobileNO(userN_et.getText().toString().trim())){
				 
			} else {
				
				Toast.makeText(ChangePhoneNum.this.getApplicationContext(), "请输入正确手机号...", Toast.LENGTH_SHORT).show();
				break;
			}
			setGridView();// 提交到服务器
			
			break;
		}
	}
	
	 public boolean isMobileNO(String mobiles){
	        // Accepts exactly 11 digits: 13 then any digit, 15 then any digit but 4, or 180 or
	        // 185–189, followed by 8 more digits. A number starting 154 or 181 fails, as does a
	        // 10-digit one.
	        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
	        Matcher m = p.matcher(mobiles);
	        return m.matches();
	    }
	
	
}
