/*
 * setOnUploadProcessListener starts the upload at once on a new thread. post builds the JSON from
 * Constants, using resultGroup1[3] as the order number, signs it, streams the fields and the file
 * over HttpURLConnection, and parses the reply as JSON. The result reaches the listener through a
 * main-looper Handler.
 */
package com.prilalix.qdpayplugin.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prilalix.qdpayplugin.net.newnet.Property;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads one file as multipart form (with req, encryptData, queryType and merchantNo) on a worker
 * thread; the listener hears the result on the main thread: 1 ok, 2 refused, 3 not sent.
 */
public class UploadUtil {

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String[] message);
	}

	private Context context;
	private String filePath;
	private String url;
	private String queryType;

	public UploadUtil(Context context, String filePath, String url, String queryType) {
		this.context = context;
		this.filePath = filePath;
		this.url = url;
		this.queryType = queryType;
	}

	/**
	 * This call starts the upload itself; calling it twice uploads twice.
	 */
	public void setOnUploadProcessListener(final OnUploadProcessListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				int code;
				String[] message;
				try {
					JSONObject reply = post();
					message = new String[] { Constants.getJSONString(reply, "@请求响应码"),
							Constants.getJSONString(reply, "@请求响应描述") };
					// Any code but "1", including a missing one read as "", counts as refused (2).
					code = "1".equals(message[0]) ? 1 : 2;
				} catch (Exception e) {
					Constants.log("upload " + e);
					code = 3;
					message = new String[] { "-1", "上传失败，请检查网络" };
				}
				final int c = code;
				final String[] m = message;
				handler.post(new Runnable() {
					public void run() {
						listener.onUploadDone(c, m);
					}
				});
			}
		}).start();
	}

	private JSONObject post() throws Exception {
		// A random UUID as boundary makes a clash with the file bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		JSONObject req = new JSONObject();
		req.put("type", queryType);
		req.put("schema", "miaoshua");
		req.put("@商户编号", Constants.bussOrder);
		req.put("@订单号", Constants.resultGroup1[3]);
		req.put("@请求响应码", "?");
		req.put("@请求响应描述", "?");
		String reqText = req.toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(Property.url(url)).openConnection();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// encryptData is the MD5 of the exact req text plus md5pass, as in QDUsersignRequest.
			String[][] fields = { { "req", reqText }, { "encryptData", DesEnryption.getMD5(reqText + Constants.md5pass) },
					{ "queryType", queryType }, { "merchantNo", Constants.bussOrder } };
			for (String[] f : fields) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
			}
			// The file part is always named image.png and typed octet-stream, whatever filePath
			// holds.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.png\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream is = new FileInputStream(filePath);
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			// The CRLF ends the file bytes; the closing boundary carries a trailing "--".
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			InputStream in = conn.getInputStream();
			try {
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
		String body = bos.toString("UTF-8").trim();
		// Drops a leading byte-order mark, which JSONObject would reject.
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		return new JSONObject(body);
	}
}
