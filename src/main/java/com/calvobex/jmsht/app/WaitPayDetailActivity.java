/*
 * Shows one unpaid order and lets the user resume paying for it through the Alipay SDK. onCreate
 * reads the order number, store name, logo and status from the launching Intent. setData then
 * fetches the order on a three-thread pool, parses it into map1 and list, and posts "ok" or "no"
 * to a main-thread Handler that either fills the views or shows the no-network panel. Tapping
 * goonpay chains three steps: GoOnPay fetches payment parameters, requestServer posts a payment
 * record, and alipay signs an order string and runs PayTask on its own thread, which reports back
 * through mHandler. The fields map1, list, requestStatus and requestMsg are written by worker
 * threads before the matching message is posted, so each handler reads them only after its own
 * worker has filled them.
 */
package com.calvobex.jmsht.app;

import alipayutil.AuthResult;
import alipayutil.OrderInfoUtil2_0;
import alipayutil.PayResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.OrderLostDialog;
import com.calvobex.jmsht.view.OrderLostDialog.SureClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the back buttons, the product row, the merchant row and the continue-pay
 * button, switching on the view id.
 */
@SuppressLint("NewApi")
public class WaitPayDetailActivity extends Activity implements OnClickListener
{
	private Button back;
	/**
	 * Filled by the setData handler, always from list.get(0), so only the first exchangelist entry
	 * is ever shown.
	 */
	private TextView addressname,phonenum,addresscontent,shopName,goodName,pice,integral,numm,yunfei,yunfei1,ordernum,goonpay
	,jifen,yuanjia,attr;
	private ImageView imageView1,goodImg;
	private RelativeLayout rl2;
	private LinearLayout lokesee;
	/**
	 * Rebuilt for each exchangelist entry inside the worker loop; it matters only through the
	 * entries added to list.
	 */
	private Map<String, Object> map;
	private String orderno,storename,logo,status;
	/**
	 * Created in onCreate with three threads and shut down in onDestroy or by the progress
	 * dialog's back key. After shutdown the executor rejects any new task.
	 */
	private ExecutorService fixedThreadPool;
	private View mNoNet;
	/**
	 * Replaced by each setData and GoOnPay call; a handler dismisses whichever instance the field
	 * holds when its message arrives.
	 */
	private AqProgressDialog dialog = null;
	/**
	 * Holds the status and message of the latest server reply. GoOnPay replaces the whole map, so
	 * the order-detail status is lost once a continue-pay request starts.
	 */
	private HashMap<String, Object> map1;
	/**
	 * One map per exchangelist entry. The ok branch and the product and merchant taps read index
	 * 0, so they assume the request succeeded with at least one entry.
	 */
	private ArrayList<Map<String, Object>> list;
	private ScrollView mScrollView;
	// 0、4、6 表示商品正常，其余表示失效
	private String goods_status="";
	 /**
	  * msg.what values that mHandler switches on; only SDK_PAY_FLAG is sent in this class.
	  */
	 private static final int SDK_PAY_FLAG = 1;
	    private static final int SDK_AUTH_FLAG = 2;
	// 支付记录请求的返回结果
	private String requestStatus;
	/**
	 * Written by the requestServer worker before it posts "ok"; read by that request's handler.
	 */
	private String requestMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waitpaydetailactivity);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 程序崩溃时触发线程以及异常处理类
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);

		fixedThreadPool = Executors.newFixedThreadPool(3);
		Intent i = getIntent();
		storename = i.getStringExtra("storename");
		orderno = i.getStringExtra("orderno");
		logo = i.getStringExtra("logo");
		// These extras are sent unchanged as request parameters. logo is also copied into each
		// list entry for imageView1.
		status = i.getStringExtra("status");
		// initview must run first because the setData handler writes into the views it looks up.
		initview();
		setData();
	}

	@Override
	protected void onDestroy() {
		// shutdown stops new tasks, but a request already running still finishes and posts its
		// message.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	private void initview() {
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
		
		lokesee =  (LinearLayout) findViewById(R.id.lokesee);
		lokesee.setOnClickListener(this);
		
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		
		goonpay = (TextView) findViewById(R.id.goonpay);
		goonpay.setOnClickListener(this);
		
		jifen = (TextView) findViewById(R.id.jifen);
		yuanjia = (TextView) findViewById(R.id.yuanjia);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only when the network check passes; otherwise the tap does nothing and
				// the panel stays visible.
				if (MyApplication.getInstance().checkNetworkState()) {
					setData();
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setData() {
		// A fresh list on every fetch, so a retry does not append to entries from an earlier
		// attempt.
		list = new ArrayList<Map<String, Object>>();

		// A Handler built with no Looper binds to the current thread's Looper. Because setData
		// runs on the main thread, handleMessage runs there and may touch views.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// For these two statuses the server sends no goods list. The dialog shows the
					// server message, and confirming it finishes the activity through AppManager.
					if ("10007".equals(map1.get("status"))
							|| "10005".equals(map1.get("status"))) {
						OrderLostDialog od = new OrderLostDialog(
								WaitPayDetailActivity.this,
								new SureClick() {

									@Override
									public void onSureClick() {
										AppManager.getAppManager()
												.finishActivity();
									}
								});
						od.setTips(""
								+ String.valueOf(map1.get("message")));
						od.show();
					} else {
						mScrollView.setVisibility(View.VISIBLE);
						AsyncLoader loader = new AsyncLoader(
								WaitPayDetailActivity.this);
						phonenum.setText((CharSequence) list.get(0)
								.get("phone"));
						addressname.setText((CharSequence) list.get(0).get(
								"username"));
						addresscontent.setText((CharSequence) list.get(0).get(
								"uaddress"));
						shopName.setText(storename);
						goodName.setText((CharSequence) list.get(0).get(
								"name"));
						// Appending "" turns a JSON number or string into text before parsing; for
						// example, 12.5 formats as "12.50".
						double pay_maney = Double.parseDouble(list.get(0).get(
								"pay_maney")
								+ "");
						String pay_maney11 = String
								.format("%.2f", pay_maney);

						double pay_integer = Double.parseDouble(list
								.get(0).get("pay_integer")
								+ "");
						String pay_integer11 = String.format(
								"%.2f", pay_integer);

						// The choice compares formatted strings. Money 0 and points 30 gives
						// "0.00", so only "30.00" shows, with the jifen label. Money 12.5 and
						// points 0 shows only "¥12.50". Non-zero values for both show both amounts
						// plus yuanjia.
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

						numm.setText("x"
								+ (CharSequence) list.get(0).get(
										"number"));

						double totalfreight = Double.parseDouble(list
								.get(0).get("totalfreight")
								+ "");
						String totalfreight11 = String.format(
								"%.2f", totalfreight);
						yunfei.setText("¥" + totalfreight11);

						double paymoney = Double.parseDouble(list.get(0)
								.get("paymoney")
								+ "");
						double pt = pay_maney + totalfreight;
						String s11 = String.format("%.2f", pt);

						double payintegral = Double.parseDouble(list
								.get(0).get("payintegral")
								+ "");
						String s1 = String.format("%.2f", payintegral);
						
						// The total line shows totalMoney exactly as the server sends it, not a
						// sum computed here.
						double totalMoney = Double.parseDouble(list
								.get(0).get("totalMoney")
								+ "");
						String totalMoney_str = String.format("%.2f", totalMoney);
						yunfei1.setText("¥" + totalMoney_str);

						ordernum.setText((CharSequence) list.get(0).get("orderno"));

						loader.displayImage(
								(String) list.get(0).get("logo"),
								imageView1);
						loader.displayImage(
								(String) list.get(0).get("scopeimg"),
								goodImg);
						// attribute exists only when the entry's is_attribute was "2".
						if(list.get(0).get("attribute")!=null){
							attr.setVisibility(View.VISIBLE);
							attr.setText(list.get(0).get("attribute")+"");
						}else{
							attr.setVisibility(View.GONE);
						}
					}
					// Reached for both the lost-order dialog and the filled page, so the spinner
					// closes in either case.
					dialog.dismiss();
				} else if ("no".equals(s)) {
					// Hides the content and shows the panel whose load_again button calls setData
					// again.
					mScrollView.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}
		};

		// Touching outside cannot cancel the dialog. The first back press, with a repeat count of
		// 0, shuts down the pool and finishes the activity. Returning false still lets the dialog
		// handle the key itself.
		dialog = new AqProgressDialog(WaitPayDetailActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {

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
					// Parameters are passed as alternating name and value arguments; logo is sent
					// as an empty string.
					String result = Net.getJson(Constant.newOrderDetails_url,
							"logo", "", "orderno", orderno, "sigen",
							Constant.sigen, "status", status, "storename",
							storename);

					// Drops the reply's first and last characters before JSON parsing. A reply
					// shorter than two characters makes substring throw, which ends in the "no"
					// branch.
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("订单详情数据", result);

					JSONObject jsonObject = new JSONObject(result);

					map1.put("message", jsonObject.getString("message"));
					// The status is stored as a string because both handlers compare it with
					// string constants.
					map1.put("status", jsonObject.getString("status"));
					// 10007、10005 时没有商品列表
					if (jsonObject.getString("status").equals("10007")
							|| jsonObject.getString("status").equals("10005")) {

					} else {
						JSONArray jsonArray = jsonObject
								.getJSONArray("exchangelist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							// JSONObject.get throws if a key is missing, so one absent field turns
							// the whole load into "no".
							map = new HashMap<String, Object>();
							map.put("id", jsonObject2.get("id"));

							map.put("gid", jsonObject2.get("gid"));
							map.put("mid", jsonObject2.get("mid"));
							map.put("username", jsonObject2.get("username"));
							map.put("number", jsonObject2.get("number"));
							map.put("phone", jsonObject2.get("phone"));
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
							map.put("logo", logo);
							map.put("scopeimg", jsonObject2.get("scopeimg"));
							map.put("stock", jsonObject2.get("stock"));
							map.put("totalMoney", jsonObject2.get("totalMoney"));
							// equals on the raw value matches only the string "2"; a JSON number 2
							// would not match.
							if ("2".equals(jsonObject2.get("is_attribute"))) {
								map.put("attribute",jsonObject2.get("attribute_str"));
							}
							goods_status=jsonObject2.get("goods_status")+"";
							list.add(map);
						}
					}

					// Posted only after the loop ends, so the handler always sees a complete list.
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms before reporting "no" after a NoNetException; other exceptions
					// report at once.
					SystemClock.sleep(800L);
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
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.rl2:
			// Statuses 0, 4 and 6 open the product page with gid; any other value, including ""
			// before loading, opens GoodOutDateActivity.
			if("0".equals(goods_status)||"4".equals(goods_status)||"6".equals(goods_status)){
				Intent ii=new Intent(this, CommodityDetailActivity.class);
				ii.putExtra("id", list.get(0).get("gid")+"");
				startActivity(ii);
			}else{
				Intent ii=new Intent(this, GoodOutDateActivity.class);
				startActivity(ii);
			}
			break;
		case R.id.lokesee:
			Intent intent = new Intent(WaitPayDetailActivity.this,
					MerchantDetailActivity.class);
			// Opens the merchant page using the first entry's mid.
			intent.putExtra("id", list.get(0).get("mid")+"");
			startActivity(intent);
			break;
			
		case R.id.goonpay:
			GoOnPay();
			break;

		}
	}
	/**
	 * Continue-pay step one: fetches payment parameters for the loaded order and hands them to
	 * requestServer.
	 */
	private void GoOnPay(){
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// On 10000 the dialog stays open until requestServer's handler dismisses it.
					// Values are joined with "", so a missing key would be passed as the text
					// "null".
					if ("10000".equals(map1.get("status"))) {
						requestServer(map1.get("out_trade_no")
								+"",map1.get("pmoney")+"",map1.get("notifyurl")+"",
								map1.get("APP_ID")+"",map1.get("RSA_PRIVAT")+"",map1.get("pay_money")+"");
					} else if ("10005".equals(map1.get("status"))) {
						dialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "系统问题，请联系客服!");
					} 
					else if ("10007".equals(map1.get("status"))) {
						dialog.dismiss();
						OrderLostDialog od = new OrderLostDialog(WaitPayDetailActivity.this, new SureClick() {
							
							@Override
							public void onSureClick() {
								AppManager.getAppManager().finishActivity();
							}
						});
						od.setTips(map1.get("message")+"");
						od.show();
					}
			
				} else if ("no".equals(s)) {
					dialog.dismiss();
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
				}
			}
		};

		dialog = new AqProgressDialog(WaitPayDetailActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {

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
				// The map is replaced before the request, so the previous order-detail status is
				// gone even if this request fails.
				map1 = new HashMap<String, Object>();
				try {
					// The order number comes from the loaded list, not the Intent, so this needs a
					// successful setData first.
					String result = Net.getJson(Constant.GoOnPay_mob, "orderno", list.get(0).get("orderno")+""
							, "clientId", "03");
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					// 10007、10005 时没有支付参数
					if (jsonObject.getString("status").equals("10007")||jsonObject.getString("status").equals("10005")) {

					}
					 else {
						 map1.put("appId", jsonObject.getString("appId"));
						 map1.put("notifyurl", jsonObject.getString("notify_url"));
						 map1.put("description", jsonObject.getString("description"));
						 map1.put("ordername", jsonObject.getString("ordername"));
						 map1.put("pmoney", jsonObject.getString("pmoney"));
						 map1.put("returnurl", jsonObject.getString("returnurl"));
						 map1.put("out_trade_no", jsonObject.getString("out_trade_no"));
						 map1.put("successurl", jsonObject.getString("successurl"));
						 map1.put("APP_ID", jsonObject.getString("APP_ID"));
						 map1.put("SELLER", jsonObject.getString("SELLER"));
						 map1.put("RSA_PRIVAT", jsonObject.getString("RSA_PRIVAT"));
						 map1.put("pay_money", jsonObject.getString("pay_money"));
						 
					 }
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Every failure here, network or parsing, waits 800 ms and then posts "no".
					SystemClock.sleep(800L);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}

			}
		});
	
		
	}
	/**
	 * 支付宝记录请求
	 * 
	 * @param ORDERNUM
	 * @param MONEY
	 * @param RETURN_URL
	 * @param APP_ID
	 * @param RSA
	 * @param PAYMONEY
	 */
	private void requestServer(final String ORDERNUM, final String MONEY,
			final String RETURN_URL, final String APP_ID, final String RSA,
			final String PAYMONEY) {
		// Continue-pay step two. This handler closes the dialog that GoOnPay left open, whatever
		// the outcome.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing())
					dialog.dismiss();
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// Only a 10000 reply to the record request starts the SDK payment; otherwise
					// the server's message is shown. RETURN_URL here holds GoOnPay's notifyurl and
					// goes to alipay as the notify URL.
					if ("10000".equals(requestStatus)) {
						alipay(APP_ID, ORDERNUM, RETURN_URL, PAYMONEY, RSA);
					} else {
						ToastUtil.showToast(getApplicationContext(),
								requestMsg);
					}
				} else if ("no".equals(s)) {
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
				}
			}
		};

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The record uses MONEY (pmoney), while PAYMONEY (pay_money) is what alipay
					// later puts in the order.
					String result = Net.getJson(Constant.saveAlipayRecordTest,
							"pay_order", ORDERNUM, "pay_money", MONEY,
							"clientId", "10002", "describe", "android",
							"returnurl", RETURN_URL);
					result = result.substring(1, result.length() - 1);
					Log.i("支付2：", result);
					JSONObject jsonObject = new JSONObject(result);
					requestStatus = jsonObject.getString("status");
					requestMsg = jsonObject.getString("message");
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(800L);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent i = new Intent();
					i.setClass(WaitPayDetailActivity.this, MyOrdersActivity.class);
					i.putExtra("op", "2");
					startActivity(i);
				    AppManager.getAppManager().finishActivity();
				    AppManager.getAppManager().finishActivity();
				   
				} else {
					Toast.makeText(WaitPayDetailActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Counts as authorised only when both resultStatus is "9000" and the result code is
			// "200".
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult(
						(Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000")
						&& TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(
							WaitPayDetailActivity.this,
							"授权成功\n"
									+ String.format("authCode:%s",
											authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他状态值则为授权失败
					Toast.makeText(
							WaitPayDetailActivity.this,
							"授权失败"
									+ String.format("authCode:%s",
											authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Continue-pay step three: builds the order parameters, signs them with the key the server
	 * supplied, and joins the two with "&" into the string that payV2 takes.
	 */
	private void alipay(String APP_ID, String ORDERNUM, String NOTIFY_URL,
			String PAYMONEY, String RSA_PRIVATE) {
		// 订单
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APP_ID,
				ORDERNUM, NOTIFY_URL, PAYMONEY);

		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

		String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
		String orderInfo = orderParam + "&" + sign;

		// 需要异步执行的操作，传入thread中
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WaitPayDetailActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Returns the result map to the main thread under SDK_PAY_FLAG.
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
