/*
 * Shows the details of one order and lets the user move on to refund, goods or merchant screens
 * from it. onCreate reads the store name, order number, logo and status from the launching Intent,
 * binds the views, then calls setData. setData shows a progress dialog and runs one request on a
 * worker thread, which parses the reply into map1 and list and posts "ok" or "no" to a main-thread
 * Handler. That Handler fills the views from list.get(0) or shows the no-network panel. onClick
 * also reads list.get(0), plus id and goods_status written by the worker, so those taps rely on a
 * finished load.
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
import com.calvobex.jmsht.view.OrderLostDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitShipmentsDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Created in onCreate and used only by setData; shut down by the dialog's back-key handler and
	 * by onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	private ImageView imageView1;
	private TextView shopName;
	private TextView mSendTime,attr;
	/**
	 * id is overwritten for every parsed exchangelist entry, so it ends up holding the last
	 * entry's id.
	 */
	private String storename, orderno, logo, id,status;
	private TextView addressname, phonenum, addresscontent, goodName, pice,
			integral, numm, yunfei, yunfei1, ordernum, getdate, sysdate,
			returnmoney,jifen,yuanjia;

	private LinearLayout lokesee;
	private ImageView goodImg;
	/**
	 * Holds only the reply's status and message strings; written by the worker and read by the
	 * Handler.
	 */
	private HashMap<String, Object> map1;
	/**
	 * Replaced with a new list on each setData call, with one map per exchangelist entry; only
	 * index 0 is ever displayed or passed on.
	 */
	private ArrayList<Map<String, Object>> list;
	private Map<String, Object> map;
	private Button back;
	private AqProgressDialog dialog = null;
	private View mNoNet;
	private ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waitshipmentsdetail);
		MyApplication.getInstance().setTop(getApplicationContext());

		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// Registers this screen with AppManager, whose finishActivity() is what closes it in every
		// exit path below.
		AppManager.getAppManager().addActivity(this);

		// Three threads are allowed, though each setData call submits a single task.
		fixedThreadPool = Executors.newFixedThreadPool(3);

		Intent i = getIntent();
		storename = i.getStringExtra("storename");
		orderno = i.getStringExtra("orderno");
		logo = i.getStringExtra("logo");
		status=i.getStringExtra("status");
		// initview must run before setData, because the Handler writes into the view fields it
		// assigns.
		initview();
		setData();
	}

	private void initview() {
		mSendTime = (TextView) findViewById(R.id.sendtime);
		attr=(TextView) findViewById(R.id.attr);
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
		returnmoney = (TextView) findViewById(R.id.returnmoney);
		returnmoney.setOnClickListener(this);
		lokesee = (LinearLayout) findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		jifen=(TextView) findViewById(R.id.jifen);
		yuanjia=(TextView) findViewById(R.id.yuanjia);
		mNoNet=findViewById(R.id.nonet);
		mScrollView=(ScrollView) findViewById(R.id.scrollView1);
		findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads only when the network check passes; setData then rebuilds list and the
				// dialog and submits a fresh request.
				if(MyApplication.getInstance().checkNetworkState()){
					setData();
					mNoNet.setVisibility(View.GONE);
				}
				
			}
		});
	}

	private void setData() {
		list = new ArrayList<Map<String, Object>>();
		// A Handler built without a Looper binds to the creating thread's looper, here the main
		// thread, so handleMessage may touch views.
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {
					// For status 10007 the server message is shown in OrderLostDialog, and
					// confirming closes this screen. The worker skips exchangelist for 10007 and
					// 10005, so 10005 leaves list empty and falls into the no-network branch.
					if(("10007").equals(map1.get("status"))){
						final OrderLostDialog od = new OrderLostDialog(WaitShipmentsDetailActivity.this, new OrderLostDialog.SureClick() {
							@Override
							public void onSureClick() {
								AppManager.getAppManager().finishActivity();
							}
						});
						od.setTips(map1.get("message")+"");
						od.show();
					}else if(list.isEmpty()){
						mScrollView.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
					}else{
						mScrollView.setVisibility(View.VISIBLE);
						// When the first entry has type "1" and status "0", the date labels are
						// replaced and returnmoney is greyed out and made non-clickable.
						if ("1".equals(list.get(0).get("type"))
								&& "0".equals(list.get(0).get("status"))) {
							sysdate.setText("未兑换");
							mSendTime.setText("兑换时间:");
							returnmoney.setTextColor(getResources().getColor(
									R.color.gray_1));
							returnmoney.setClickable(false);
						}
						AsyncLoader loader = new AsyncLoader(
								WaitShipmentsDetailActivity.this);
						phonenum.setText(list.get(0).get("phone") + "");
						addressname.setText(list.get(0).get("username") + "");
						addresscontent.setText(list.get(0).get("uaddress") + "");
						shopName.setText(storename);
						goodName.setText(list.get(0).get("name") + "");
						// Amounts arrive as strings and are parsed and then formatted to two
						// decimals. The formatted strings, not the doubles, decide which of price
						// and points is shown.
						double pay_maney = Double.parseDouble(list.get(0).get(
								"pay_maney") + "");
						String pay_maney11 = String
								.format("%.2f", pay_maney);

						double pay_integer = Double.parseDouble(list.get(0)
								.get("pay_integer") + "");
						String pay_integer11=String.format(
								"%.2f", pay_integer);
						// For example, pay_maney "0" gives "0.00", so only points are shown.
						// pay_maney "12.5" with pay_integer "0" shows only "¥12.50". Both non-zero
						// show both values with the yuanjia and jifen labels. A value such as
						// 0.004 also formats to "0.00" and is treated as zero.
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
						numm.setText("x "
								+ list.get(0).get("number"));

						double totalfreight = Double.parseDouble(list.get(0)
								.get("totalfreight")
								+ "");
						String totalfreight11 = String
								.format("%.2f", totalfreight);
						yunfei.setText(totalfreight11 + "");

						yunfei.setText("¥" + totalfreight11);

						double paymoney = Double.parseDouble(list.get(0).get(
								"paymoney")
								+ "");
						String paymoney11 = String.format("%.2f", paymoney);

						double payintegral = Double.parseDouble(list.get(0)
								.get("payintegral")
								+ "");
						String payintegral1 = String.format("%.2f", payintegral);

						double pt = pay_maney + totalfreight;
						String pt1 = String.format("%.2f", pt);
						double totalMoney = Double.parseDouble(list.get(0).get(
								"totalMoney") + "");
						String totalMoney_str=String.format("%.2f", totalMoney);

						// yunfei1 shows the server's totalMoney, not a sum computed here; for
						// example 20.5 displays as "¥20.50".
						yunfei1.setText("¥" + totalMoney_str);

						ordernum
								.setText(list.get(0).get("orderno") + "");
						getdate.setText(list.get(0).get("getdate") + "");

						// The store logo comes from the Intent and the goods image from the first
						// entry's scopeimg.
						loader.displayImage(logo, imageView1);
						loader.displayImage(
								list.get(0).get("scopeimg") + "",
								goodImg);
						// The attribute key exists only when the entry's is_attribute was the
						// string "2"; otherwise the attribute line is hidden.
						if(list.get(0).get("attribute")!=null){
							attr.setVisibility(View.VISIBLE);
							attr.setText(list.get(0).get("attribute")+"");
						}else{
							attr.setVisibility(View.GONE);
						}
					}
					// The dialog is dismissed on both the "ok" and "no" paths, including the 10007
					// case.
					dialog.dismiss();
				} else if ("no".equals(str)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}
		};
		dialog = new AqProgressDialog(this);
		// Touching outside does not cancel the dialog. A first back press (repeat count 0) stops
		// the pool, finishes the activity and dismisses the dialog. Returning false leaves the key
		// event unconsumed.
		dialog.setCanceledOnTouchOutside(false);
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
					// Sends an empty logo along with the order number, signature, status and store
					// name.
					String str = Net.getJson(Constant.newOrderDetails_url, "logo",
							"", "orderno", orderno, "sigen", Constant.sigen,"status", status,"storename",storename);
					// strip the wrapping characters around the JSON object
					str = str.substring(1, str.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("订单详情数据", str);
					JSONObject jsonObject = null;
						// getString throws JSONException when a key is missing; the generic catch
						// below turns that into a "no" message.
						jsonObject = new JSONObject(str);
						map1.put("message", jsonObject.getString("message"));
						map1.put("status", jsonObject.getString("status"));
					// Entries are parsed for every status except 10007 and 10005.
					if (!(jsonObject.getString("status").equals("10007")||jsonObject.getString("status").equals("10005"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("exchangelist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map = new HashMap<String, Object>();
							id = jsonObject2.getString("id");
							map.put("id", id);
							map.put("mid", jsonObject2.getString("mid"));
							map.put("gid", jsonObject2.getString("gid"));
							map.put("username", jsonObject2.getString("username"));
							map.put("number", jsonObject2.getString("number"));
							map.put("phone", jsonObject2.getString("phone"));
							map.put("uaddress",jsonObject2.getString("uaddress"));
							map.put("name", jsonObject2.getString("name"));
							map.put("pay_maney",jsonObject2.getString("pay_maney"));
							map.put("pay_integer", jsonObject2.getString("pay_integer"));
							map.put("totalfreight",jsonObject2.getString("totalfreight"));
							map.put("paymoney", jsonObject2.getString("paymoney"));
							map.put("payintegral",jsonObject2.getString("payintegral"));
							map.put("orderno", jsonObject2.getString("orderno"));
							map.put("getdate", jsonObject2.getString("getdate"));
							map.put("logo", logo);
							map.put("type", jsonObject2.getString("type"));
							map.put("status", jsonObject2.getString("status"));
							map.put("scopeimg", jsonObject2.getString("scopeimg"));
							// Stored with get, so it keeps whatever JSON type the server sent; the
							// Handler parses its string form.
							map.put("totalMoney", jsonObject2.get("totalMoney"));
							// get returns an Object, so this matches only a JSON string "2", not
							// the number 2.
							if ("2".equals(jsonObject2.get("is_attribute"))) {
								map.put("attribute",
										jsonObject2.get("attribute_str"));
							}
							// Taken from each entry, so the last entry's value wins; onClick reads
							// it for the rl2 tap.
							goods_status=jsonObject2.get("goods_status")+"";
							list.add(map);
						}
						}
						// "ok" is posted even when exchangelist was empty, and the Handler then
						// shows the no-network panel.
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
				} catch (NoNetException e1) {
					e1.printStackTrace();
					// A missing network waits 800 ms before posting "no", while other failures
					// post it at once; both end in the same panel.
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
	 * Starts empty, so a tap on rl2 before any load opens GoodOutDateActivity.
	 */
	private String goods_status="";
	private RelativeLayout rl2;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.rl2:
			// goods_status "0", "4" or "6" opens the goods page with the first entry's gid; any
			// other value opens GoodOutDateActivity.
			if("0".equals(goods_status)||"4".equals(goods_status)||"6".equals(goods_status)){
				Intent ii=new Intent(WaitShipmentsDetailActivity.this,CommodityDetailActivity.class);
				ii.putExtra("id",list.get(0).get("gid")+"");
				startActivity(ii);
			}else{
				Intent ii = new Intent(WaitShipmentsDetailActivity.this,
						GoodOutDateActivity.class);
				startActivity(ii);
			}
			break;
		case R.id.lokesee:
			Intent intent = new Intent(WaitShipmentsDetailActivity.this,
					MerchantDetailActivity.class);
			// Opens the merchant page using the first entry's mid.
			intent.putExtra("id", list.get(0).get("mid")+"");
			startActivity(intent);
			break;
		case R.id.returnmoney:
			Intent i = new Intent();
			i.setClass(this, QuitMoneyActivity.class);
			// Forwards the first entry's raw amount strings together with id, which comes from the
			// last parsed entry, and the status from the launching Intent.
			i.putExtra("paymoney", (String) list.get(0).get("paymoney"));
			i.putExtra("payintegral", (String) list.get(0).get("payintegral"));
			i.putExtra("id", id);
			i.putExtra("orderno", (String) list.get(0).get("orderno"));
			i.putExtra("totalfreight", (String) list.get(0).get("totalfreight"));
			i.putExtra("storename", storename);
			i.putExtra("logo", (String) list.get(0).get("logo"));
			i.putExtra("status", status);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// shutdown stops new tasks but lets a running request finish, and its message is still
		// posted to the Handler.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

}
