/*
 * Shows the signed-in user's profile, loaded from the server with the "sigen" token passed in the
 * launching intent. onCreate builds the views, then getData shows a progress dialog and runs the
 * request on a three-thread pool. The worker parses the JSON into the shared map, integer and
 * defaultaddresss fields, then posts "ok" or "no" to a Handler that fills the text views and
 * closes the dialog on the main thread. onClick opens other screens with either the sigen or the
 * values from map. getBitmap is a separate blocking image download helper.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息页面
 */
public class BasicInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout change, headPortraitRe, integralRe;
	private Button back;
	private TextView userName, sex, email, qq, phone, address, birthday, defaultaddress, integral;
	/**
	 * integer holds the points text shown in the integral view, and defaultaddresss holds the
	 * address of the last item parsed; both are written by the worker thread and read by the
	 * Handler.
	 */
	private String sigen, integer, defaultaddresss;
	private ExecutorService fixedThreadPool;
	private AqProgressDialog dialog;
	/**
	 * Assigned only inside the worker task of getData, so the change case of onClick reads
	 * whatever the last load produced.
	 */
	private Map<String, String> map;
	private List<Map<String, String>> list;
	private RelativeLayout relativeLayout10;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws
		// when the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basicinfoactivity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Uncaught exceptions on any thread, including the pool's workers, go to the app's own
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// 创建一个线程池
			fixedThreadPool = Executors.newFixedThreadPool(3);
			sigen = getIntent().getStringExtra("sigen");
			initView();
			// Must run after initView, because the Handler it creates writes into the views
			// initView looks up.
			getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 如果线程池不空, 将线程池关闭
		if(fixedThreadPool != null){
			// shutdown stops new tasks but lets an in-flight request finish, so its message can
			// still reach the Handler after the screen is gone.
			fixedThreadPool.shutdown();
		}
	}

	/**
	 * 获取个人资料信息
	 */
	private void getData() {
		list = new ArrayList<Map<String, String>>();
		// Created on the main thread from onCreate, so handleMessage runs on the main looper,
		// where touching views is allowed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				if ("ok".equals(data)) {
					userName.setText(map.get("username"));
					// Sex code "1" shows 男 and "2" shows 保密. Any other value, including a missing
					// one, falls through to 女.
					if ("1".equals(map.get("sex"))) {
						sex.setText("男");
					} else if ("2".equals(map.get("sex"))) {
						sex.setText("保密");
					} else {
						sex.setText("女");
					}
					birthday.setText(map.get("birthday"));
					email.setText(map.get("email"));
					qq.setText(map.get("qq"));
					phone.setText(map.get("phone"));
					integral.setText(integer);
					if (defaultaddresss != null && defaultaddresss.length() > 0) { // "" when there is no default address
						defaultaddress.setText(defaultaddresss);
					} else {
						defaultaddress.setText("请添加收货地址");
					}
					dialog.dismiss();
				} else if ("no".equals(data)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		// The dialog cannot be dismissed by touching outside it, so it closes only when the
		// Handler receives "ok" or "no".
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 用线程池自动管理多线程
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map = new HashMap<String, String>();
				try {

					String str = Net.getJson(Constant.newqueryUserDetail_url, "sigen", sigen);
					// Drops the first and last characters before parsing, so the response must be
					// one JSON object wrapped by a single character on each side. For example,
					// [{"a":1}] becomes {"a":1}.
					str = str.substring(1, str.length() - 1);
					Log.i("个人信息", str);
					JSONObject json = new JSONObject(str);
					// The cast requires "integer" to be a JSON string. A numeric value throws
					// ClassCastException, and the whole load ends in the "no" branch.
					integer = (String) json.get("integer");
					JSONArray array = json.getJSONArray("list");
					// Every item overwrites the same map instance, and list receives that same
					// reference each time, so after the loop map holds only the last item's
					// values.
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.opt(i);
						map.put("id", item.getString("id"));
						map.put("username", item.getString("username"));
						map.put("sex", item.getString("sex"));
						map.put("phone", item.getString("phone"));
						map.put("birthday", item.getString("birthday"));
						map.put("province", item.getString("province"));
						map.put("city", item.getString("city"));
						map.put("county", item.getString("county"));
						map.put("email", item.getString("email"));
						map.put("qq", item.getString("qq"));
						map.put("location", item.getString("location"));
						defaultaddresss = item.getString("address");
						map.put("address", defaultaddresss);

						list.add(map);

					}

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

	private void initView() {
		defaultaddress = (TextView) findViewById(R.id.defaultaddress);
		relativeLayout10 = (RelativeLayout) findViewById(R.id.relativeLayout10);
		relativeLayout10.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		integralRe = (RelativeLayout) findViewById(R.id.integralRe);
		change = (RelativeLayout) findViewById(R.id.change);
		change.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.userName);
		sex = (TextView) findViewById(R.id.sex);
		birthday = (TextView) findViewById(R.id.birthday);
		email = (TextView) findViewById(R.id.email);
		qq = (TextView) findViewById(R.id.qq);
		phone = (TextView) findViewById(R.id.phone);
		integral = (TextView) findViewById(R.id.integral);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.relativeLayout10:
			Intent intent = new Intent(BasicInfoActivity.this, ProfileActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);

			break;
		case R.id.change:
			String phone1, username, birthday1, email1, qq1, location, sex1;
			// Each absent field is replaced with "" so AccountInfoActivity never receives a null
			// extra.
			if (map.get("phone") == null) {
				phone1 = "";
			} else {
				phone1 = map.get("phone");
			}
			if (map.get("username") == null) {
				username = "";
			} else {
				username = map.get("username");
			}
			if (map.get("birthday") == null) {
				birthday1 = "";
			} else {
				birthday1 = map.get("birthday");
			}
			if (map.get("email") == null) {
				email1 = "";
			} else {
				email1 = map.get("email");
			}
			if (map.get("qq") == null) {
				qq1 = "";
			} else {
				qq1 = map.get("qq");
			}
			if (map.get("location") == null) {
				location = "";
			} else {
				location = map.get("location");
			}
			if (map.get("sex") == null) {
				sex1 = "";
			} else {
				sex1 = map.get("sex");
			}
			Intent intent2 = new Intent(BasicInfoActivity.this, AccountInfoActivity.class);
			intent2.putExtra("phone", phone1);
			intent2.putExtra("username", username);
			intent2.putExtra("birthday", birthday1);
			intent2.putExtra("email", email1);
			intent2.putExtra("qq", qq1);
			intent2.putExtra("location", location);
			intent2.putExtra("sex", sex1);
			startActivity(intent2);
			// Called right after startActivity so the slide animation applies to this transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/*
	 * 根据一个网络连接(String)获取bitmap图像
	 */
	public Bitmap getBitmap(String url) {
		// Returns null when the URL is malformed, the connection fails or the bytes cannot be
		// decoded. The stream is closed in every case where it was opened.
		Bitmap bm = null;
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			is = aURL.openStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

}
