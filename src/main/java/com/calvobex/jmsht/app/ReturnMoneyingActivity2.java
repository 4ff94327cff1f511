/*
 * Shows the detail screen of an order that is being refunded or has been refunded. onCreate reads
 * the store name, order number, logo and status from the launching intent, binds the views and
 * calls setData. setData opens a progress dialog and fetches the order on a worker thread, which
 * parses each JSON entry into a map in list and posts "ok" or "no" to a Handler. The Handler fills
 * the views from the first map, or swaps in the no-network view. The product and merchant clicks
 * read ids from that same first map, and onDestroy shuts the thread pool down.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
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

public class ReturnMoneyingActivity2 extends Activity implements
		View.OnClickListener {
	private Button back;// 返回
	/**
	 * jia and jf are hidden by setData when the cash or points amount formats to zero.
	 */
	private TextView jf, jia; // 显示合并支付
	private TextView shopName;// 商家名
	private TextView goodName;// 商品名称
	private TextView pice;// 售价
	private TextView integral;// 积分
	private TextView yunfei;// 运费
	private TextView yunfei1;// 合计
	private TextView numm;// 数量
	private TextView title;// 标题
	private String orderno;// 订单号
	private TextView phonenum, addressname, addresscontent;// 电话号码收货人，地址
	private RelativeLayout rl2;// 商品
	private LinearLayout ll1, ll2, ll3, ll4, ll5, lokesee;// 布局，lokesee 跳转商家详情
	private ExecutorService fixedThreadPool;// 线程池
	/**
	 * Holds only the response's message field and is rebuilt on every fetch.
	 */
	private HashMap<String, Object> map1;
	private TextView ordernum, getdate;// 订单编号，交易时间
	private TextView sysdate, applydate, checkdate;// 取消时间，申请退款时间，确认退款时间
	private ImageView imageView1, goodImg;// 商家logo，商品图片
	/**
	 * A new map is made for each exchangelist entry and appended to list.
	 */
	private Map<String, Object> map;
	/**
	 * Rebuilt by each setData call; only index 0 is ever shown or read by onClick.
	 */
	private ArrayList<Map<String, Object>> list;
	/**
	 * status is sent to the server and picks the title: "4" and "6" show refunding, "3" shows
	 * refunded, and any other value keeps the layout's title.
	 */
	private String storename, logo, status;// 商铺名，商家logo，订单状态
	private ScrollView mScrollView;// 界面布局
	private View mNoNet;// 无网络界面
	private AqProgressDialog dialog = null;
	private TextView mPro;// 商品属性

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_returnmoneying3);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Each call to setData, including every retry, submits one more task to this pool.
		fixedThreadPool = Executors.newFixedThreadPool(3);
		Intent intent = getIntent();
		storename = intent.getStringExtra("storename");
		orderno = intent.getStringExtra("orderno");
		logo = intent.getStringExtra("logo");
		status = intent.getStringExtra("status");
		initview();
		setData();
	}

	private void initview() {
		jia = (TextView) findViewById(R.id.textView3);
		jf = (TextView) findViewById(R.id.textView4);
		mPro = (TextView) findViewById(R.id.shop_pro);
		applydate = (TextView) findViewById(R.id.applydate);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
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
		// The "status" extra must be present, because equals is called on it directly.
		if (status.equals("4")) {
			title.setText("退款中...");
		} else if (status.equals("6")) {
			title.setText("退款中...");
		} else if (status.equals("3")) {
			title.setText("已退款");
		}
		lokesee = (LinearLayout) findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mNoNet = (View) findViewById(R.id.nonet);
		// The retry reloads only when the network check passes; otherwise the no-network view
		// stays shown.
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getInstance().checkNetworkState()) {
							setData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * Starts one asynchronous load; the worker fills list and the Handler applies it, so views
	 * change only after the "ok" message arrives.
	 */
	private void setData() {
		list = new ArrayList<Map<String, Object>>();
		// The Handler is created on the main thread, both from onCreate and from the retry click,
		// so handleMessage runs where views may be changed.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String me = (String) msg.obj;
				if ("ok".equals(me)) {
					mScrollView.setVisibility(View.VISIBLE);
					AsyncLoader load = new AsyncLoader(
							ReturnMoneyingActivity2.this);
					// "ok" is sent only when list is non-empty, so index 0 exists here.
					phonenum.setText(list.get(0).get("phone") + "");
					addressname.setText(list.get(0).get("username") + "");
					addresscontent.setText(list.get(0).get("address") + "");
					shopName.setText(storename);
					goodName.setText(list.get(0).get("name") + "");
					// Amounts arrive as strings and are shown with two decimals; for example
					// "12.5" becomes "12.50".
					double paymoney = Double.parseDouble(list.get(0).get(
							"pay_maney")
							+ "");
					String sid = String.format("%.2f", paymoney);
					pice.setText("¥" + sid);
					double ioney = Double.parseDouble(list.get(0).get(
							"pay_integer")
							+ "");
					String sid1 = String.format("%.2f", ioney);
					integral.setText(sid1);
					// The check is on the formatted text, so a value such as 0.004 also counts as
					// zero. A zero cash part hides the price and the plus sign, leaving only the
					// points.
					if ("0.00".equals(sid)) {
						pice.setVisibility(View.GONE);
						jia.setVisibility(View.GONE);
					}
					// A zero points part hides the points, the plus sign and its label.
					if ("0.00".equals(sid1)) {
						integral.setVisibility(View.GONE);
						jia.setVisibility(View.GONE);
						jf.setVisibility(View.GONE);
					}
					numm.setText("x" + list.get(0).get("number"));
					double freight = Double.parseDouble(list.get(0).get(
							"totalfreight")
							+ "");
					String totalfreight = String.format("%.2f", freight);
					yunfei.setText("¥" + totalfreight);
					double paymoney1 = Double.parseDouble(list.get(0).get(
							"paymoney")
							+ "");
					String aid = String.format("%.2f", paymoney1);
					yunfei1.setText("¥ " + aid);
					ordernum.setText(list.get(0).get("orderno") + "");
					getdate.setText(list.get(0).get("getdate") + "");
					load.displayImage(logo, imageView1);
					load.displayImage(list.get(0).get("scopeimg") + "", goodImg);
					// sysdate is stored only when type is "0", so it is read only under the same
					// condition.
					if (list.get(0).get("type").equals("0")) { // type 为“0”时显示取消时间
						ll3.setVisibility(View.VISIBLE);
						sysdate.setText(list.get(0).get("sysdate") + "");
					}
					applydate.setText(list.get(0).get("applydate") + "");
					checkdate.setText(list.get(0).get("checkdate") + "");
					// attribute_str exists in the map only when is_attribute is "2", which is the
					// case read here.
					if (list.get(0).get("is_attribute").equals("2")) {
						mPro.setText(list.get(0).get("attribute_str") + "");
					} else {
						mPro.setVisibility(View.GONE);
					}
					// The dialog is dismissed in both branches; a message other than "ok" or "no"
					// would leave it showing.
					dialog.dismiss();
				} else if ("no".equals(me)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}

		};
		// The field is replaced on each load, so the Handler dismisses the latest dialog.
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String url = Constant.RefundOrderDetails;
					String json = Net.getJson(url, "logo", "", "orderno",
							orderno, "sigen", Constant.sigen, "status", status,
							"storename", storename);
					// Drops the first and last character before parsing; for example "[{\"a\":1}]"
					// becomes "{\"a\":1}".
					json = json.substring(1, json.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("已退款订单详情数据", json);
					JSONObject object = new JSONObject(json);
					map1.put("message", object.getString("message"));
					// getString throws if any key read below is missing, and the generic catch
					// then reports "no" for the whole load.
					JSONArray array = object.getJSONArray("exchangelist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.opt(i);
						map = new HashMap<String, Object>();
						map.put("username", obj.getString("username"));
						map.put("number", obj.getString("number"));
						map.put("phone", obj.getString("phone"));
						map.put("gid", obj.getString("gid"));
						map.put("mid", obj.getString("mid"));
						map.put("address", obj.getString("address"));
						map.put("name", obj.getString("name"));
						map.put("pay_maney", obj.getString("pay_maney"));
						map.put("pay_integer", obj.getString("pay_integer"));
						map.put("totalfreight", obj.getString("totalfreight"));
						map.put("paymoney", obj.getString("paymoney"));
						map.put("payintegral", obj.getString("payintegral"));
						map.put("orderno", obj.getString("orderno"));
						map.put("getdate", obj.getString("getdate"));
						// The logo comes from the intent, not from the JSON.
						map.put("logo", logo);
						map.put("scopeimg", obj.getString("scopeimg"));
						map.put("applydate", obj.getString("applydate"));
						map.put("checkdate", obj.getString("checkdate"));
						map.put("refunddate", obj.getString("refunddate"));
						String type = obj.getString("type");
						map.put("type", type);
						if (type.equals("0")) {
							map.put("sysdate", obj.getString("sysdate"));
						}
						map.put("is_attribute", obj.getString("is_attribute"));
						if ("2".equals(obj.getString("is_attribute"))) {
							map.put("attribute_str", obj
									.getString("attribute_str"));
						}

						list.add(map);
					}
					Message msg = new Message();
					// 列表为空时按失败处理，显示重试
					msg.obj = list.isEmpty() ? "no" : "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms on the worker thread before showing the no-network view.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closes the screen through AppManager, which registered this activity in onCreate.
			AppManager.getAppManager().finishActivity();
			break;
		// Reads gid from the first loaded entry; before a successful load list is empty and get(0)
		// throws.
		case R.id.rl2:
			Intent ii = new Intent(this, CommodityDetailActivity.class);
			ii.putExtra("id", list.get(0).get("gid") + "");
			startActivity(ii);
			break;
		// Opens the merchant detail with the mid of the first loaded entry, so it depends on a
		// completed load as well.
		case R.id.lokesee:
			Intent intent = new Intent(this, MerchantDetailActivity.class);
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
		// shutdown accepts no new tasks but lets a running fetch finish.
		fixedThreadPool.shutdown();
	}
}
