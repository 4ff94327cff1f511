package com.prilalix.qdpayplugin;

import android.content.Intent;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.server.PayGateway;

import org.robolectric.RuntimeEnvironment;

/** The README's calling-app example for Launch (-Dlaunch.plugin=601 or 602): starts the gateway stand-in and returns the Intent. */
public class PluginExample {

	/** null when reqType is null. */
	public static Intent intent(String reqType) throws Exception {
		if (reqType == null) {
			return null;
		}
		PayGateway gateway = PayGateway.start(0, "salt");
		gateway.addCard("6200000000000000003", "123456", "张三", "示例银行", "1", "1000.00");
		System.setProperty("qdpay.server", gateway.address());
		ClientConsumeBean sale = new ClientConsumeBean();
		sale.setAppSign("app-1");
		return new Intent(RuntimeEnvironment.getApplication(), QDPayPluginActivity.class)
				.putExtra("reqType", Integer.parseInt(reqType))
				.putExtra("request", "601".equals(reqType) ? sale : new ClientQueryBean())
				.putExtra("merchantNo", "10001").putExtra("merchantName", "示例商户").putExtra("md5pass", "salt")
				.putExtra("payMoney", "12.50").putExtra("saleType", "商品");
	}
}
