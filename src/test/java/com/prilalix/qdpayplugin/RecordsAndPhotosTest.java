/*
 * Starts directly the two activities that a caller or a result page opens outside
 * QDPayPluginActivity. GetTransactionRecords is given a date range through its "group" extra and
 * finishes with the gateway's JSON reply under "response". ImproveLineView is reached from a
 * transfer's result page: the captured camera Intents are answered with generated JPEGs and the
 * upload is checked on the gateway's order. Because no plug-in session precedes the records
 * activity, session() fills in the app object and merchant values that such a session would leave.
 */
package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.view.transaction.QDTransactionNewView;
import com.prilalix.qdpayplugin.view.camera.ImproveLineView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The two activities a caller or a result page starts on their own: transaction records and verification photos. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndPhotosTest extends PluginFlow {

	/**
	 * Appends a record to the gateway in insertion order. The test relies on the gateway, not this
	 * list, to filter and pick.
	 */
	private void record(String order, String merchant, String time) {
		JsonObject r = new JsonObject();
		r.addProperty("订单号", order);
		r.addProperty("商户编号", merchant);
		r.addProperty("时间", time);
		gateway.records.add(r);
	}

	/** What the caller's earlier plug-in session leaves: the plug-in app and the merchant. */
	private static void session() {
		// GetTransactionRecords runs without QDPayPluginActivity, so the app object and the
		// merchant number and key in Constants are set here by hand.
		QDPayPluginApp.app = new QDPayPluginApp(RuntimeEnvironment.getApplication());
		Constants.bussOrder = "10001";
		Constants.md5pass = "salt";
	}

	@Test
	public void transactionRecordsOfADateRange() throws Exception {
		session();
		record("A1", "10001", "2026-03-02 10:00:00");
		record("C3", "10002", "2026-04-05 09:00:00");
		record("B2", "10001", "2026-04-09 11:00:00");
		record("D4", "10001", "2026-04-10 12:00:00");
		// The first two entries are the start and end of the range. The last two are passed as
		// they stand.
		Intent in = new Intent().putExtra("group", new String[] { "2026-04-01", "2026-04-30", "1", "1" });
		activity = Robolectric.buildActivity(GetTransactionRecords.class, in).setup().get();
		Intent r = result();
		JSONObject reply = new JSONObject(r.getStringExtra("response"));
		// A1 lies before the range and C3 belongs to merchant 10002. Of the remaining records, the
		// reply holds exactly one row, and the test pins that row to B2.
		assertEquals(1, reply.getJSONArray("@@结果集").length());
		assertEquals("B2", reply.getJSONArray("@@结果集").getJSONObject(0).getString("订单号"));
	}

	/** A card whose transfers ask for its photo (2011): the result page opens the photo page; the photo joins the order. */
	@Test
	public void uploadThePaymentCardPhoto() throws Exception {
		// A photos value of 2011 makes this card's transfers ask for the payment card photo after
		// payment.
		gateway.cards.get(CARD1).photos = 2011;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		transferForm("10");
		pin("123456");
		page(QDTransactionNewView.class);
		click("立即拍照");
		// Robolectric only records the started activity, so the test reads its Intent. Type 1 is
		// what this transfer case sends, against 6 for the sale case in SaleJobsTest.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("type", 0));
		// The activity field is switched so that find(), click() and waitFor() look at the photo
		// page from now on.
		activity = Robolectric.buildActivity(ImproveLineView.class, next).setup().get();
		// Row re3 is the row whose upload shows up as paymentCardPhoto on the order.
		takePhoto(activity, "improveline_btn2_re3");
		// improveline_btn3 sends the taken photos. The test then waits for the 上传成功 answer.
		activity.findViewById(activity.getResources().getIdentifier("improveline_btn3", "id", activity.getPackageName())).performClick();
		waitFor("the upload answer", () -> find("上传成功") != null);
		// The transfer is the only order this gateway holds, so the first value is the one the
		// photo must join.
		List<String> photos = gateway.orders.values().iterator().next().photos;
		assertEquals(1, photos.size());
		assertTrue(photos.get(0).contains("paymentCardPhoto"));
	}
}
