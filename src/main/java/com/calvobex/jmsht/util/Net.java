/*
 * Sends a form-encoded POST and returns the reply as UTF-8 text. Arguments alternate keys and
 * values, a lone value goes under SINGLE_KEY, and both no network and any I/O failure surface as
 * NoNetException.
 */
package com.calvobex.jmsht.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;

/**
 * 访问服务器：以表单 POST 键值对，返回服务器的原文
 */
public class Net {

	/** 只传一个值时所用的参数名（广告位置） */
	public static final String SINGLE_KEY = "type";

	/**
	 * @param keyValues 键、值、键、值……；只有一个时是 SINGLE_KEY 的值
	 */
	public static String getJson(String url, String... keyValues) throws NoNetException, Exception {
		// e.g. getJson(url, "3") sends type=3, while getJson(url, "id", "7") sends id=7.
		if (keyValues.length == 1) {
			keyValues = new String[] { SINGLE_KEY, keyValues[0] };
		}
		// Checked before any connection, so nothing is sent offline.
		if (!MyApplication.getInstance().checkNetworkState()) {
			throw new NoNetException();
		}
		StringBuilder form = new StringBuilder();
		// A trailing key without a value is ignored, e.g. (a, 1, b) sends only a=1; a null value
		// is sent empty.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response names.
			return body.toString("UTF-8");
		} catch (IOException e) {
			// 连不上服务器、超时：与没有网络一样，调用者显示重试或“网络请求失败”
			throw new NoNetException();
		} finally {
			conn.disconnect();
		}
	}

	/** 查询银行卡，与 getJson 相同 */
	public static String getBankCard(String url, String... keyValues) throws NoNetException, Exception {
		return getJson(url, keyValues);
	}
}
