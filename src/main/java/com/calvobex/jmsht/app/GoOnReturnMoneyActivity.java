/*
 * Loads the merchant's return address for an order when the page opens, then submits the courier
 * company and tracking number for the same order. Both calls go through request, which runs on a
 * one-thread pool and stores the parsed reply in the shared result field. The UI-thread handler
 * then passes the url to show, which decides what to do from the status and from which url was
 * called. Status 10007 opens a dialog that closes the page on confirm; any other status except
 * 10000 shows the server message.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.OrderLostDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 继续退货：商家收货地址，填写物流信息
 */
public class GoOnReturnMoneyActivity extends Activity implements OnClickListener {
	private String orderno;
	private TextView shopname, phonenum, merchantAddress;
	private EditText companyname, logisticsnum;
	private AqProgressDialog dialog;
	/**
	 * A single thread means a submit queued behind the address load runs after it, one at a time.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * Each request overwrites this field, and show reads it only after the worker has set it and
	 * sent its message.
	 */
	private JSONObject result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.return_goonreturnmoney);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(1);
		orderno = getIntent().getStringExtra("orderno");
		shopname = (TextView) findViewById(R.id.shopname);
		phonenum = (TextView) findViewById(R.id.phonenum);
		merchantAddress = (TextView) findViewById(R.id.merchantAddress);
		companyname = (EditText) findViewById(R.id.companyname);
		logisticsnum = (EditText) findViewById(R.id.logisticsnum);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.backrl).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// The address load runs as soon as the views exist, so the fields are filled while the
		// user types.
		request(Constant.MerchantReceiptAddress, "sigen", Constant.sigen, "orderno", orderno);
	}

	/** 后台请求，结果交给 show() */
	private void request(final String url, final String... params) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if ("no".equals(msg.obj)) {
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
				} else {
					// The url goes with the result so show can tell the address load from the
					// logistics submit.
					show(url);
				}
			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String s = Net.getJson(url, params);
					// Strips one wrapper character from each end, so "[{...}]" becomes "{...}".
					result = new JSONObject(s.substring(1, s.length() - 1));
					msg.obj = "ok";
				} catch (NoNetException e) {
					msg.obj = "no";
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "no";
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void show(String url) {
		// optString gives "" for a missing status, so such a reply takes the branch that is not
		// 10000 and toasts the message, which may be empty.
		String status = result.optString("status");
		if ("10007".equals(status)) {
			OrderLostDialog od = new OrderLostDialog(this, new OrderLostDialog.SureClick() {
				@Override
				public void onSureClick() {
					AppManager.getAppManager().finishActivity();
				}
			});
			od.setTips(result.optString("message"));
			od.show();
		} else if (!"10000".equals(status)) {
			ToastUtil.showToast(getApplicationContext(), result.optString("message"));
		} else if (url.equals(Constant.MerchantReceiptAddress)) {
			shopname.setText(result.optString("name"));
			phonenum.setText(result.optString("phone"));
			merchantAddress.setText(result.optString("address"));
		} else {
			ToastUtil.showToast(getApplicationContext(), "物流信息提交成功");
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.backrl:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:
			String company = companyname.getText().toString().trim();
			String number = logisticsnum.getText().toString().trim();
			// The company is checked before the number, so only the first missing field is
			// reported.
			if ("".equals(company)) {
				ToastUtil.showToast(getApplicationContext(), "请填写物流公司");
			} else if ("".equals(number)) {
				ToastUtil.showToast(getApplicationContext(), "请填写物流单号");
			} else {
				request(Constant.saveLogisticsInfo, "sigen", Constant.sigen, "orderno", orderno,
						"company", company, "logisticsnum", number);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops new work. A request already running still finishes and posts to the handler.
		fixedThreadPool.shutdown();
	}
}
