/*
 * Drives sales (601 and 611) from the order page to the result returned to the caller. order()
 * starts a sale and waits until the gateway has created the order and its number is on screen.
 * Per-card flags on the gateway then select the step shown before the PIN: real-name binding, a
 * payer-name dialog, photos, questions or a limit notice. After the result page, a signed sale
 * goes through QDSignatureActivity, and a consume answered after the time-out is settled by
 * 刷新交易结果. Balances are compared with BigDecimal.toPlainString, so the scale matters: 987.50, not
 * 987.5.
 */
package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.content.Intent;
import android.os.Environment;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.ui.view.PaypluginPromptlypayView;
import com.prilalix.qdpayplugin.sign.QDSignatureActivity;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.qdpayplugin.ui.view.QDTransactionSuccessView;
import com.prilalix.qdpayplugin.view.camera.ImproveLineView;
import com.prilalix.qdpayplugin.view.realnameauthentication.RealNameAuthenticationView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Sales (601, 611): order, verification, PIN, consume, result page, result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest extends PluginFlow {

	/** Starts a sale and waits until its order is on the order page. */
	private String order(int reqType, String money, boolean sign) throws InterruptedException {
		ClientConsumeBean sale = new ClientConsumeBean();
		sale.setAppSign("app-1");
		start(reqType, sale, money, sign);
		page(PaypluginPromptlypayView.class);
		// The order is created on the gateway while the page loads. Each test has a fresh gateway,
		// so the first key is this sale's.
		waitFor("the order", () -> !gateway.orders.isEmpty());
		String no = gateway.orders.keySet().iterator().next();
		// Waiting until the number is shown makes sure the page has the order before 确认支付 is
		// tapped.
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
		assertEquals("12.50", r.getStringExtra("money"));
		// The caller gets a masked number. For 6200000000000000003, the first six and last four
		// digits are kept and the nine in between become stars.
		assertEquals("620000*********0003", r.getStringExtra("cardNum"));
		assertEquals("1", gateway.orders.get(no).state);
		// 1000.00 − 12.50 = 987.50 is taken from CARD1.
		assertEquals("987.50", gateway.cards.get(CARD1).balance.toPlainString());
	}

	@Test
	public void realNameSaleBindsTheCardFirst() throws Exception {
		// Sale 611 needs the audio-jack reader, and CARD2 is put in it.
		audioJackReader();
		insert(CARD2);
		// With realName off, 确认支付 leads to 立即绑定 and the authentication page before any PIN.
		gateway.cards.get(CARD2).realName = false;
		String no = order(611, "30", false);
		click("确认支付");
		click("立即绑定");
		page(RealNameAuthenticationView.class);
		type("持卡人姓名", "李四");
		type("身份证号", "110101199001011234");
		click("提交认证");
		pin("654321");
		page(QDTransactionSuccessView.class);
		click("完成");
		assertEquals("1", result().getStringExtra("code"));
		assertTrue(gateway.cards.get(CARD2).realName);
		// 200.00 − 30 = 170.00, and the card is now marked real-name.
		assertEquals("170.00", gateway.cards.get(CARD2).balance.toPlainString());
	}

	/** After signing, 重签 opens the pad again; 点击签名 uploads the signature. */
	@Test
	public void signTheReceiptAndUploadIt() throws Exception {
		// With sign true, showUserSign makes 完成 start QDSignatureActivity rather than finish with
		// the result.
		String no = order(601, "8", true);
		click("确认支付");
		pin("123456");
		page(QDTransactionSuccessView.class);
		click("完成");
		Intent sign = shadowOf(activity).getNextStartedActivity();
		Activity pad = Robolectric.buildActivity(QDSignatureActivity.class, sign).setup().get();
		// The pad is the first child of the first child of the content view, so changing the
		// signature layout's nesting breaks this lookup.
		View padView = ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
		padView = ((ViewGroup) padView).getChildAt(0);
		// A down, move and up stroke from (10,10) to (60,40) gives the pad a line to save before
		// its 确定.
		padView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		padView.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
		padView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 60, 40, 0));
		// The static find() is used on the pad's window because the activity field still holds the
		// sale activity, whose page then shows 重签 and 点击签名.
		find(pad.getWindow().getDecorView(), "确定").performClick();
		click("重签");
		// filterEquals compares the Intents' components, so this only checks that 重签 started
		// QDSignatureActivity again.
		assertTrue("重签 opens the pad", new Intent(activity, QDSignatureActivity.class).filterEquals(shadowOf(activity).getNextStartedActivity()));
		click("点击签名");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		assertEquals("8.00", r.getStringExtra("money"));
		assertEquals(no, r.getStringExtra("appOrderid"));
		// The uploaded signature is stored on the order under a path ending in image.png.
		assertTrue(gateway.orders.get(no).signature.endsWith("image.png"));
	}

	/** The consume's reply comes after the time-out: unknown; a refresh asks the order state by order number. */
	private String unknownSale(String pin) throws InterruptedException {
		String no = order(601, "5", false);
		click("确认支付");
		page(QDPasswordView.class);
		// A 1500 ms reply delay against a 300 ms time-out makes the consume time out on the
		// plug-in while the gateway still settles the order.
		gateway.replyDelay = 1500;
		QDPayPluginApp.app.setNetwork_timeout(300);
		pin(pin);
		click("网络连接超时，请稍后重试");
		click("确定");
		// Both values are restored before the refresh so that its state query answers in time.
		gateway.replyDelay = 0;
		QDPayPluginApp.app.setNetwork_timeout(30000);
		click("刷新交易结果");
		return no;
	}

	@Test
	public void checkAnUnknownSale() throws Exception {
		String no = unknownSale("123456");
		click("完成");
		Intent r = result();
		assertEquals("1", r.getStringExtra("code"));
		assertEquals(no, r.getStringExtra("appOrderid"));
		assertEquals("5.00", r.getStringExtra("money"));
		// Although the plug-in saw a time-out, the order was paid, and the refresh reports state
		// 1.
		assertEquals("1", gateway.orders.get(no).state);
	}

	/** A refused consume (wrong PIN) answered late: the order keeps the refusal, so the refresh ends on 交易失败. */
	@Test
	public void checkAnUnknownRefusedSale() throws Exception {
		// 000000 is refused. The late refusal stays on the order, so the refresh shows failure,
		// and 结束交易 returns code -1 with 密码错误 as desc.
		String no = unknownSale("000000");
		click("结束交易");
		Intent r = result();
		assertEquals("-1", r.getStringExtra("code"));
		assertEquals("密码错误", r.getStringExtra("desc"));
		assertEquals("-1", gateway.orders.get(no).state);
	}

	/** -20: the payer's name is asked in a dialog and confirmed (消费验证付款人姓名) before the PIN. */
	@Test
	public void askThePayersName() throws Exception {
		// askPayerName makes the gateway answer with -20, which opens the name dialog.
		gateway.cards.get(CARD1).askPayerName = true;
		String no = order(601, "10", false);
		click("确认支付");
		// The name goes into the dialog's textView2 field, then 确定 sends it for confirmation.
		waitFor("the name dialog", () -> find("请输入付款人信息") != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(activity.getResources()
				.getIdentifier("textView2", "id", activity.getPackageName()))).setText("张三");
		click("确定");
		pin("123456");
		page(QDTransactionSuccessView.class);
		assertTrue(gateway.orders.get(no).payerNamed);
		// 1000.00 − 10 = 990.00, paid only after the name was confirmed.
		assertEquals("990.00", gateway.cards.get(CARD1).balance.toPlainString());
	}

	/** -21: the payer's name is asked, then the paid sale's result page opens the photo page; the photos join the order and its 确定 words the sale page. */
	@Test
	public void aSaleAsksForPhotos() throws Exception {
		gateway.cards.get(CARD1).photos = -21;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// sign is true here so that the result page stays open after payment and offers 立即拍照.
		String no = order(601, "10", true);
		click("确认支付");
		waitFor("the name dialog", () -> find("请输入付款人信息") != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(activity.getResources()
				.getIdentifier("textView2", "id", activity.getPackageName()))).setText("张三");
		click("确定");
		pin("123456");
		page(QDTransactionSuccessView.class);
		click("立即拍照");
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Type 6 is what the sale's photo request sends, against 1 for the transfer card photo.
		assertEquals(6, next.getIntExtra("type", 0));
		// The sale activity is kept so that the test can return to its result page after the photo
		// page.
		Activity sale = activity;
		activity = Robolectric.buildActivity(ImproveLineView.class, next).setup().get();
		// Three rows are answered, and each becomes one of the three photos checked below.
		takePhoto(activity, "improveline_btn1_re1");
		takePhoto(activity, "improveline_btn2_re2");
		takePhoto(activity, "improveline_btn2_re3");
		activity.findViewById(activity.getResources().getIdentifier("improveline_btn3", "id", activity.getPackageName())).performClick();
		waitFor("the upload answer", () -> find("上传成功") != null);
		assertEquals(3, gateway.orders.get(no).photos.size());
		// This 确定 is on the photo page's upload dialog. Afterwards the sale page should read 信息已提交
		// with 完成 still there.
		click("确定");
		activity = sale;
		page(QDTransactionSuccessView.class);
		assertTrue(find("信息已提交") != null);
		assertTrue(find("完成") != null);
	}

	/** 2: the questions come one by one, a notice then a confirm whose yes leads to the PIN. */
	@Test
	public void answerTheQuestions() throws Exception {
		// The first entry comes as a notice closed by 确定. The second comes as a confirm whose 继续支付
		// leads to the PIN.
		gateway.cards.get(CARD1).questions = new String[] { "请核对订单金额", "是否本人持卡消费？" };
		order(601, "20", false);
		click("确认支付");
		waitFor("the notice", () -> find("请核对订单金额") != null);
		click("确定");
		waitFor("the question", () -> find("是否本人持卡消费？") != null);
		click("继续支付");
		pin("123456");
		page(QDTransactionSuccessView.class);
		// 1000.00 − 20 = 980.00 after both answers.
		assertEquals("980.00", gateway.cards.get(CARD1).balance.toPlainString());
	}

	/** -18: a sale over the card's limit shows the limit title and content; nothing is paid. */
	@Test
	public void aSaleOverTheLimitIsStopped() throws Exception {
		// A limit of 10 against a sale of 12.50 makes the gateway answer -18. The notice shows
		// 超出限额 as its title and 此卡单笔限额10元 as its content.
		gateway.cards.get(CARD1).limit = new BigDecimal("10");
		String no = order(601, "12.50", false);
		click("确认支付");
		waitFor("the limit notice", () -> find("此卡单笔限额10元") != null);
		assertTrue(find("超出限额") != null);
		click("确定");
		// The order stays in state 0 and the balance is untouched.
		assertEquals("0", gateway.orders.get(no).state);
		assertEquals("1000.00", gateway.cards.get(CARD1).balance.toPlainString());
	}
}
