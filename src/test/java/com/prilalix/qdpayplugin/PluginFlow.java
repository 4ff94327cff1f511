package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.gxqic.JNIInterface;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.server.PayGateway;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A calling app starts the plug-in; its user inserts a card, types and taps; the gateway stand-in answers. */
public abstract class PluginFlow {
	static final String CARD1 = "6200000000000000003", CARD2 = "6210000000000000018";
	protected PayGateway gateway;
	protected Activity activity;
	/** The terminal type the calling app passes as "terminalType". */
	static String terminal;

	@Before
	public void startGateway() throws Exception {
		gateway = PayGateway.start(0, "salt");
		System.setProperty("qdpay.server", gateway.address());
		gateway.addCard(CARD1, "123456", "张三", "示例银行", "1", "1000.00");
		gateway.addCard(CARD2, "654321", "李四", "示例信用卡中心", "2", "200.00");
		insert(CARD1);
		terminal = "S67";
	}

	@After
	public void stopGateway() {
		gateway.stop();
		System.setProperty("qdpay.server", "http://127.0.0.1:9");
		Property.ZHONGDUANLEIXING = "S67";
	}

	/** The S67 reader reads only for 601/602/604/605 (QDDrveSo); the other requests run on the audio-jack reader. */
	static void audioJackReader() {
		terminal = "GXQ";
	}

	/** The card the reader stand-in reads next. */
	static void insert(String card) {
		JNIInterface.cardNo = card;
		JNIInterface.trackData = card + "D49121010000000000";
	}

	protected Activity start(int reqType, Serializable request, String payMoney, boolean sign) {
		Intent in = new Intent().putExtra("reqType", reqType).putExtra("request", request)
				.putExtra("merchantNo", "10001").putExtra("merchantName", "示例商户").putExtra("md5pass", "salt")
				.putExtra("payMoney", payMoney).putExtra("saleType", "商品").putExtra("showUserSign", sign)
				.putExtra("terminalType", terminal);
		activity = Robolectric.buildActivity(QDPayPluginActivity.class, in).setup().get();
		return activity;
	}

	protected void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the plug-in shows a page of this type. */
	protected <T> T page(Class<T> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> type.isInstance(QDView.narViewController.getVcStack().peek()));
		return type.cast(QDView.narViewController.getVcStack().peek());
	}

	/** The shown view with this text (or hint), in the open dialog first. */
	protected View find(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
		return v != null ? v : find(activity.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && (text.equals(((TextView) v).getText().toString())
				|| v instanceof EditText && text.equals(String.valueOf(((EditText) v).getHint())))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected void click(String text) throws InterruptedException {
		waitFor(text, () -> find(text) != null);
		find(text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(String hint, String value) {
		View v = find(hint);
		assertNotNull(hint, v);
		((EditText) v).setText(value);
	}

	/** Types the PIN, taps OK and skips the phone number. */
	protected void pin(String pin) throws InterruptedException {
		page(QDPasswordView.class);
		type("请输入银行卡密码", pin);
		click("确定");
		click("取消");
	}

	/** Starts a transfer (604) from the caller's CARD1 to CARD2 and fills its form. */
	protected void transferForm(String money) throws InterruptedException {
		start(604, new ClientTransferBean(), "", false);
		type("收款人卡号", CARD2);
		type("收款人姓名", "李四");
		type("收款人银行", "示例信用卡中心");
		type("转账金额", money);
		type("付款人姓名", "张三");
		type("付款人手机号", "13800000000");
		click("下一步");
	}

	/** Taps the photo row with this id on the photo page and answers its camera Intent with a picture. */
	static void takePhoto(Activity page, String row) throws Exception {
		page.findViewById(page.getResources().getIdentifier(row, "id", page.getPackageName())).performClick();
		Intent camera = shadowOf(page).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
		}
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
	}

	protected Intent result() throws InterruptedException {
		waitFor("the result", activity::isFinishing);
		return shadowOf(activity).getResultIntent();
	}
}
