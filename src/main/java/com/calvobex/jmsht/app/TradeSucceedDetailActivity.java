/*
 * Shows the details of one completed exchange order. onCreate reads the store name, order number,
 * logo and status from the launching Intent and binds the views. It then calls setData, which
 * shows a modal progress dialog and fetches the order on a three-thread pool. The worker parses
 * the reply into list and posts "ok" or "no" to a Handler on the UI thread. That handler fills the
 * views from the first entry or shows the no-network panel. Clicks on the goods row and the
 * merchant row open other screens, using ids from that first entry and the goods_status the worker
 * stored.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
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

//交易成功的
public class TradeSucceedDetailActivity extends Activity implements
		OnClickListener {

	private TextView addressname, phonenum, addresscontent, shopName,
			goodName, pice, integral, numm, yunfei, yunfei1, ordernum,
			getdate, sysdate, checkdate,mSuccessTime,attr;

	private LinearLayout lokesee;// 查看商家

	private ImageView goodImg, imageView1;

	private RelativeLayout rl2;

	/**
	 * Parsed order entries, one map per element of exchangelist; setData replaces it on each call,
	 * and the handler and onClick read only index 0.
	 */
	private ArrayList<Map<String, Object>> list;

	private Map<String, Object> map;

	private Button back;

	private HashMap<String, Object> map1;

	/**
	 * goods_status starts empty, so the rl2 click goes to GoodOutDateActivity until a load has set
	 * it.
	 */
	private String orderno, storename, status, logo,goods_status = "";

	private ScrollView mScrollView;

	private View mNoNet;

	private LinearLayout mSendTime;
	/**
	 * Runs the network load off the UI thread; it is shut down by onDestroy or by pressing back
	 * while the dialog is showing.
	 */
	private ExecutorService fixedThreadPool;
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tradesucceeddetail);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());// 崩溃
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		Intent intent = getIntent();
		storename = intent.getStringExtra("storename");
		orderno = intent.getStringExtra("orderno");
		logo = intent.getStringExtra("logo");
		status = intent.getStringExtra("status");
		// initview must run first because setData's handler writes into the views it binds.
		initview();
		setData();
	}

	private void initview() {
		mSuccessTime = (TextView) findViewById(R.id.successtime);
		mSendTime = (LinearLayout) findViewById(R.id.sendtime);
		attr = (TextView)findViewById(R.id.attr);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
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
		getdate = (TextView) findViewById(R.id.getdate);
		sysdate = (TextView) findViewById(R.id.sysdate);
		checkdate = (TextView) findViewById(R.id.checkdate);

		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		lokesee = (LinearLayout) findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mNoNet = findViewById(R.id.nonet);
		// Retry reloads only when MyApplication reports a network, and then hides the no-network
		// panel; with no network the click does nothing.
		findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (MyApplication.getInstance().checkNetworkState()) {
							setData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Each call builds a new list, handler and dialog, so a retry starts from empty results rather
	 * than appending to the previous load.
	 */
	private void setData() {
		list = new ArrayList<Map<String, Object>>();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					mScrollView.setVisibility(View.VISIBLE);
					// Type "1" with status "2" hides the send-time row and relabels the success
					// time as the exchange time; any other pair fills sysdate instead.
					if ("1".equals(list.get(0).get("type"))
							&& "2".equals(list.get(0).get("status"))) {
						mSendTime.setVisibility(View.GONE);
						mSuccessTime.setText("兑换时间:");
					}else{
						sysdate.setText(list.get(0).get("sysdate") + "");
					}
					AsyncLoader loader = new AsyncLoader(
							TradeSucceedDetailActivity.this);
					phonenum.setText((CharSequence) list.get(0).get("phone"));
					addressname.setText((CharSequence) list.get(0).get("username"));
					addresscontent.setText((CharSequence) list.get(0).get("uaddress"));
					checkdate.setText(list.get(0).get("checkdate") + "");
					shopName.setText(storename);
					goodName.setText(list.get(0).get("name") + "");
					// Values are turned into text, parsed and shown with two decimals; e.g. a
					// pay_maney of 12.5 shows as ¥12.50.
					double pay_maney = Double.parseDouble(list.get(0).get(
							"pay_maney") + "");
					String pay_maney11 = String.format("%.2f", pay_maney);
					pice.setText("¥" + pay_maney11);
					double pay_integer = Double.parseDouble(list.get(0).get(
							"pay_integer") + "");
					String pay_integer11 = String.format("%.2f", pay_integer);
					integral.setText(pay_integer11);
					numm.setText("x " + list.get(0).get("number"));
					double totalfreight = Double.parseDouble(list.get(0).get(
							"totalfreight") + "");
					String totalfreight1 = String.format("%.2f", totalfreight);
					yunfei.setText("¥" + totalfreight1);

					double paymoney = Double.parseDouble(list.get(0).get(
							"paymoney") + "");
					String paymoney1 = String.format("%.2f", paymoney);
					double payintegral = Double.parseDouble(list.get(0).get(
							"payintegral") + "");

					String payintegral1 = String
							.format("%.2f", payintegral);

					yunfei1.setText("¥ " + paymoney1);
					ordernum.setText(list.get(0).get("orderno") + "");
					getdate.setText(list.get(0).get("getdate") + "");
					loader.displayImage(logo, imageView1);// 商家图标
					loader.displayImage(list.get(0).get("scopeimg") + "", goodImg);// 商品图标
					// The attribute key exists only when the worker saw is_attribute equal to the
					// string "2", so otherwise the attr line is hidden.
					if(list.get(0).get("attribute")!=null){
						attr.setVisibility(View.VISIBLE);
						attr.setText(list.get(0).get("attribute")+"");
					}else{
						attr.setVisibility(View.GONE);
					}
					// Both branches dismiss the dialog, and the worker only ever sends "ok" or
					// "no".
					dialog.dismiss();
				} else if ("no".equals(s)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}

			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// Back on the dialog stops the pool from taking new tasks and closes this screen through
		// AppManager; returning false still lets the dialog handle the key in its default way.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {// 点击返回键执行的事件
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
					// Requests the order by orderno, status and storename, with logo left blank.
					String result =Net.getJson(Constant.newOrderDetails_url, "logo", "","orderno", orderno,"sigen",Constant.sigen,"status",status,"storename",storename);
					// Drops the first and last character so the rest parses as one JSON object; a
					// reply of fewer than two characters throws at substring and ends in "no".
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("订单详情数据-交易成功", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("message", jsonObject.getString("message"));
					// getJSONArray throws if exchangelist is missing, and the generic catch turns
					// that into "no".
					JSONArray jsonArray = jsonObject.getJSONArray("exchangelist");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.opt(i);
						map = new HashMap<String, Object>();
						map.put("username", json.get("username"));
						map.put("number", json.get("number"));
						map.put("phone", json.get("phone"));
						map.put("gid", json.get("gid"));
						map.put("mid", json.get("mid"));
						map.put("uaddress", json.get("uaddress"));
						map.put("name", json.get("name"));
						// getString returns the text "null" for a JSON null. It is replaced with
						// "0.00" so Double.parseDouble in the handler gets a number. pay_maney,
						// pay_integer, totalfreight, paymoney and payintegral get this substitution.
						if ("null".equals(json.getString("pay_maney"))) {
							map.put("pay_maney", "0.00");
						} else {
							map.put("pay_maney", json.getString("pay_maney"));
						}
						if ("null".equals(json.getString("pay_integer"))) {
							map.put("pay_integer", "0.00");
						} else {
							map.put("pay_integer", json.getString("pay_integer"));
						}
						// These three use isNull, which also treats a missing key as null, while
						// the two above compare the text that getString returns.
						map.put("totalfreight", json.isNull("totalfreight") ? "0.00" : json.get("totalfreight"));
						map.put("paymoney", json.isNull("paymoney") ? "0.00" : json.get("paymoney"));
						map.put("payintegral", json.isNull("payintegral") ? "0.00" : json.get("payintegral"));
						map.put("orderno", json.get("orderno"));
						map.put("getdate", json.get("getdate"));
						map.put("sysdate", json.get("sysdate"));
						map.put("checkdate", json.get("checkdate"));
						map.put("logo",logo);
						map.put("type", json.getString("type"));
						map.put("status", json.getString("status"));
						map.put("scopeimg", json.get("scopeimg"));
						if("2".equals(json.get("is_attribute"))){
							map.put("attribute", json.get("attribute_str"));
						}
						// Overwritten for each element, so with several entries the last one's
						// goods_status decides the rl2 click.
						goods_status = json.get("goods_status") + "";
						list.add(map);
					}
					Message msg = new Message();
					// An empty exchangelist is reported as "no", so the handler never reads index
					// 0 of an empty list.
					msg.obj = list.isEmpty() ? "no" : "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// A missing network waits 800 ms before reporting; other failures report at
					// once.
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.rl2:
			// Goods status 0, 4 or 6 opens the goods page with the gid; any other value, including
			// the initial empty string, opens GoodOutDateActivity.
			if ("0".equals(goods_status) || "4".equals(goods_status)
					|| "6".equals(goods_status)) {
				Intent ii = new Intent(this,
						CommodityDetailActivity.class);
				ii.putExtra("id",list.get(0).get("gid") + "");
				startActivity(ii);
			} else {
				Intent ii = new Intent(this, GoodOutDateActivity.class);
				startActivity(ii);
			}
			break;
		case R.id.lokesee:
			// Uses mid from the first loaded entry.
			Intent intent = new Intent(this,MerchantDetailActivity.class);
			intent.putExtra("id", list.get(0).get("mid") + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a running fetch finish but accepts no new tasks.
		fixedThreadPool.shutdown();
	}
}
