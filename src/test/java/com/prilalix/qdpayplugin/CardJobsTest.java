/*
 * Runs the plug-in against the gateway with two card requests that carry no order. The first is a
 * balance query that reads CARD2 on the default S67 reader. The second is an air-download bind
 * that runs on the audio-jack reader. Each test goes through the PIN page and the transaction
 * page, then reads the Intent the activity finishes with. The cards, their PINs and their balances
 * come from PluginFlow's startGateway, which runs before every test.
 */
package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.api.ClientSkydownloadBean;
import com.prilalix.qdpayplugin.ui.view.QDTransactionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/** Card requests without an order: balance (602) and bind card by air download (603). */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest extends PluginFlow {

	@Test
	public void queryBalanceAfterAShortPin() throws Exception {
		insert(CARD2);
		// A query carries no amount, so payMoney is empty and no signature is asked for.
		start(602, new ClientQueryBean(), "", false);
		// Four digits is too short. The format prompt must appear, and tapping it and then 确定
		// clears it before the second pin() waits for the PIN page again.
		pin("6543");
		click("您输入的密码格式有误，请确认后再次输入");
		click("确定");
		pin("654321");
		page(QDTransactionView.class);
		// The result page names CARD2's bank as the gateway registered it, followed by the card
		// kind.
		assertTrue(ShadowView.innerText(activity.getWindow().getDecorView()).contains("示例信用卡中心 信用卡"));
		click("完成");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		// 200.00 is the balance startGateway gives CARD2. The query only reads it.
		assertEquals("200.00", r.getStringExtra("balance"));
	}

	@Test
	public void bindCardByAirDownload() throws Exception {
		// Request 603 is not among those the S67 reader handles, so the terminal type must be GXQ
		// before start().
		audioJackReader();
		start(603, new ClientSkydownloadBean(), "", false);
		// 111111 is not CARD1's PIN (123456), so this first download fails, ends on 结束 and returns
		// code -1.
		pin("111111");
		page(QDTransactionView.class);
		click("结束");
		assertEquals("-1", result().getStringExtra("code"));
		// A refused download leaves no reader recorded on the card.
		assertTrue(gateway.cards.get(CARD1).reader.isEmpty());
		// A second activity is started with the right PIN. This time the card gets a reader and
		// the result carries the full, unmasked card number.
		start(603, new ClientSkydownloadBean(), "", false);
		pin("123456");
		page(QDTransactionView.class);
		click("完成");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		assertEquals(CARD1, r.getStringExtra("cardNum"));
		assertFalse(gateway.cards.get(CARD1).reader.isEmpty());
	}
}
