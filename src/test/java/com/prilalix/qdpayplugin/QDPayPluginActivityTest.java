package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.qdpayplugin.ui.view.QDPluginGetCardView;
import com.prilalix.server.PayGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A caller starts the plug-in for a balance inquiry: the card page reads the card and the PIN page follows. */
@RunWith(RobolectricTestRunner.class)
public class QDPayPluginActivityTest {
	PayGateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = PayGateway.start(0, "salt");
		System.setProperty("qdpay.server", gateway.address());
	}

	@After
	public void tearDown() {
		gateway.stop();
		System.clearProperty("qdpay.server");
	}

	@Test
	public void startsWithTheCallersRequestAndReadsTheCard() throws Exception {
		ClientQueryBean query = new ClientQueryBean();
		query.setAppSign("app-1");
		Intent intent = new Intent().putExtra("reqType", 602).putExtra("request", query)
				.putExtra("merchantNo", "10001").putExtra("md5pass", "salt");
		QDPayPluginActivity activity = Robolectric.buildActivity(QDPayPluginActivity.class, intent).setup().get();
		assertTrue(QDView.narViewController.getVcStack().get(0) instanceof QDPluginGetCardView);
		long end = System.currentTimeMillis() + 10_000;
		while (!(QDView.narViewController.getVcStack().peek() instanceof QDPasswordView)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(QDView.narViewController.getVcStack().peek() instanceof QDPasswordView);
		assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
	}
}
