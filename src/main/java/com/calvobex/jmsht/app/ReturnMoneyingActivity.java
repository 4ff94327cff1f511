/*
 * Shows the details of a refund order identified by the intent extras storename, orderno, logo and
 * status. onCreate sets the title from status, then setData shows a progress dialog and runs a
 * network request on a three-thread pool. The worker parses the JSON into maps in list and posts
 * "ok" or "no" to a Handler on the UI thread, which either fills the views or shows the no-network
 * panel. The retry button reruns setData. The shop and goods rows open other screens with ids
 * taken from the first entry of list.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnMoneyingActivity extends Activity implements OnClickListener {

	private Button back;
	private TextView addressname;
	private TextView phonenum;

	/**
	 * A new map is created for each exchangelist element and added to list, so this field only
	 * ends up holding the last element.
	 */
	private Map<String, Object> map;
	/**
	 * Rebuilt on every setData call, filled by the worker thread, and read by the handler and
	 * onClick. onClick expects at least one entry to have been loaded.
	 */
	private ArrayList<Map<String, Object>> list;
	private String storename;
	private String orderno;
	private String logo;
	private TextView addresscontent;
	private ImageView imageView1;
	private TextView shopName;
	private ImageView goodImg;
	private TextView goodName;
	private TextView pice;
	private TextView integral;
	private TextView numm;
	private TextView yunfei;
	private TextView ordernum;
	private TextView yunfei1;
	private TextView getdate;
	private HashMap<String, Object> map1;
	private TextView title;
	private RelativeLayout rl2;
	private LinearLayout lokesee;
	private TextView sysdate;
	private TextView checkdate;
	private TextView jf;
	private TextView jia;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll4;
	private RelativeLayout ll6;
	private String status;
	/**
	 * Created in onCreate and shut down in onDestroy. Each setData call submits one task to it.
	 */
	private ExecutorService fixedThreadPool;
	private ScrollView mScrollView;
	private View mNoNet;
	private TextView mPro;
	private LinearLayout ll5;
	/**
	 * Recreated on every setData call. The handler dismisses it on both the "ok" and the "no"
	 * path.
	 */
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_returnmoneying);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);

		Intent i = getIntent();
		storename = i.getStringExtra("storename");
		orderno = i.getStringExtra("orderno");
		logo = i.getStringExtra("logo");
		status = i.getStringExtra("status");

		initview();
		setData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}

	private void initview() {
		jia = (TextView) findViewById(R.id.textView3);
		jf = (TextView) findViewById(R.id.textView4);
		mPro = (TextView) findViewById(R.id.shop_pro);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		ll5 = (LinearLayout) findViewById(R.id.ll5);
		getdate = (TextView) findViewById(R.id.getdate);
		sysdate = (TextView) findViewById(R.id.sysdate);
		checkdate = (TextView) findViewById(R.id.checkdate);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		addressname = (TextView) findViewById(R.id.addressname);
		phonenum = (TextView) findViewById(R.id.phonenum);
		addresscontent = (TextView) findViewById(R.id.addresscontent);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		shopName = (TextView) findViewById(R.id.shopName);
		goodImg = (ImageView) findViewById(R.id.goodImg);
		goodName = (TextView) findViewById(R.id.goodName);
		pice = (TextView) findViewById(R.id.pice);
		integral = (TextView) findViewById(R.id.integral);
		numm = (TextView) findViewById(R.id.numm);
		yunfei = (TextView) findViewById(R.id.yunfei);
		yunfei1 = (TextView) findViewById(R.id.yunfei1);
		ordernum = (TextView) findViewById(R.id.ordernum);
		title = (TextView) findViewById(R.id.title);
		// status must be non-null. "4" and "6" both show 退款中 and "3" shows 已退款. Any other value
		// keeps the title from the layout.
		if (status.equals("4")) {
			title.setText("退款中...");
		} else if (status.equals("6")) {
			title.setText("退款中...");
		} else if (status.equals("3")) {
			title.setText("已退款");
		}
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		lokesee = (LinearLayout) findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);
		ll6 = (RelativeLayout) findViewById(R.id.ll6);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mNoNet = findViewById(R.id.nonet);
		// Retry reloads only when checkNetworkState returns true. Otherwise the click does nothing
		// and the no-network view stays visible.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					setData();
					mNoNet.setVisibility(View.GONE);
				}
			}
		});

	}

	private void setData() {
		list = new ArrayList<Map<String, Object>>();
		// The no-argument Handler binds to the looper of the thread calling setData (onCreate or a
		// click, both on the UI thread). So handleMessage may touch views while the worker thread
		// does not.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;

				if ("ok".equals(str)) {
					mScrollView.setVisibility(View.VISIBLE);
					AsyncLoader asyncLoader = new AsyncLoader(ReturnMoneyingActivity.this);
					// Every field comes from list.get(0), so only the first exchangelist entry is
					// shown. An empty array is sent as "no" and never reaches here.
					phonenum.setText(list.get(0).get("phone") + "");
					addressname.setText(list.get(0).get("username") + "");
					addresscontent.setText(list.get(0).get("address") + "");
					shopName.setText(storename);
					goodName.setText(list.get(0).get("name") + "");
					// Amounts are parsed as double and shown with two decimals, so "12.5" becomes
					// "12.50". The worker turns a null pay_maney or pay_integer into "0.00".
					// totalfreight and paymoney are parsed as sent, and a non-numeric value throws
					// here.
					double pay_maneys = Double.parseDouble(list.get(0).get("pay_maney") + "");
					String pay_maney = String.format("%.2f", pay_maneys);
					pice.setText("¥" + pay_maney);
					double pay_integers = Double.parseDouble(list.get(0).get("pay_integer") + "");
					String pay_integer = String.format("%.2f", pay_integers);
					integral.setText(pay_integer + "");
					// The formatted text decides visibility. For example, pay_maney 0 and
					// pay_integer 100 give "0.00" and "100.00", which hides pice and jia and shows
					// integral and jf. If both are zero, all four views are hidden.
					if ("0.00".equals(pay_maney)) {
						pice.setVisibility(View.GONE);
						jia.setVisibility(View.GONE);
					}
					if ("0.00".equals(pay_integer)) {
						integral.setVisibility(View.GONE);
						jia.setVisibility(View.GONE);
						jf.setVisibility(View.GONE);
					}
					numm.setText("x" + list.get(0).get("number"));
					double totalfreights = Double.parseDouble(list.get(0).get("totalfreight") + "");
					String totalfreight = String.format("%.2f", totalfreights);
					yunfei.setText("¥" + totalfreight + "");

					double totalMoneys = Double.parseDouble(list.get(0).get("paymoney") + "");
					String totalMoney = String.format("%.2f", totalMoneys);
					yunfei1.setText("¥ " + totalMoney);
					ordernum.setText(list.get(0).get("orderno") + "");
					getdate.setText(list.get(0).get("getdate") + "");
					asyncLoader.displayImage(list.get(0).get("logo") + "", imageView1);
					asyncLoader.displayImage(list.get(0).get("scopeimg") + "", goodImg);
					sysdate.setText(list.get(0).get("applydate") + "");
					// attribute_str is only in the map when is_attribute is "2", which matches the
					// check the worker made while parsing.
					if (list.get(0).get("is_attribute").equals("2")) {
						mPro.setText(list.get(0).get("attribute_str") + "");
					} else {
						mPro.setVisibility(View.GONE);
					}
					dialog.dismiss();
				} else if ("no".equals(str)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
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
					// The arguments after the URL constant are alternating parameter names and
					// values. Constant.sigen is read at the moment the request is made.
					String jjj = Net.getJson(Constant.RefundOrderDetails, "logo", logo, "orderno", orderno, "sigen",
							Constant.sigen, "status", status, "storename", storename);
					// The first and last characters of the response are dropped before parsing, so
					// the remaining text must be one JSON object. A response shorter than two
					// characters makes substring throw, and the general catch reports "no".
					jjj = jjj.substring(1, jjj.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("退款订单详情数据", jjj);
					JSONObject object = new JSONObject(jjj);
					map1.put("message", object.getString("message"));
					JSONArray list1 = object.getJSONArray("exchangelist");
					// getString throws JSONException when a key is missing. The general catch then
					// reports "no", and any entries already added stay in list.
					for (int i = 0; i < list1.length(); i++) {
						JSONObject temp = (JSONObject) list1.opt(i);
						map = new HashMap<String, Object>();
						map.put("username", temp.getString("username"));
						map.put("number", temp.getString("number"));
						map.put("phone", temp.getString("phone"));
						map.put("mid", temp.getString("mid"));
						map.put("gid", temp.getString("gid"));
						map.put("address", temp.getString("address"));
						map.put("name", temp.getString("name"));
						// getString returns the text "null" for a JSON null. Replacing it with
						// "0.00" lets the handler's parseDouble succeed for these two fields.
						if ("null".equals(temp.getString("pay_maney"))) {
							map.put("pay_maney", "0.00");
						} else {
							map.put("pay_maney", temp.getString("pay_maney"));
						}
						if ("null".equals(temp.getString("pay_integer"))) {
							map.put("pay_integer", "0.00");
						} else {
							map.put("pay_integer", temp.getString("pay_integer"));
						}
						map.put("totalfreight", temp.getString("totalfreight"));
						map.put("freight", temp.getString("freight"));
						map.put("payintegral", temp.getString("payintegral"));
						map.put("orderno", temp.getString("orderno"));
						map.put("getdate", temp.getString("getdate"));
						map.put("logo", temp.getString("logo"));
						map.put("scopeimg", temp.getString("scopeimg"));
						map.put("applydate", temp.getString("applydate"));
						map.put("paymoney", temp.getString("paymoney"));
						map.put("refundstatus", temp.getString("refundstatus"));
						map.put("is_attribute", temp.getString("is_attribute"));
						// attribute_str is read only for is_attribute "2", so entries without
						// attributes need not carry that key.
						if ("2".equals(temp.getString("is_attribute"))) {
							map.put("attribute_str", temp.getString("attribute_str"));
						}
						list.add(map);
					}
					Message msg = new Message();
					// The message is built only after the whole array is parsed, so the handler
					// reads a fully filled list.
					msg.obj = list.isEmpty() ? "no" : "ok";
					handler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message m = new Message();
					m.obj = "no";
					handler.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.obj = "no";
					handler.sendMessage(m);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// rl2 and lokesee send the gid or mid of the first entry as the "id" extra. Prefixing ""
		// turns a null value into the text "null" instead of putting a null extra.
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.rl2:
			// 打开商品详情
			Intent i = new Intent(this, CommodityDetailActivity.class);
			i.putExtra("id", "" + list.get(0).get("gid"));
			startActivity(i);
			break;
		case R.id.lokesee:
			Intent intent = new Intent(this, MerchantDetailActivity.class);
			intent.putExtra("id", "" + list.get(0).get("mid"));
			startActivity(intent);
			break;
		}
	}

}
