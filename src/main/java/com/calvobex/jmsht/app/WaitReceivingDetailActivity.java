/*
 * Shows one order awaiting receipt and lets the user confirm receipt of it. onCreate reads the
 * store name, order number, logo and status from the launching Intent, binds the views, then calls
 * setData. setData shows a progress dialog and fetches the order on a worker from a three-thread
 * pool. The worker fills map1 with the top-level status and message and fills list with one map
 * per exchangelist entry, then posts "ok" or "no" to a main-thread Handler that fills the views
 * from list.get(0). Click handlers read list, id and goods_status, so those are only meaningful
 * after a successful load. The confirm button's dialog calls sendRequire, which runs the same
 * pattern with list1 and handler1.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 《待收货详情》页面
 */
public class WaitReceivingDetailActivity extends Activity implements
		View.OnClickListener {

	private Button back;
	private TextView sysdate, getdate, ordernum, yunfei, numm, integral,
			goodName, shopName, addresscontent, phonenum, addressname,jifen,yuanjia;
	private TextView yunfei1;
	private TextView pice;
	private RelativeLayout rl2;
	private LinearLayout lokesee;
	private TextView returnmoney;
	private TextView sureshouhuo;
	private Dialog dialog1;
	private View mNoNet;
	private ScrollView mScrollView;
	/**
	 * A new progress dialog is created on each setData call, and that call's handler dismisses it
	 * on either outcome.
	 */
	private AqProgressDialog dialog = null;
	/**
	 * These four values come from the launching Intent. setData sends them as request parameters,
	 * and the refund page receives storename and status unchanged.
	 */
	private String storename;
	private String orderno;
	private String logo;
	private String status;

	private LayoutInflater inflater = null;
	/**
	 * list holds one map per exchangelist entry from the latest setData. list1 holds the single
	 * status and message map from sendRequire.
	 */
	private ArrayList<Map<String, Object>> list, list1;
	/**
	 * Both worker tasks, in setData and in sendRequire, assign this same field as their scratch
	 * map.
	 */
	private Map<String, Object> map;
	/**
	 * Set by the setData worker before it posts "ok", so the handler can read status and message
	 * from it on that path.
	 */
	private HashMap<String, Object> map1;
	private ImageView imageView1, goodImg;

	private TextView attr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waitreceivingdetail);
		MyApplication.getInstance().setTop(getApplicationContext());
		// This replaces the default uncaught-exception handler for every thread in the process,
		// the pool workers included.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);

		// The pool must exist before setData submits to it. onDestroy shuts it down, and the
		// ThreadPoolExecutor behind it rejects tasks submitted after shutdown.
		fixedThreadPool = Executors.newFixedThreadPool(3);

		Intent i = getIntent();
		storename = i.getStringExtra("storename");
		orderno = i.getStringExtra("orderno");
		logo = i.getStringExtra("logo");
		status = i.getStringExtra("status");
		// initview must run first because setData's handler writes into the fields it binds.
		initview();
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}

	private void initview() {
		attr = (TextView) findViewById(R.id.attr);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		returnmoney = (TextView) findViewById(R.id.returnmoney);
		returnmoney.setOnClickListener(this);
		back = (Button) this.findViewById(R.id.back);
		// Both the back button and its surrounding layout finish the page.
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		addressname = (TextView) this.findViewById(R.id.addressname);
		phonenum = (TextView) this.findViewById(R.id.phonenum);
		addresscontent = (TextView) this.findViewById(R.id.addresscontent);
		imageView1 = (ImageView) this.findViewById(R.id.imageView1);
		shopName = (TextView) this.findViewById(R.id.shopName);
		goodImg = (ImageView) this.findViewById(R.id.goodImg);
		goodName = (TextView) this.findViewById(R.id.goodName);
		pice = (TextView) this.findViewById(R.id.pice);
		integral = (TextView) this.findViewById(R.id.integral);
		numm = (TextView) this.findViewById(R.id.numm);
		yunfei = (TextView) this.findViewById(R.id.yunfei);
		yunfei1 = (TextView) this.findViewById(R.id.yunfei1);
		ordernum = (TextView) this.findViewById(R.id.ordernum);
		getdate = (TextView) this.findViewById(R.id.getdate);
		sysdate = (TextView) this.findViewById(R.id.sysdate);
		lokesee = (LinearLayout) this.findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);
		rl2 = (RelativeLayout) this.findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		sureshouhuo = (TextView) this.findViewById(R.id.sureshouhuo);
		sureshouhuo.setOnClickListener(this);
		jifen=(TextView)findViewById(R.id.jifen);
		yuanjia=(TextView)findViewById(R.id.yuanjia);
		mScrollView = (ScrollView) this.findViewById(R.id.scrollView1);
		mNoNet = this.findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The retry runs only if the network check passes. It reruns setData,
						// which replaces list and shows a fresh progress dialog.
						if (MyApplication.getInstance().checkNetworkState()) {
							setData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Fetches the order detail and fills the screen. The worker thread does the network call and
	 * parsing, and the Handler, created here on the main thread, applies the result to the views.
	 */
	@SuppressLint("HandlerLeak")
	private void setData() {
		// A new list is made before the worker starts, so entries from any earlier load are
		// dropped rather than appended to.
		list = new ArrayList<Map<String, Object>>();

		Handler handler = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					String status=(String)map1.get("status");
					// 10007 and an empty list (as with 10005) are handled apart from the normal
					// path, which reads list.get(0).
					if ("10007".equals(status)) {
						OrderLostDialog od = new OrderLostDialog(WaitReceivingDetailActivity.this, new OrderLostDialog.SureClick() {
							@Override
							public void onSureClick() {
								AppManager.getAppManager().finishActivity();
							}
						});
						od.setTips(map1.get("message")+"");
						od.show();
					}else if (list.isEmpty()) {
						Toast.makeText(getApplicationContext(), map1.get("message")+"",
								Toast.LENGTH_LONG).show();
						mScrollView.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
					}else {
						mScrollView.setVisibility(View.VISIBLE);
						AsyncLoader loader = new AsyncLoader(WaitReceivingDetailActivity.this);
						phonenum.setText((CharSequence) list.get(0).get("phone"));
						addressname.setText((CharSequence) list.get(0).get("username"));
						addresscontent.setText((CharSequence) list.get(0).get("uaddress"));
						shopName.setText(storename);
						goodName.setText((CharSequence) list.get(0).get("name"));
						
						// Appending "" lets parseDouble accept the value whether JSON gave a
						// number or a string. For example, 12.5 formats as "12.50".
						double pay_maney=Double.parseDouble(list.get(0).get("pay_maney")+"");				
						String pay_maney11=String.format("%.2f",pay_maney);
						
						double pay_integer=Double.parseDouble(list.get(0).get("pay_integer")+"");
						String pay_integer11=String.format("%.2f",pay_integer);
						// The test uses the formatted strings, so an amount below 0.005 counts as
						// zero. With pay_maney 0 and pay_integer 300, only "300.00" points show.
						// With 0 points, only the price shows. When both are non-zero, both show
						// along with yuanjia.
						if ("0.00".equals(pay_maney11)) {
							pice.setVisibility(View.GONE);
							integral.setText(pay_integer11);
							yuanjia.setVisibility(View.GONE);
							jifen.setVisibility(View.VISIBLE);
						}else if ("0.00".equals(pay_integer11)) {
							integral.setVisibility(View.GONE);
							pice.setText("\u00A5" + pay_maney11);
							yuanjia.setVisibility(View.GONE);
							jifen.setVisibility(View.GONE);
						}else {
							integral.setText(pay_integer11);
							pice.setText("\u00A5" + pay_maney11);
							yuanjia.setVisibility(View.VISIBLE);
							jifen.setVisibility(View.VISIBLE);
						}
						// String concatenation turns the number value into text such as "x 2".
						numm.setText("x "+ (CharSequence) list.get(0).get("number"));
						double totalfreight=Double.parseDouble(list.get(0).get("totalfreight")+"");
						String totalfreight11=String.format("%.2f",totalfreight);
						yunfei.setText("\u00A5" + totalfreight11);
						
						double paymoney=Double.parseDouble(list.get(0).get("paymoney")+"");
						String.format("%.2f",paymoney);
						
						double payintegral=Double.parseDouble(list.get(0).get("payintegral")+"");
						String.format("%.2f",payintegral);
						
						double pt =pay_maney+totalfreight;
						String.format("%.2f",pt);
						// The total shown is the server's totalMoney, formatted to two places.
						double totalMoney=Double.parseDouble(list.get(0).get("totalMoney")+"");
						String totalMoney_str=String.format("%.2f",totalMoney);
						yunfei1.setText("\u00A5" + totalMoney_str);
						
						ordernum.setText((CharSequence) list.get(0).get("orderno"));
						getdate.setText((CharSequence) list.get(0).get("getdate"));
						sysdate.setText((CharSequence) list.get(0).get("sysdate"));
						// The store logo comes from the Intent extra, not from the response.
						loader.displayImage(logo, imageView1);
						loader.displayImage((String) list.get(0).get("scopeimg"),	goodImg);
						// attribute is present only when the worker saw is_attribute equal to "2".
						if (list.get(0).get("attribute")!=null) {
							attr.setVisibility(View.VISIBLE);
							attr.setText(list.get(0).get("attribute")+"");
						}else {
							attr.setVisibility(View.GONE);
						}
					}
					dialog.dismiss();
				} else if ("no".equals(s)) {
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}

		};

		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back on the progress dialog stops the pool and finishes the page. Returning
				// false leaves the key to normal dialog handling as well.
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
			public void run() {
				try {
					// Parameters are passed as alternating name and value arguments. logo is sent
					// as an empty string.
					String result = Net.getJson(Constant.newOrderDetails_url,
							"logo", "", "orderno", orderno, "sigen",
							Constant.sigen, "status", status, "storename",
							storename);
					// Drops the first and last characters before parsing. A response shorter than
					// two characters makes substring or the JSONObject constructor throw, which
					// ends in "no".
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();

					Log.i("订单详情数据", result);

					// getString throws if message or status is missing, which sends "no" instead
					// of "ok".
					JSONObject jsonObject = new JSONObject(result);
					map1.put("message", jsonObject.getString("message"));
					map1.put("status", jsonObject.getString("status"));

					// 10007 and 10005 carry no order list
					if (!jsonObject.getString("status").equals("10007")&&!jsonObject.getString("status").equals("10005")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("exchangelist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map = new HashMap<String, Object>();
							map.put("username", jsonObject2.get("username"));
							map.put("number", jsonObject2.get("number"));
							map.put("phone", jsonObject2.get("phone"));
							// id is taken from the first entry, matching the screen and the refund
							// extras, which use list.get(0).
							if (i == 0) id=jsonObject2.get("id")+"";
							map.put("id",jsonObject2.get("id")+"");
							map.put("uaddress", jsonObject2.get("uaddress"));
							map.put("name", jsonObject2.get("name"));
							map.put("pay_maney", jsonObject2.get("pay_maney"));
							map.put("pay_integer",
									jsonObject2.get("pay_integer"));
							map.put("totalfreight",
									jsonObject2.get("totalfreight"));
							map.put("paymoney", jsonObject2.get("paymoney"));
							map.put("payintegral",
									jsonObject2.get("payintegral"));
							map.put("orderno", jsonObject2.get("orderno"));
							map.put("getdate", jsonObject2.get("getdate"));
							map.put("logo", logo);
							map.put("scopeimg", jsonObject2.get("scopeimg"));
							map.put("sysdate", jsonObject2.get("sysdate"));
							map.put("mid", jsonObject2.get("mid"));
							map.put("gid", jsonObject2.get("gid"));
							map.put("totalMoney", jsonObject2.get("totalMoney"));
							
							// The check matches only the string "2". A numeric 2 from get() is an
							// Integer, so equals fails and no attribute is stored.
							if ("2".equals(jsonObject2.get("is_attribute"))) {map.put("attribute", jsonObject2.get("attribute_str"));}
							// goods_status is also taken from the first entry. onClick uses it to
							// pick the page for rl2.
							if (i == 0) goods_status=jsonObject2.get("goods_status")+"";
							list.add(map);
						}
					}

					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {

					e.printStackTrace();
					// On NoNetException the worker waits 800 ms before posting "no", so the
					// progress dialog stays up at least that long on this path.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					// A failed load shows the no-network view, whose load_again retries.
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * goods_status starts empty, so tapping rl2 before a load opens GoodOutDateActivity. id stays
	 * null until a load parses at least one entry.
	 */
	private String goods_status="";
	private String id;
	/**
	 * The rl2 path that opens the goods page, lokesee, returnmoney and the confirm button all read
	 * list.get(0), so they expect a load that produced at least one entry.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
        case R.id.rl2:
        	// goods_status "0", "4" or "6" opens the goods page with gid as its id. Any other
        	// value opens GoodOutDateActivity with no extras.
        	if ("0".equals(goods_status) || "4".equals(goods_status) || "6".equals(goods_status)) {
    			Intent ii = new Intent(WaitReceivingDetailActivity.this,
    					CommodityDetailActivity.class);
    			ii.putExtra("id", list.get(0).get("gid") + "");
    			startActivity(ii);
			}else {
				Intent ii = new Intent(WaitReceivingDetailActivity.this,
						GoodOutDateActivity.class);
				startActivity(ii);
			}
	
			break;
		case R.id.lokesee:
			Intent intent = new Intent(WaitReceivingDetailActivity.this,
					MerchantDetailActivity.class);
			intent.putExtra("id", list.get(0).get("mid") + "");
			startActivity(intent);
			break;

		case R.id.returnmoney:// 退款
			Intent i = new Intent();
			i.setClass(WaitReceivingDetailActivity.this,QuitMoneyActivity.class);
			// The casts to String require these JSON values to have arrived as strings, since
			// get() keeps numbers as numeric objects.
			i.putExtra("paymoney", (String)list.get(0).get("paymoney"));
			i.putExtra("payintegral", (String)list.get(0).get("payintegral"));
			i.putExtra("id", id);
			i.putExtra("orderno", (String)list.get(0).get("orderno"));
			i.putExtra("totalfreight", (String)list.get(0).get("totalfreight"));
			i.putExtra("storename", storename);
			i.putExtra("status", status);
			i.putExtra("logo", (String)list.get(0).get("logo"));
			startActivity(i);
			break;
		case R.id.sureshouhuo:
			// A new Dialog is built on every tap. Its sure and cancel buttons are wired to the
			// inflated view before it is shown again.
			dialog1 = new Dialog(this, R.style.dialog1);

			final View vv = inflater.inflate(R.layout.activity_suredelete2, null);
		    View sure=vv.findViewById(R.id.sure);
		    View cancle=vv.findViewById(R.id.cancle);
		
			dialog1.setContentView(vv);
			dialog1.show();
			
			sure.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						// Sends the order number of the first entry, then closes the confirmation
						// dialog.
						sendRequire(list.get(0).get("orderno")+"");						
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

	private ExecutorService fixedThreadPool;

	/**
	 * Posts a confirm-receipt request for orderno on the pool and reacts to the returned status on
	 * the main thread through handler1.
	 */
	@SuppressLint("HandlerLeak")
	private void sendRequire(final String orderno) {

		// Reset so that handler1 reads the map this call adds at index 0.
		list1 = new ArrayList<Map<String, Object>>();
		Handler handler1 = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				// Only "ok" is handled, so a failed request shows nothing to the user.
				if ("ok".equals(s)) {
					String status = (String) list1.get(0).get("status");
					String message = (String) list1.get(0).get("message");
						// On 10000 the page is finished and MyOrdersActivity is opened with op
						// "4", after Constant.jjjj is set to "1".
						if ("10000".equals(status)) {
							Toast.makeText(getApplicationContext(), "确认收货成功",
									Toast.LENGTH_LONG).show();
							AppManager.getAppManager().finishActivity();
							Intent i = new Intent();
							i.setClass(WaitReceivingDetailActivity.this,
									MyOrdersActivity.class);
							Constant.jjjj = "1";
							i.putExtra("op", "4");
							startActivity(i);
						} else if ("10005".equals(status)) {
							Toast.makeText(getApplicationContext(),
									"系统问题，请联系客服！", Toast.LENGTH_LONG).show();
						}else if ("10007".equals(status)) {
							OrderLostDialog od = new OrderLostDialog(WaitReceivingDetailActivity.this, new OrderLostDialog.SureClick() {
								@Override
								public void onSureClick() {
									AppManager.getAppManager().finishActivity();
								}
							});
							od.setTips(message);
							od.show();
						}
				}
			}
		};

		fixedThreadPool.execute(new Runnable() {
			public void run() {
				// Writes the shared map field, the same one the setData worker uses.
				map = new HashMap<String, Object>();
				try {
					String result1 = Net.getJson(Constant.surereceipt_url,
							"sigen", Constant.sigen, "orderno", orderno);
					// Uses the same one-character trim as setData, so a malformed response falls
					// into the catch and posts "no".
					result1 = result1.substring(1, result1.length() - 1);

					Log.i("交易数据", result1);
					JSONObject jsonObject1 = new JSONObject(result1);
					map.put("status", jsonObject1.getString("status"));
					map.put("message", jsonObject1.getString("message"));
					list1.add(map);
					Message msg = new Message();
					msg.obj = "ok";
					handler1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler1.sendMessage(msg);
				}
			}
		});

	}
}
