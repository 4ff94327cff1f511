/*
 * Shows the details of one order: onCreate reads the store name, order number, logo and status
 * from the launching Intent, binds the views and calls setData. setData shows a modal progress
 * dialog and runs one request on a three-thread pool. The worker parses the JSON "exchangelist"
 * into maps in the list field and posts "ok" or "no" to a main-thread Handler. That Handler fills
 * the views from the first entry or shows the retry screen. Taps on the goods and merchant rows
 * read gid, mid and goods_status filled in by that request, and the pool is shut down on destroy
 * or on back during loading.
 */
package com.calvobex.jmsht.app;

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
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * storename, orderno and status are sent as request parameters, and storename is also shown as
	 * the shop name; logo is copied into every parsed map for the image fallback.
	 */
	private String storename, orderno, logo, status;
	private Button back;
	private TextView attr;
	private ImageView imageView1;
	private TextView shopName, goodName, pice, integral, numm, ordernum,
			getdate, sysdate, phonenum, addressname, addresscontent, checkdate;
	/**
	 * Holds one map per exchangelist element; the worker thread fills it, and the main thread
	 * reads it only after the Handler receives "ok".
	 */
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	private Map<String, Object> map;
	private ImageView goodImg;
	private LinearLayout mSendTime;
	private TextView yunfei, yunfei1, jifen, yuanjia, mSuccessTime;
	private LinearLayout llll;
	private AqProgressDialog dialog = null;
	private ScrollView mScrollView;
	// 没有网络的界面显示
	private View mNoNet;
	private RelativeLayout rl2;

	/**
	 * Starts empty and is overwritten for each parsed element, so it keeps the last element's
	 * value; the rl2 tap routes on it.
	 */
	private String goods_status = "";

	/** 线程池 **/
	private ExecutorService fixedThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetails);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Sets the process-wide default handler, so it also covers the pool threads started later.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);

		// Created before setData, which submits its request to this pool.
		fixedThreadPool = Executors.newFixedThreadPool(3);

		Intent i = this.getIntent();
		storename = i.getStringExtra("storename");
		orderno = i.getStringExtra("orderno");
		logo = i.getStringExtra("logo");
		status = i.getStringExtra("status");

		// initview must run first because the Handler built in setData writes to the view fields
		// it assigns.
		initview();
		setData();

	}

	/*
	 * 初始化控件
	 */
	private void initview() {
		mSuccessTime = (TextView) findViewById(R.id.successtime);
		mSendTime = (LinearLayout) findViewById(R.id.sendtime);

		attr = (TextView) findViewById(R.id.attr);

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
		llll = (LinearLayout) findViewById(R.id.llll);
		llll.setOnClickListener(this);

		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);

		jifen = (TextView) findViewById(R.id.jifen);
		yuanjia = (TextView) findViewById(R.id.yuanjia);

		mScrollView = (ScrollView) findViewById(R.id.scrollView1);

		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries only when the network check passes; otherwise the no-network
						// view stays on screen.
						if (MyApplication.getInstance().checkNetworkState()) {
							setData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}

	/*
	 * 加载并显示数据
	 */
	private void setData() {
		// A fresh list per call keeps a retry from appending to entries from an earlier attempt.
		list = new ArrayList<Map<String, Object>>();
		// Built on the main thread with no Looper argument, so handleMessage runs on the UI thread
		// and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					mScrollView.setVisibility(View.VISIBLE);
					// Only the first exchangelist entry is displayed; an empty list comes as
					// "no".
					if ("1".equals(list.get(0).get("type"))
							&& "2".equals(list.get(0).get("status"))) {
						// Type "1" with status "2" hides the send-time row and relabels the
						// success-time field; otherwise sysdate is shown here, and it is set again
						// further down.
						mSendTime.setVisibility(View.GONE);
						mSuccessTime.setText("兑换时间:");
					} else {
						sysdate.setText(list.get(0).get("sysdate") + "");
					}

					final AsyncLoader loader = new AsyncLoader(
							OrderDetailsActivity.this);
					phonenum.setText((CharSequence) list.get(0).get("phone"));
					addressname
							.setText((CharSequence) list.get(0).get("username"));
					addresscontent.setText((CharSequence) list.get(0).get(
							"uaddress"));

					shopName.setText(storename);
					goodName.setText((CharSequence) list.get(0).get("name"));

					// Each value is concatenated with "" before parsing, so a JSON number and a
					// numeric string both parse; a non-numeric value makes parseDouble throw.
					double pay_maney = Double.parseDouble(list.get(0).get(
							"pay_maney")
							+ "");
					String pay_maney11 = String.format("%.2f", pay_maney);
					double pay_integer = Double.parseDouble(list.get(0).get(
							"pay_integer")
							+ "");
					String pay_integer11 = String.format("%.2f", pay_integer);
					// Zero is tested on the two-decimal string, so 0.004 counts as zero. With
					// pay_maney 0 and pay_integer 150, the price is hidden and the integral shows
					// "150.00" with its label. With 12.5 and 0, "¥12.50" shows alone. When both
					// are nonzero, both show along with yuanjia.
					if ("0.00".equals(pay_maney11)) {
						pice.setVisibility(View.GONE);
						integral.setText(pay_integer11);
						yuanjia.setVisibility(View.GONE);
						jifen.setVisibility(View.VISIBLE);
					} else if ("0.00".equals(pay_integer11)) {
						integral.setVisibility(View.GONE);
						pice.setText("¥" + pay_maney11);
						yuanjia.setVisibility(View.GONE);
						jifen.setVisibility(View.GONE);
					} else {
						integral.setText(pay_integer11);
						pice.setText("¥" + pay_maney11);
						yuanjia.setVisibility(View.VISIBLE);
						jifen.setVisibility(View.VISIBLE);
					}
					numm.setText("x " + (CharSequence) list.get(0).get("number"));
					double totalfreight = Double.parseDouble(list.get(0).get(
							"totalfreight")
							+ "");
					String totalfreight11 = String.format("%.2f", totalfreight);
					yunfei.setText("¥" + totalfreight11);
					Double paymoney = Double.parseDouble(list.get(0).get(
							"paymoney")
							+ "");
					double pt = pay_maney + totalfreight;
					String paymoneyt11 = String.format("%.2f", pt);
					double totalMoney = Double.parseDouble(list.get(0).get(
							"totalMoney")
							+ "");
					String totalMoney_str = String.format("%.2f", totalMoney);
					// The displayed total is the server's totalMoney, not a sum worked out here.
					yunfei1.setText("¥" + totalMoney_str);

					ordernum.setText((String) list.get(0).get("orderno"));

					getdate.setText((String) list.get(0).get("getdate"));

					sysdate.setText((String) list.get(0).get("sysdate"));

					checkdate.setText((String) list.get(0).get("checkdate"));

					// When Imei.getIsNull returns true for the logo value, the store image falls
					// back to scopeimg; goodImg shows scopeimg in both cases.
					if (Imei.getIsNull(list.get(0).get("logo"))) {
						loader.displayImage((String) (list.get(0)
								.get("scopeimg")), imageView1);
					} else {
						loader.displayImage(
								(String) (list.get(0).get("logo")), imageView1);

					}
					loader.displayImage((String) (list.get(0).get("scopeimg")),
							goodImg);

					// The dialog is dismissed only in the "ok" and "no" branches, so any other
					// message leaves it open.
					dialog.dismiss();
				} else if ("no".equals(result)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}
		};

		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// Back while loading shuts the pool down and finishes the activity; returning false still
		// lets the dialog handle the key itself.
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
					// Parameters are passed as alternating name and value arguments; logo is
					// always sent empty here.
					String result = Net
							.getJson(Constant.newOrderDetails_url, "logo", "",
									"orderno", orderno, "sigen", Constant.sigen,
									"status", status, "storename", storename);
					// Drops the first and last characters before parsing, so the body must carry
					// one wrapping character at each end; for example, [{...}] becomes {...}.
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("交易成功订单详情数据...", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("message", jsonObject.getString("message"));
					JSONArray jsonArray = jsonObject
							.getJSONArray("exchangelist");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is cast to JSONObject, so a non-object entry throws and
						// ends up in the generic catch as "no".
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						map = new HashMap<String, Object>();
						map.put("username", jsonObject2.get("username"));
						map.put("id", jsonObject2.get("id"));
						map.put("gid", jsonObject2.get("gid"));
						map.put("mid", jsonObject2.get("mid"));
						map.put("number", jsonObject2.get("number"));
						map.put("phone", jsonObject2.get("phone"));
						map.put("uaddress", jsonObject2.get("uaddress"));
						map.put("name", jsonObject2.get("name"));
						map.put("pay_maney", jsonObject2.get("pay_maney"));
						map.put("pay_integer", jsonObject2.get("pay_integer"));
						map.put("totalfreight", jsonObject2.get("totalfreight"));
						map.put("paymoney", jsonObject2.get("paymoney"));
						map.put("payintegral", jsonObject2.get("payintegral"));
						map.put("orderno", jsonObject2.get("orderno"));
						map.put("getdate", jsonObject2.get("getdate"));
						map.put("sysdate", jsonObject2.get("sysdate"));
						map.put("checkdate", jsonObject2.get("checkdate"));
						map.put("logo", logo);
						// getString turns numeric values into strings, which matches the "1" and
						// "2" string comparisons in the Handler.
						map.put("type", jsonObject2.getString("type"));
						map.put("status", jsonObject2.getString("status"));
						map.put("totalMoney", jsonObject2.get("totalMoney"));
						goods_status = jsonObject2.get("goods_status") + "";
						list.add(map);
					}
					Message msg = new Message();
					// 列表为空时按失败处理，显示重试
					msg.obj = list.isEmpty() ? "no" : "ok";
					handler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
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
	protected void onDestroy() {
		// shutdown accepts no new tasks, but it lets a request already running finish.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.backrl:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.rl2:
			// Goods status "0" or "4" opens the commodity page with the first entry's gid; any
			// other value, including the initial empty string, opens GoodOutDateActivity.
			if (("0".equals(goods_status)) || ("4".equals(goods_status))) {
				Intent ii = new Intent(OrderDetailsActivity.this,
						CommodityDetailActivity.class);
				ii.putExtra("id", list.get(0).get("gid") + "");
				startActivity(ii);
			} else {
				Intent ii = new Intent(OrderDetailsActivity.this,
						GoodOutDateActivity.class);
				startActivity(ii);
			}
			break;
		case R.id.llll:
			Intent intent = new Intent(OrderDetailsActivity.this,
					MerchantDetailActivity.class);
			// The merchant id comes from the first parsed entry, just as the goods id does.
			intent.putExtra("id", list.get(0).get("mid") + "");
			startActivity(intent);
			break;

		}
	}
}
