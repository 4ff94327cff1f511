/*
 * Shows a payment page inside a WebView. On creation it reads the order data from the launching
 * Intent and looks up the client IP on a worker thread. Once the IP is stored, it posts a
 * URL-encoded form to the server's WAP pay page. Worker threads never touch views: they send "ok"
 * or "no" to a Handler on the main thread. The back button queries the order's payment result
 * through the same thread pool. That result is passed through the static Constant.payStatus and
 * decides whether the orders screen opens.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.MyWebChromeClient;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewPay extends Activity implements View.OnClickListener {

	private Button back; // 返回按钮
	private TextView close;// 关闭

	private WebView webview;

	private ExecutorService fixedThreadPool;

	/**
	 * Defaults that are sent in the form as they are; ordername and describe are fixed texts, and
	 * the two card JSON strings stay empty.
	 */
	private String returnurls = "";// 支付返回页面
	private String creditBankJsons = "";// 信用卡
	private String debitBankJsons = "";// 储蓄卡
	private String ordername = "安淘惠";// 商品名称
	private String describe = "支付";// 订单备注
	
	private String bankLists = ""; //支付通道类型

	// 转发过来的
	private String bankList;// 支付通道类型
	/**
	 * Filled from Intent extras and null when an extra is missing; enc then sends the literal text
	 * "null".
	 */
	private String pmoneys;// 支付金额
	private String ordernos;// 订单号
	private String notifyurls;// 回调地址

private String successurl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);



		MyApplication.getInstance().setTop(getApplicationContext());

		// 将Activity放进List
		AppManager.getAppManager().addActivity(this);

		// Shared by the IP lookup and the order query; shut down in onDestroy.
		fixedThreadPool = Executors.newFixedThreadPool(3);

		webview = (WebView) findViewById(R.id.webview);
		close = (TextView) findViewById(R.id.close);

		close.setOnClickListener(this);

		// 其余从页面上调转过来的数据
		Intent i = getIntent();

		bankList = i.getStringExtra("bankList");
		pmoneys = i.getStringExtra("pmoney");
		ordernos = i.getStringExtra("out_trade_no");
		notifyurls = i.getStringExtra("notifyurl");
successurl=i.getStringExtra("successurl");




		// Runs after the extras are read, because webViewRequest uses those fields when the
		// handler receives "ok".
		getIPandInitWeb(); // 获取IP


		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

	}

	@SuppressLint("HandlerLeak")
	private void getIPandInitWeb() {
		// 获取IP后调起支付页面
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String tt = (String) msg.obj;

				// Only "ok" loads the pay page; on "no" a toast is shown and the WebView stays
				// empty.
				if ("ok".equals(tt)) {
					webViewRequest(); // 调起支付界面的方法
				} else if ("no".equals(tt)) {

					Toast.makeText(getApplicationContext(), "支付控件初始化失败...",
							Toast.LENGTH_LONG).show();

				}
			};
		};

		fixedThreadPool.execute(new Runnable() {

			private HashMap<String, Object> map;// 用于存储请求返回的map

			@Override
			public void run() {
				try {

					map = new HashMap<String, Object>();

					// 查询IP地址
					String response = Net.getJson(Constant.newqueryUserAddress_url,
							"sigen", Constant.sigen);

					// 字符串剪切，去掉前后括号

					response = response
							.substring(1, (response.length() - 1));

					Log.i("返回:", response);

					JSONObject jsonObject = new JSONObject(response);

					String ipp = jsonObject.getString("ip"); // 获取IP

					// Static field that webViewRequest reads when it builds the form, so it must
					// be set before "ok" is sent.
					Constant.ip = ipp;// 获取到IP后给给支付的ip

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

	private void webViewRequest() {
		webview.getSettings().setJavaScriptEnabled(true);

		MyWebChromeClient myWebChromeClient = new MyWebChromeClient();

		webview.setWebChromeClient(myWebChromeClient);

		webview.getSettings().setDefaultTextEncodingName("UTF-8");

		// The trailing "?" stays in the URL; the parameters travel in the POST body, not the
		// query.
		String urlNew = Constant.url + "/aliWapPay.shtml?";

		// 提交表单 post 发送信息
		String postDate = "appId=YOUR_APP_ID" + "&clientId=YOUR_CLIENT_ID" + "&pay_money="
				+ enc(pmoneys) + "&debitBankJson=" + enc(bankList) + "&pay_order="
				+ enc(ordernos) + "&ordername=" + enc(ordername) + "&describe="
				+ enc(describe) + "&returnurl=" + enc(notifyurls) + "&creditBankJson="
				+ enc(creditBankJsons) + "&debitBankJson=" + enc(debitBankJsons) + "&ip="
				+ enc(Constant.ip)+"&successurl="+enc(successurl);

		// Encodes the body as UTF-8 bytes, matching the charset enc used for the values.
		webview.postUrl(urlNew, EncodingUtils.getBytes(postDate, "UTF-8"));

		// 支持缩放
		webview.getSettings().setSupportZoom(true);

		// 显示缩放工具
		webview.getSettings().setBuiltInZoomControls(true);

		// 自适应屏幕
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean gotone = false;

				// 非http链接交给系统处理
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return gotone;
				} else {

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}

					gotone = true;
					return gotone;
				}
			}
		});
	}

	/**
	 * String.valueOf turns null into "null". The UTF-8 charset is required on every Java platform,
	 * so the fallback branch does not run in practice.
	 */
	private static String enc(Object value) {
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// New tasks are rejected after this, but a task already running still posts to its
		// Handler.
		fixedThreadPool.shutdown();
	}

	/**
	 * 处理手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮时, 如WebView可以返回，则使WebView返回到上一页面并关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			// With history, the page steps back and the activity finishes on the same press;
			// without history the default back handling applies.
			webview.goBack();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.back:

			// The back button checks the order's payment result instead of closing at once.
			judgeOrder(); // 调用订单查询接口

			break;
		case R.id.close:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MyOrdersActivity.class);
			// Opens the orders screen with op "1" without finishing this page.
			intent.putExtra("op", "1");
			startActivity(intent);

			break;
		}
	}

	private AqProgressDialog dialog; // 弹出框

	@SuppressLint("HandlerLeak")
	private void judgeOrder() {

		// 处理订单查询结果
		final Handler judgeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				String tt = (String) msg.obj;

				if ("ok".equals(tt)) {

					// Status "10000" opens the orders screen with op "2" and sets Constant.go. Any
					// other status sets Constant.iiii to "8". Both branches call AppManager's
					// finishActivity and dismiss the dialog.
					if ("10000".equals(Constant.payStatus)) {
						// 付款成功，进入我的订单
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MyOrdersActivity.class);
						intent.putExtra("op", "2");
						Constant.go = "go";
						startActivity(intent);

						AppManager.getAppManager().finishActivity(); // 别忘了finish掉该页面

						dialog.dismiss();

					} else {
						AppManager.getAppManager().finishActivity();

						Constant.iiii = "8";

						dialog.dismiss();

					}

				} else if ("no".equals(tt)) {

					ToastUtil.showToast(getApplicationContext(),
							"网络请求失败，请检查您的网络设置");

					dialog.dismiss();
				}
			}
		};

		dialog = new AqProgressDialog(this);
		// Not cancelable, so it stays up until the handler dismisses it on "ok" or "no".
		dialog.setCancelable(false);
		dialog.show();

		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// 查询订单支付结果
					String response = Net.getJson(Constant.getAliPayRecordByPayOrder,
							"pay_order", ordernos);

					Log.i("支付结果:", response);

					JSONObject jsonObject = new JSONObject(response);

					// Written on the worker thread and read by judgeHandler after the "ok" message
					// arrives.
					Constant.payStatus = jsonObject.getString("status"); // 获取支付结果的状态值

					Message msg = new Message();
					msg.obj = "ok";
					judgeHandler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();

					// With no network, "no" is reported 800 ms later; any other failure reports it
					// at once.
					SystemClock.sleep(800); // 睡眠800ms后返回

					Message msg = new Message();
					msg.obj = "no";
					judgeHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.obj = "no";
					judgeHandler.sendMessage(msg);
				}
			}
		});

	}

}
