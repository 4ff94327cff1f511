/*
 * Starts one plug-in session from the caller's intent. It copies the merchant and sale extras into
 * static fields of Constants and Property, makes a new QDPayPluginApp the static session, and
 * stores the request bean by its class. It then picks the first screen from reqType and pushes it
 * onto the navigation controller. Screens end the session through the send*Result methods, all of
 * which go through finishWith and so read the reqType held in QDPayPluginApp.app. The back key is
 * always handed to the controller.
 */
package com.prilalix.qdpayplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.api.ClientSkydownloadBean;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.repayment.QDRepaymentBean;
import com.prilalix.qdpayplugin.net.transfer.QDTransferBean;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.view.IMPLQDDriver;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;
import com.prilalix.qdpayplugin.ui.view.QDPluginGetCardView;
import com.prilalix.qdpayplugin.ui.view.QDPluginRealNamePaymentView;
import com.prilalix.qdpayplugin.ui.view.QDPluginRepaymentView;
import com.prilalix.qdpayplugin.ui.view.QDPluginRepaymentViewV2;
import com.prilalix.qdpayplugin.ui.view.QDPluginSkyDownLoadView;
import com.prilalix.qdpayplugin.ui.view.QDPluginTransferView;
import com.prilalix.qdpayplugin.ui.view.QDPluginTransferViewV2;

import java.io.Serializable;

/**
 * The plug-in's entry. The caller starts it for a result with the extras "reqType" (601 sale,
 * 602 balance, 603 bind card, 604 transfer, 605 repayment, 607/608 agent transfer/repayment, 611
 * real-name sale), "request" (the matching api Client*Bean), "merchantNo", "merchantName",
 * "md5pass", "terminalType" (the device's card reader: "S67", the default, or another type such as
 * "GXQ", the audio-jack reader) and, for a sale, "payMoney", "saleType", "saleBackUrl". The result
 * comes back with RESULT_OK and the extras "reqType", "code", "desc" and the request's own values.
 */
public class QDPayPluginActivity extends Activity {
	private QDNarViewController narViewController;
	private String thisPayAmount = "";
	private String lastElfinStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// A missing reqType reads as 0 and so falls to the default screen below.
		int reqType = in.getIntExtra("reqType", 0);
		QDPayPluginApp app = new QDPayPluginApp(this);
		// Replaces any earlier session's object, so every later reader of QDPayPluginApp.app sees
		// this launch's values.
		QDPayPluginApp.app = app;
		app.setClientReqType(reqType);
		// value() turns a missing extra into "", so these static fields are never null after
		// onCreate.
		Constants.bussOrder = value(in, "merchantNo");
		Constants.bussName = value(in, "merchantName");
		Constants.md5pass = value(in, "md5pass");
		Constants.payMoney = value(in, "payMoney");
		Constants.saleType = value(in, "saleType");
		Constants.saleBackUrl = value(in, "saleBackUrl");
		// A present but non-string or null terminalType extra yields "" rather than "S67", because
		// hasExtra is true while value() returns "".
		Property.ZHONGDUANLEIXING = in.hasExtra("terminalType") ? value(in, "terminalType") : "S67";
		app.setShowUserSign(in.getBooleanExtra("showUserSign", false));
		// Starts as the intent's payMoney; screens can replace it later through setThisPayAmount.
		thisPayAmount = Constants.payMoney;
		// The bean is chosen by its class, not by reqType. A request of none of these classes sets
		// no bean and leaves appSign at "".
		Serializable request = in.getSerializableExtra("request");
		if (request instanceof ClientConsumeBean) {
			app.setClientConsumeBean((ClientConsumeBean) request);
			app.setAppSign(((ClientConsumeBean) request).getAppSign());
		} else if (request instanceof ClientQueryBean) {
			app.setClientQueryBean((ClientQueryBean) request);
			app.setAppSign(((ClientQueryBean) request).getAppSign());
		} else if (request instanceof ClientSkydownloadBean) {
			app.setClientSkydownloadBean((ClientSkydownloadBean) request);
			app.setAppSign(((ClientSkydownloadBean) request).getAppSign());
		} else if (request instanceof ClientTransferBean) {
			app.setClientTransferBean((ClientTransferBean) request);
			app.setAppSign(((ClientTransferBean) request).getAppSign());
		} else if (request instanceof ClientRepaymentBean) {
			app.setClientRepaymentBean((ClientRepaymentBean) request);
			app.setAppSign(((ClientRepaymentBean) request).getAppSign());
		} else if (request instanceof ClientTransferBeanV2) {
			app.setClientTransferBeanV2((ClientTransferBeanV2) request);
			app.setAppSign(((ClientTransferBeanV2) request).getAppSign());
		} else if (request instanceof ClientRepaymentBeanV2) {
			app.setClientRepaymentBeanV2((ClientRepaymentBeanV2) request);
			app.setAppSign(((ClientRepaymentBeanV2) request).getAppSign());
		}
		// The reader is used through QDDrveSo and IMPLQDDriver; a new session starts a new QDDrveSo.
		QDDrveSo.isUseQDDrveSo = true;
		IMPLQDDriver.isUseQDDrveSo = true;
		QDDrveSo.instance = null;

		// The controller owns the root view, so it must exist before setContentView and before any
		// screen is pushed.
		narViewController = new QDNarViewController(this);
		setContentView(narViewController.getRootView());
		QDView first;
		switch (reqType) {
		case 603:
			first = new QDPluginSkyDownLoadView(this, narViewController);
			break;
		case 604:
			first = new QDPluginTransferView(this, narViewController);
			break;
		case 605:
			first = new QDPluginRepaymentView(this, narViewController);
			break;
		case 607:
			first = new QDPluginTransferViewV2(this, narViewController);
			break;
		case 608:
			first = new QDPluginRepaymentViewV2(this, narViewController);
			break;
		case 611:
			first = new QDPluginRealNamePaymentView(this, narViewController);
			break;
		// Covers 601, 602 and any unlisted or missing reqType.
		default:
			first = new QDPluginGetCardView(this, narViewController);
			break;
		}
		narViewController.pushViewController(first);
	}

	private static String value(Intent in, String key) {
		String v = in.getStringExtra(key);
		return v == null ? "" : v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed after the controller's onBack. The activity never reaches the
		// default back handling, so it finishes only if a screen calls one of the result methods.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			narViewController.onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setLastElfinStr(String lastElfinStr) {
		this.lastElfinStr = lastElfinStr;
	}

	public String getLastElfinStr() {
		return lastElfinStr;
	}

	public void setThisPayAmount(String thisPayAmount) {
		this.thisPayAmount = thisPayAmount;
	}

	public String getThisPayAmount() {
		return thisPayAmount;
	}

	/**
	 * extras are read as key, value pairs. A trailing key with no value is skipped, so
	 * ("a","1","b") adds only a=1. The result is always RESULT_OK, and success or failure is
	 * carried in "code". This method reads QDPayPluginApp.app, so it must run after onCreate.
	 */
	private void finishWith(String code, String desc, String... extras) {
		Intent data = new Intent();
		data.putExtra("reqType", QDPayPluginApp.app.getClientReqType());
		data.putExtra("code", code);
		data.putExtra("desc", desc);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/** The user left before anything was sent. */
	public void sendCancelResult() {
		// Code "0" with the fixed cancel text and no other extras.
		finishWith("0", "取消");
	}

	/** money may carry the result page's " 元"; the card is the one read, masked 6…4. */
	public void sendPayResult(int code, String desc, String money, String appOrderid) {
		// replace removes every "元" before trimming, so "100.00 元" comes back as "100.00", and a
		// null money becomes "". The card number is taken from the session, not from a parameter.
		finishWith("" + code, desc, "money", money == null ? "" : money.replace("元", "").trim(), "appOrderid", appOrderid,
				"cardNum", Constants.getCardNum(QDPayPluginApp.app.getCardNum(), 6, 4));
	}

	/**
	 * Balance and card number are passed through as given.
	 */
	public void sendQueryResult(int code, String desc, String cardNum, String balance) {
		finishWith("" + code, desc, "cardNum", cardNum, "balance", balance);
	}

	public void sendSkydownloadResult(int code, String desc, String cardNum) {
		finishWith("" + code, desc, "cardNum", cardNum);
	}

	public void sendTransferResult(String rescode, String resmsg, String payerCardNo, String payeeCardNo,
			String payeeName, String transferMoney, String payMoney, String fee, String appOrderid, String backUrl) {
		finishWith(rescode, resmsg, "payerCardNo", payerCardNo, "payeeCardNo", payeeCardNo, "payeeName", payeeName,
				"transferMoney", transferMoney, "payMoney", payMoney, "fee", fee, "appOrderid", appOrderid,
				"backUrl", backUrl);
	}

	public void sendRepayMentResult(String rescode, String resmsg, String payerCardNo, String payeeCardNo,
			String payeeName, String transferMoney, String payMoney, String fee, String appOrderid, String backUrl) {
		// Uses exactly the same extra keys as a transfer, so the caller reads both results the
		// same way.
		sendTransferResult(rescode, resmsg, payerCardNo, payeeCardNo, payeeName, transferMoney, payMoney, fee,
				appOrderid, backUrl);
	}

	public void sendTransferResultV2(String rescode, String resmsg, QDTransferBean bean) {
		// With no bean the caller gets only reqType, code and desc.
		if (bean == null) {
			finishWith(rescode, resmsg);
		} else {
			// The bean's handlingmoney is returned under the key "fee".
			finishWith(rescode, resmsg, "appOrderid", bean.getApporderid(), "payMoney", bean.getPaymoney(),
					"transferMoney", bean.getTransfermoney(), "fee", bean.getHandlingmoney());
		}
	}

	/**
	 * Same keys and same null handling as sendTransferResultV2.
	 */
	public void sendRepayMentResultV2(String rescode, String resmsg, QDRepaymentBean bean) {
		if (bean == null) {
			finishWith(rescode, resmsg);
		} else {
			finishWith(rescode, resmsg, "appOrderid", bean.getApporderid(), "payMoney", bean.getPaymoney(),
					"transferMoney", bean.getTransfermoney(), "fee", bean.getHandlingmoney());
		}
	}
}
