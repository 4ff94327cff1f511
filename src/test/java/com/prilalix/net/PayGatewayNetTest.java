/*
 * Exercises the payment plug-in's network layer against a local PayGateway seeded with one card.
 * It covers signatures, PIN checks, balance, transfers, timeouts and an XML reply. setUp starts
 * the gateway on a free port with the key "salt", points the qdpay.server property at it and sets
 * the plug-in's static app, key and merchant fields; tearDown stops the gateway and points the
 * property at port 9 on the loopback address. send fires a request through QDNet and polls the
 * main looper until either the response callback or onError fills result. Sale and transfer order
 * numbers come first from synchronous CustomerHttpClient calls.
 */
package com.prilalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prilalix.gxqic.PinBlock;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.net.checktransferstate.QDCheckTransferstateBean;
import com.prilalix.qdpayplugin.net.checktransferstate.QDCheckTransferstateRequest;
import com.prilalix.qdpayplugin.net.consume.QDConsumeBean;
import com.prilalix.qdpayplugin.net.consume.QDConsumeRequest;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.pay.PaypluginPromptlypayRequest;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceBean;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceRequest;
import com.prilalix.qdpayplugin.net.skydownload.QDSkydownLoadRequest;
import com.prilalix.qdpayplugin.net.transfer.QDTransferBean;
import com.prilalix.qdpayplugin.net.transfer.QDTransferRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;
import com.prilalix.server.PayGateway;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's requests, QDNet and the reply parsers against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayGatewayNetTest {
	/**
	 * Seeded in setUp with PIN "123456" and balance 100.00; the sale and transfer tests check what
	 * is left after their payments.
	 */
	static final String CARD = "6200000000000000003";
	static final String URL = "https://gateway.example/entry.php";
	PayGateway gateway;
	Activity act;
	/**
	 * Holds one outcome: the response bean on success, or a "timeout:" string from onError; null
	 * means nothing has arrived yet.
	 */
	AtomicReference<Object> result = new AtomicReference<Object>();
	/**
	 * Every request built here reports errors through this listener. The "timeout:" prefix lets
	 * silentServerEndsInTimeOut tell an error from a bean.
	 */
	INetErrorListener onError = (req, msg) -> result.set("timeout:" + msg);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the gateway take any free port. "salt" must match Constants.md5pass set
		// below; with a different key the gateway answers -99, as wrongSignatureIsRefused shows.
		gateway = PayGateway.start(0, "salt");
		gateway.addCard(CARD, "123456", "张三", "示例银行", "1", "100.00");
		System.setProperty("qdpay.server", gateway.address());
		// Built but not set up; it serves only as the Context passed to the plug-in and to each
		// request.
		act = Robolectric.buildActivity(Activity.class).get();
		QDPayPluginApp.app = new QDPayPluginApp(act);
		Constants.md5pass = "salt";
		Constants.bussOrder = "10001";
	}

	@After
	public void tearDown() {
		gateway.stop();
		System.setProperty("qdpay.server", "http://127.0.0.1:9");
	}

	Object send(QDNetRequest request) throws Exception {
		// Cleared first, so an earlier step's result is never mistaken for this one; if nothing
		// arrives within 30 s, send returns null.
		result.set(null);
		QDNet.getInstance().sendNetRequestAyn(request, response -> result.set(response.getbean()));
		long end = System.currentTimeMillis() + 30_000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			// Idling the main looper on each pass lets callbacks posted there run while the
			// request is in flight.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result.get();
	}

	/**
	 * Builds a promptly-pay request of 20 empty fields with only index 11 set to the amount. It
	 * checks that field 0 of the reply is "1" and returns field 3 as the order number; for
	 * example, saleOrder("30.00") yields the order paid below.
	 */
	String saleOrder(String amount) {
		String[] g = new String[20];
		java.util.Arrays.fill(g, "");
		g[11] = amount;
		String[] r = CustomerHttpClient.getResObject(Property.PayPluginPromptlypay, URL,
				PaypluginPromptlypayRequest.paypluginPromptlypayRequest(g), act, "插件_交易_收单生成订单号", "10001");
		assertEquals("1", r[0]);
		return r[3];
	}

	/**
	 * Consume request for CARD with the given order and PIN block; every other positional field is
	 * empty or fixed.
	 */
	QDConsumeRequest consume(String order, String pin) {
		return new QDConsumeRequest(act, onError, "", "", order, "", "", "", "", "", CARD, "F0F0", "", pin, "", "", "",
				"", "", "", "", "", "", "", "", "phoneb", "", "", "消费", "", "");
	}

	@Test
	public void saleIsPaidOnceWithTheRightPin() throws Exception {
		String order = saleOrder("30.00");
		// A wrong PIN is refused with -1 and leaves the order unpaid, so the right PIN can still
		// pay it next.
		QDConsumeBean wrong = (QDConsumeBean) send(consume(order, PinBlock.hex("654321", CARD)));
		assertEquals("-1", wrong.getReturnCode());
		assertEquals("密码错误", wrong.getDesc());
		QDConsumeBean paid = (QDConsumeBean) send(consume(order, PinBlock.hex("123456", CARD)));
		assertEquals("1", paid.getReturnCode());
		assertEquals("1", paid.getSucflag());
		assertEquals(order, paid.getApporderid());
		assertEquals("30.00", paid.getPaymoney());
		// Paying an already paid order a second time is refused.
		QDConsumeBean again = (QDConsumeBean) send(consume(order, PinBlock.hex("123456", CARD)));
		assertEquals("订单已支付", again.getDesc());
		QDQueryBalanceBean balance = (QDQueryBalanceBean) send(new QDQueryBalanceRequest(act, onError, "", "", "", "",
				"", "", "", CARD, PinBlock.hex("123456", CARD), "", "", "", "", "", "", "", "", "", "", "", ""));
		// 100.00 seeded minus the 30.00 sale leaves 70.00.
		assertEquals("70.00", balance.getCardbalance());
		assertEquals("示例银行", balance.getBankName());
	}

	@Test
	public void wrongSignatureIsRefused() throws Exception {
		// The client now signs with a key that differs from the gateway's "salt", so the gateway
		// refuses the request with -99.
		Constants.md5pass = "other";
		QDConsumeBean bean = (QDConsumeBean) send(consume("1", ""));
		assertEquals("-99", bean.getReturnCode());
		assertEquals("签名错误", bean.getDesc());
	}

	@Test
	public void silentServerEndsInTimeOut() throws Exception {
		// A ServerSocket that never accepts still takes connections into its backlog but never
		// answers. The request can therefore end only by its own timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("qdpay.server", "http://127.0.0.1:" + silent.getLocalPort());
			QDConsumeRequest request = consume("1", "");
			// 300 ms keeps the test short, well inside send's 30 s wait.
			request.setTimeout(300);
			assertTrue(String.valueOf(send(request)).startsWith("timeout:"));
		}
	}

	@Test
	public void transferPaysThePayeeAndItsStateCanBeAsked() throws Exception {
		// The payee card starts at 0.00, so its final balance shows exactly what was transferred.
		gateway.addCard("6200000000000000011", "000000", "李四", "另一银行", "1", "0.00");
		JSONObject req = new JSONObject().put("type", "插件_转账生成订单").put("@收款方卡号", "6200000000000000011")
				.put("@收款方", "李四").put("@收款人银行名称", "另一银行").put("@转账金额", "20.00").put("@手续费", "1.00");
		QDDrveSo.datetime = "20261217080000";// set by the PIN page before it sends
		// The order number is read from the "@订单号" field of the JSON reply.
		String order = CustomerHttpClient.getResObject1(0, URL, req.toString(), act, "插件_转账生成订单", "10001")
				.getString("@订单号");
		QDTransferBean bean = (QDTransferBean) send(new QDTransferRequest(act, onError, "", "", order, "", "", "20.00",
				"21.00", "", "", CARD, "F0F0", "", PinBlock.hex("123456", CARD), "", "", "", "", "", "", "", "", "phoneb",
				"", "", "", "", "", "", "transfer", "10000010007", "插件_转账还款"));
		// The payer pays the amount plus the fee: 100.00 − (20.00 + 1.00) = 79.00 remains, while
		// the payee receives only the 20.00.
		assertEquals("1", bean.getSucflag());
		assertEquals("李四", bean.getPayeename());
		assertEquals("21.00", bean.getPaymoney());
		assertEquals("79.00", gateway.cards.get(CARD).balance.toPlainString());
		assertEquals("20.00", gateway.cards.get("6200000000000000011").balance.toPlainString());
		// Asking about the same order afterwards reports success and the payee's card.
		QDCheckTransferstateBean state = (QDCheckTransferstateBean) send(
				new QDCheckTransferstateRequest(act, onError, order, "", "", "", "", "", "10000010007", "", "", ""));
		assertEquals("1", state.getSucflag());
		assertEquals("6200000000000000011", state.getPayeecardno());
	}

	@Test
	public void bindCardReplyIsReadFromXml() throws Exception {
		// This reply is parsed from XML; a known card with its right PIN block must give return
		// code "1".
		QDSkydownLoadRequest known = new QDSkydownLoadRequest(act, onError, "", "", "", "", "", "", "", CARD,
				PinBlock.hex("123456", CARD), "",
				"", "", "", "", "", "", "", "", "", "");
		assertEquals("1", ((com.prilalix.beans.QDBean) send(known)).getReturnCode());
		// "999" matches no card in the gateway, which answers with the refusal description checked
		// below.
		QDSkydownLoadRequest unknown = new QDSkydownLoadRequest(act, onError, "", "", "", "", "", "", "", "999", "",
				"", "", "", "", "", "", "", "", "", "", "");
		assertEquals("不支持此卡", ((com.prilalix.beans.QDBean) send(unknown)).getDesc());
	}
}
