/*
 * Lays out name and ID inputs, a read-only reader field that setedittext1 fills, and a submit
 * button. Submitting builds the request on the UI thread and runs the network call on a new
 * thread. It then returns to the UI thread to close the progress dialog and act on the reply.
 * Leaving the page reports a -1 result through the activity's sendPayResult.
 */
package com.prilalix.qdpayplugin.view.realnameauthentication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;
import com.prilalix.qdpayplugin.ui.view.QDPluginBusinessView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name binding page: the card holder's name and ID number go with the card and the reader
 * number to 插件_实名认证; once bound, the sale goes on to the PIN page as a 实名认证 payment.
 */
public class RealNameAuthenticationView extends QDPluginBusinessView {
	private EditText edittext1;
	private EditText nameEdit;
	private EditText idEdit;

	public RealNameAuthenticationView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameEdit = new EditText(mainActivity);
		nameEdit.setHint("持卡人姓名");
		layout.addView(nameEdit);
		idEdit = new EditText(mainActivity);
		idEdit.setHint("身份证号");
		layout.addView(idEdit);
		TextView label = new TextView(mainActivity);
		label.setText("刷卡器编号");
		layout.addView(label);
		edittext1 = new EditText(mainActivity);
		// Disabled so the user cannot edit it. Only setedittext1 writes it, and submit reads it
		// twice: once into the request and again when calling setAllData.
		edittext1.setEnabled(false);
		layout.addView(edittext1);
		Button submit = new Button(mainActivity);
		submit.setText("提交认证");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(submit);
		setView(layout);
	}

	@Override
	public void onShow() {
		super.onShow();
		narViewController.getNavView().setText("实名认证");
		narViewController.getButtonL().setVisibility(View.VISIBLE);
		// The left button's listener is set again on every show, so it always calls this page's
		// onBack.
		narViewController.getButtonL().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}

	@Override
	public void onBack() {
		// Cancelling ends the flow with result code -1 and the text 取消实名认证; the last two arguments
		// are empty.
		mainActivity.sendPayResult(-1, "取消实名认证", "", "");
	}

	public void setedittext1(String text) {
		edittext1.setText(text);
	}

	private void submit() {
		// The JSON is final so the background thread can read it. A JSONException is only printed,
		// and the request still goes out with whatever keys were put before the failure.
		final JSONObject json = new JSONObject();
		try {
			json.put("type", "插件_实名认证");
			json.put("schema", "miaoshua");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@订单号", qdApp().getClientConsumeBean().getAppOrderid());
			json.put("@付款卡号", Constants.CarNumber);
			// Name and ID are trimmed of surrounding spaces; the reader number is sent untrimmed.
			json.put("@持卡人姓名", nameEdit.getText().toString().trim());
			json.put("@身份证号", idEdit.getText().toString().trim());
			json.put("@小精灵编号", edittext1.getText().toString());
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgressDialog();
		// The network call runs off the UI thread; everything that touches views, including
		// closing the dialog, is posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				final String[] result = CustomerHttpClient.getResObject(Property.REALNAME,
						"https://gateway.example/entry.php", json.toString(), mainActivity, "插件_实名认证",
						Constants.bussOrder);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The dialog is closed before either branch, so it does not stay up after
						// a reply or a failure.
						closeProgressDialog();
						// A null result gets a fixed network message. Otherwise element 0 must
						// equal "1"; on any other code, element 1 becomes the alert text and
						// nothing further happens.
						if (result == null || !"1".equals(result[0])) {
							alert(result == null ? "网络异常，请稍后重试" : result[1], null);
							return;
						}
						// The sale goes on as a 实名认证 payment.
						Constants.IsSale = 1;
						// Passes the card number, the reader number and a type chosen by
						// QDDrveSo.type (0 gives "phoneb", anything else "GXQ_IC"). Then come two
						// empty strings and the track data with its first four characters dropped,
						// so "ABCD1234" would become "1234".
						setAllData(Constants.CarNumber, edittext1.getText().toString(),
								QDDrveSo.type == 0 ? "phoneb" : "GXQ_IC", "", "",
								Constants.TrackData.substring(4));
					}
				});
			}
		}).start();
	}
}
