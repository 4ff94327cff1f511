package com.prilalix.qdpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.qdpayplugin.view.camera.ImproveLineView;

import java.io.FileOutputStream;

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

	private void record(String order, String time) {
		JsonObject r = new JsonObject();
		r.addProperty("订单号", order);
		r.addProperty("时间", time);
		gateway.records.add(r);
	}

	/** What the caller's earlier plug-in session leaves: the plug-in app and the merchant. */
	private static void session() {
		QDPayPluginApp.app = new QDPayPluginApp(RuntimeEnvironment.getApplication());
		Constants.bussOrder = "10001";
		Constants.md5pass = "salt";
	}

	@Test
	public void transactionRecordsOfADateRange() throws Exception {
		session();
		record("A1", "2026-03-02 10:00:00");
		record("B2", "2026-04-09 11:00:00");
		Intent in = new Intent().putExtra("group", new String[] { "2026-04-01", "2026-04-30" });
		activity = Robolectric.buildActivity(GetTransactionRecords.class, in).setup().get();
		Intent r = result();
		JSONObject reply = new JSONObject(r.getStringExtra("response"));
		assertEquals(1, reply.getJSONArray("@@结果集").length());
		assertEquals("B2", reply.getJSONArray("@@结果集").getJSONObject(0).getString("订单号"));
	}

	@Test
	public void uploadThePaymentCardPhoto() throws Exception {
		session();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QDPasswordView.clientTransferBean = new ClientTransferBean();// as the transfer's PIN page leaves it
		QDPasswordView.clientTransferBean.setAppOrderid("20260101000001");
		activity = Robolectric.buildActivity(ImproveLineView.class, new Intent().putExtra("type", 1)).setup().get();
		activity.findViewById(activity.getResources().getIdentifier("improveline_btn2_re3", "id", activity.getPackageName())).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		activity.findViewById(activity.getResources().getIdentifier("improveline_btn3", "id", activity.getPackageName())).performClick();
		waitFor("the upload answer", () -> find("上传成功") != null);
		assertEquals(1, gateway.uploads.size());
		assertTrue(gateway.uploads.get(0).getName().contains("paymentCardPhoto"));
	}
}
