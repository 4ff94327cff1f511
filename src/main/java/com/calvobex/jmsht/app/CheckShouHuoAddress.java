/*
 * Shows one saved delivery address loaded by id from the server, and lets the user edit or delete
 * it. onCreate reads sigen, id and defaultstate from the starting Intent, binds the views and
 * starts getData. getData parses the reply on a pool thread into list and the name, phone and
 * address fields, then reports "ok" or "no" to a UI-thread Handler. Edit forwards those fields to
 * ChangeProfileActivity. Delete asks for confirmation, then deleteaddress sends the request and
 * closes the screen on status 10000. A failed load shows rl1, whose retry button runs getData
 * again.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckShouHuoAddress extends Activity implements View.OnClickListener {
	private ExecutorService fixedThreadPool;// 初始化线程池
	private TextView username, phonenum, address, detailedness;
	private Button back, change;
	private Dialog dialog1;
	private LayoutInflater inflater;
	/**
	 * Filled by getData's worker thread and read by the Handler and the edit button; status and
	 * statu hold the load and delete results.
	 */
	private String id, defaultstate, name, phone, addresss, detailaddress,
			status, statu;
	/**
	 * map1 and map3 keep the status and message of the load and delete replies; map2 is the entry
	 * built for each address in the list.
	 */
	private HashMap<String, Object> map1, map2;
	private HashMap<String, String> map3;
	/**
	 * Addresses from the latest load, in server order; the texts and the edit extras use only
	 * index 0.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private LinearLayout deleteaddress;
	/**
	 * Taken from the Intent and used for the load request; the delete request signs with
	 * Constant.sigen instead.
	 */
	private String sigen;
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView to be accepted.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checkaddress);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 设置未捕获异常的捕获器
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// 初始化线程池
		fixedThreadPool = Executors.newFixedThreadPool(3);
		// The id extra selects which address is loaded and deleted; defaultstate is only passed on
		// to the edit screen.
		Intent i = getIntent();
		sigen = i.getStringExtra("sigen");
		id = i.getStringExtra("id");
		defaultstate = i.getStringExtra("defaultstate");
		initview();
		// getData runs after initview because its Handler uses the views and layouts that initview
		// looks up.
		getData();

	}

	/**
	 * 获取收货地址数据
	 */
	private void getData() {
		// A new list for each load, so a retry does not add to the previous result.
		list = new ArrayList<HashMap<String, Object>>();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				if ("ok".equals(data)) {
					// Any "ok" shows the address layout. The edit button appears, and the texts
					// are filled, only for status 10000.
					mRL2.setVisibility(View.VISIBLE);
					change.setVisibility("10000".equals(status) ? View.VISIBLE : View.GONE);
					// 更新UI
					if (status.equals("10000")) {
						username.setText(name);
						phonenum.setText(phone);
						// Joins the first entry's province, city and county with no separator,
						// e.g. "A" + "B" + "C" gives "ABC".
						address.setText(list.get(0).get("province") + ""
								+ list.get(0).get("city") + ""
								+ list.get(0).get("county"));
						detailedness.setText(detailaddress);
					}
					dialog.dismiss();

				} else if ("no".equals(data)) {
					// On failure, rl1 becomes visible and the address area and edit button are
					// hidden until a retry succeeds.
					mRL1.setVisibility(View.VISIBLE);
					mRL2.setVisibility(View.GONE);
					change.setVisibility(View.GONE);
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
				try {
					map1 = new HashMap<String, Object>();
					String aid = id;
					String json = Net.getJson(
							Constant.newqueryUserAddressbyid_url, "sigen", sigen,
							"aid", aid);// 请求连接
					// Drops the first and last character so the wrapped object parses, e.g.
					// "[{...}]" becomes "{...}"; a shorter reply throws and is reported as "no".
					json = json.substring(1, json.length() - 1);
					Log.i("返回3", json);
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("addresslist");
					status = jsonObject.getString("status");
					map1.put("status", status);
					map1.put("message", jsonObject.getString("message"));
					// Each entry is added to the list. The name, phone, address and detailaddress
					// fields are overwritten for each entry, so they end with the last entry's
					// values.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						map2 = new HashMap<String, Object>();
						map2.put("id", jsonObject2.getString("id"));
						map2.put("province", jsonObject2.getString("province"));
						map2.put("city", jsonObject2.getString("city"));
						map2.put("county", jsonObject2.getString("county"));
						name = jsonObject2.getString("name");
						map2.put("name", name);
						phone = jsonObject2.getString("phone");
						map2.put("phone", phone);
						addresss = jsonObject2.getString("address");
						map2.put("address", addresss);
						detailaddress = jsonObject2.getString("detailaddress");
						map2.put("detailaddress", detailaddress);
						list.add(map2);
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e2) {
					e2.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 删除收货地址信息
	 */
	private void deleteaddress() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				if ("ok".equals(data)) {
					// 更新UI
					if ("10000".equals(statu)) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "删除失败请重试",
								Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();

				} else if ("no".equals(data)) {

					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败...",
							Toast.LENGTH_LONG).show();

				}

			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				map3 = new HashMap<String, String>();

				try {
					// Deletes by the id from the Intent, signed with Constant.sigen; the status
					// goes to statu for the Handler.
					String json = Net.getJson(Constant.delUserAddress_url,
							"sigen", Constant.sigen, "id", id);// 请求连接
					json = json.substring(1, json.length() - 1);
					JSONObject jsonObject = new JSONObject(json);
					statu = jsonObject.getString("status");
					map3.put("status", statu);
					map3.put("message", jsonObject.getString("message"));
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

	/**
	 * 当网络不可用时,显示的另一个视图
	 */
	private View mNoNet;
	/**
	 * rl1 is shown when loading fails and hidden again by a retry; rl2 holds the address and is
	 * shown after any "ok".
	 */
	private RelativeLayout mRL1, mRL2;

	private void initview() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);
		phonenum = (TextView) findViewById(R.id.phonenum);
		// On the first call phone, addresss and detailaddress are still null, so these texts start
		// empty until the Handler fills them.
		phonenum.setText(phone);
		address = (TextView) findViewById(R.id.address);
		address.setText(addresss);
		detailedness = (TextView) findViewById(R.id.detailedness);
		detailedness.setText(detailaddress);
		deleteaddress = (LinearLayout) findViewById(R.id.deleteaddress);
		deleteaddress.setOnClickListener(this);
		mRL1 = (RelativeLayout) findViewById(R.id.rl1);
		mRL2 = (RelativeLayout) findViewById(R.id.rl2);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries only when the network check passes; otherwise rl1 stays visible
						// and nothing is sent.
						if (MyApplication.getInstance().checkNetworkState()) {
							getData();
							mRL1.setVisibility(View.GONE);

						}
					}

				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.change:
			// Passes the shown fields and the first entry's region to the edit screen; the button
			// is visible only after a load with status 10000.
			Intent ii = new Intent();
			ii.setClass(CheckShouHuoAddress.this, ChangeProfileActivity.class);
			ii.putExtra("id", id);
			ii.putExtra("name", name);
			ii.putExtra("phone", phone);
			ii.putExtra("defaultstate", defaultstate);
			ii.putExtra("address", addresss);
			ii.putExtra("detailaddress", detailaddress);
			ii.putExtra("province", list.get(0).get("province") + "");
			ii.putExtra("city", list.get(0).get("city") + "");
			ii.putExtra("county", list.get(0).get("county") + "");
			CheckShouHuoAddress.this.startActivity(ii);
			break;
		case R.id.deleteaddress:
			// Confirmation dialog: sure starts the delete and closes the dialog, while cancle only
			// closes it.
			dialog1 = new Dialog(this, R.style.dialog1);
			inflater = LayoutInflater.from(this);
			View vv = inflater.inflate(R.layout.activity_suredelete1, null);
			View sure = vv.findViewById(R.id.sure);

			View cancle = vv.findViewById(R.id.cancle);
			dialog1.setContentView(vv);
			dialog1.show();
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						deleteaddress();
						dialog1.dismiss();
					}

				}
			});

			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						dialog1.dismiss();
					}
				}
			});
			dialog1.setContentView(vv);
			dialog1.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The pool is shut down before the activity is torn down; a request still running is
		// allowed to finish.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}
}
