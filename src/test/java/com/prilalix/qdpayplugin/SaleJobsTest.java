package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.ui.view.PaypluginPromptlypayView;
import com.prilalix.qdpayplugin.ui.view.QDTransactionSuccessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sales (601, 611): order, verification, PIN, consume, result page, result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest extends PluginFlow {

	/** Starts a sale and waits until its order is on the order page. */
	private String order(int reqType, String money, boolean sign) throws InterruptedException {
		ClientConsumeBean sale = new ClientConsumeBean();
		sale.setAppSign("app-1");
		start(reqType, sale, money, sign);
		page(PaypluginPromptlypayView.class);
		waitFor("the order", () -> !gateway.orders.isEmpty());
		String no = gateway.orders.keySet().iterator().next();
		waitFor("the order number", () -> find(no) != null);
		return no;
	}

	@Test
	public void payByCard() throws Exception {
		String no = order(601, "12.50", false);
		click("确认支付");
		pin("123456");
		page(QDTransactionSuccessView.class);
		click("完成");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		assertEquals(no, r.getStringExtra("appOrderid"));
		assertEquals("1", gateway.orders.get(no).state);
		assertEquals("987.50", gateway.cards.get(CARD1).balance.toPlainString());
	}
}
