/*
 * Covers transfers (604 and 607) and repayments (605 and 608). For 604 and 605, the payee and
 * amount are typed into a form, and after the PIN the QDTransactionNewView page shows the outcome
 * until 完成. For 607 and 608, the payee and amounts come from the V2 bean, the terminal is the
 * audio-jack reader, a confirm page comes first, and the activity finishes right after the PIN.
 * The time-out tests let the gateway answer late and then settle the job by 刷新交易结果, which queries
 * the order number. They also check that the PIN lock's semaphore is free again.
 */
package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.prilalix.qdpayplugin.api.ClientRepaymentBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.qdpayplugin.ui.view.transaction.QDTransactionNewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfer (604, 607) and repayment (605, 608): payee form, order, card, PIN, result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest extends PluginFlow {

	@Test
	public void transfer() throws Exception {
		transferForm("100");
		pin("123456");
		page(QDTransactionNewView.class);
		assertNotNull(find("转账金额：100.00元"));
		assertNotNull(find("付款人姓名：张三"));
		click("完成");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		// The payer pays the 0.50 fee on top of the 100: 1000.00 − 100.50 = 899.50. CARD2 gets
		// 200.00 + 100 = 300.00.
		assertEquals("0.50", r.getStringExtra("fee"));
		assertEquals("899.50", gateway.cards.get(CARD1).balance.toPlainString());
		assertEquals("300.00", gateway.cards.get(CARD2).balance.toPlainString());
	}

	/** A non-numeric amount gets a prompt and the form stays; no order is made. */
	@Test
	public void aWrongTransferAmountIsRefused() throws Exception {
		// "abc" is refused on the form itself, so the gateway never receives an order.
		transferForm("abc");
		waitFor("the prompt", () -> find("请填写正确的转账金额") != null);
		click("确定");
		// 下一步 still being found means the form stayed open after the prompt.
		assertNotNull(find("下一步"));
		assertEquals(0, gateway.orders.size());
	}

	@Test
	public void agentTransfer() throws Exception {
		audioJackReader();
		ClientTransferBeanV2 bean = new ClientTransferBeanV2();
		bean.setPayeeCardno(CARD2);
		bean.setPayeeName("李四");
		bean.setTransferMoney(50);
		bean.setPayMoney(50.25);
		start(607, bean, "", false);
		// The confirm page shows the transfer money, formatted as 50.00.
		assertNotNull(find("50.00"));
		click("确认转账");
		pin("123456");
		// No 完成 is tapped. For 607 the activity finishes by itself after the PIN.
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		assertEquals(gateway.orders.keySet().iterator().next(), r.getStringExtra("appOrderid"));
		// 1000.00 − 50.25 = 949.75: the pay money, not the transfer money, is taken.
		assertEquals("949.75", gateway.cards.get(CARD1).balance.toPlainString());
	}

	@Test
	public void repayment() throws Exception {
		start(605, new ClientRepaymentBean(), "", false);
		type("信用卡卡号", CARD2);
		type("持卡人姓名", "李四");
		type("还款金额", "80");
		click("下一步");
		pin("123456");
		page(QDTransactionNewView.class);
		assertNotNull(find("还款金额：80.00元"));
		click("完成");
		assertEquals("1", result().getStringExtra("code"));
		// 1000.00 − 80 = 920.00 and 200.00 + 80 = 280.00, with no fee on a repayment.
		assertEquals("920.00", gateway.cards.get(CARD1).balance.toPlainString());
		assertEquals("280.00", gateway.cards.get(CARD2).balance.toPlainString());
		// A second repayment with the wrong PIN ends on the result page with the refusal reason.
		start(605, new ClientRepaymentBean(), "", false);
		type("信用卡卡号", CARD2);
		type("持卡人姓名", "李四");
		type("还款金额", "10");
		click("下一步");
		pin("000000");
		page(QDTransactionNewView.class);
		assertNotNull(find("失败原因：密码错误"));
		// A refused repayment shows no remark row carrying a question mark.
		assertNull(find("备注：?"));
	}

	@Test
	public void agentRepayment() throws Exception {
		audioJackReader();
		ClientRepaymentBeanV2 bean = new ClientRepaymentBeanV2();
		bean.setPayeeCardno(CARD2);
		bean.setTransferMoney(20);
		bean.setPayMoney(20);
		start(608, bean, "", false);
		assertNotNull(find("20.00"));
		click("确认还款");
		pin("123456");
		assertEquals("1", result().getStringExtra("code"));
		// 200.00 + 20 = 220.00 is repaid to CARD2.
		assertEquals("220.00", gateway.cards.get(CARD2).balance.toPlainString());
	}

	/** 607 and 608 replies come after the time-out: a refresh asks each by its order number and ends as without it, a refused one on 交易失败. */
	@Test
	public void checkUnknownAgentTransferAndRepayment() throws Exception {
		audioJackReader();
		ClientTransferBeanV2 transfer = new ClientTransferBeanV2();
		transfer.setPayeeCardno(CARD2);
		transfer.setTransferMoney(10);
		transfer.setPayMoney(10);
		ClientRepaymentBeanV2 repayment = new ClientRepaymentBeanV2();
		repayment.setPayeeCardno(CARD2);
		repayment.setTransferMoney(20);
		repayment.setPayMoney(20);
		// Each row holds the request type, its bean and the text of its confirm button.
		for (Object[] job : new Object[][] { { 607, transfer, "确认转账" }, { 608, repayment, "确认还款" } }) {
			unknownAgentJob((Integer) job[0], (java.io.Serializable) job[1], (String) job[2], "123456");
			Intent r = result();
			assertEquals("1", r.getStringExtra("code"));
			// The expected order number is the last key in the map's iteration order, taken as the
			// order this job just made.
			assertEquals(new java.util.ArrayList<String>(gateway.orders.keySet()).get(gateway.orders.size() - 1), r.getStringExtra("appOrderid"));
		}
		// Both jobs were paid despite the time-out: 1000.00 − 10 − 20 = 970.00.
		assertEquals("970.00", gateway.cards.get(CARD1).balance.toPlainString());
		// A third run reuses the repayment bean with a wrong PIN. It becomes the third order,
		// index 2, whose state must be −1.
		unknownAgentJob(608, repayment, "确认还款", "000000");
		waitFor("the refusal", () -> find("失败原因：密码错误") != null);
		click("结束交易");
		assertEquals("-1", result().getStringExtra("code"));
		assertEquals("-1", new java.util.ArrayList<>(gateway.orders.values()).get(2).state);
	}

	/** Sends the PIN while the gateway holds its reply past the time-out, then taps 刷新交易结果 with the gateway in time. */
	private void unknownAgentJob(int reqType, java.io.Serializable bean, String confirm, String pin) throws InterruptedException {
		start(reqType, bean, "", false);
		click(confirm);
		page(QDPasswordView.class);
		// A 1500 ms delay against a 300 ms time-out makes the job unknown. Unlike unknownSale, the
		// test waits for the refresh button rather than a dialog.
		gateway.replyDelay = 1500;
		QDPayPluginApp.app.setNetwork_timeout(300);
		pin(pin);
		waitFor("the unknown page", () -> find("刷新交易结果") != null);
		// Both values are restored before the refresh so that the order query answers in time.
		gateway.replyDelay = 0;
		QDPayPluginApp.app.setNetwork_timeout(30000);
		click("刷新交易结果");
	}

	/** The replies to the transfer and to a first refresh come after the time-out: unknown, the PIN lock is free again, a refresh asks by order number. */
	@Test
	public void checkAnUnknownTransfer() throws Exception {
		transferForm("10");
		page(QDPasswordView.class);
		gateway.replyDelay = 1500;
		QDPayPluginApp.app.setNetwork_timeout(300);
		pin("123456");
		// The first refresh also times out, because the delay is still on.
		click("刷新交易结果");
		waitFor("the refresh's time-out", () -> find("网络连接超时，请稍后重试") != null);
		// After that time-out the single semaphore permit must be back. Otherwise the second
		// refresh could not send.
		assertEquals(1, QDPayPluginApp.app.middlewareRequestSemaphore.availablePermits());
		gateway.replyDelay = 0;
		QDPayPluginApp.app.setNetwork_timeout(30000);
		click("刷新交易结果");
		page(QDTransactionNewView.class);
		click("完成");
		assertEquals("1", result().getStringExtra("code"));
		// 1000.00 − 10 − 0.05 = 989.95. The fee on 10 is 0.05, just as transfer() pays 0.50 on
		// 100.
		assertEquals("989.95", gateway.cards.get(CARD1).balance.toPlainString());
	}
}
