/*
 * Runs one form-encoded HTTP exchange per request and routes its outcome back to the main thread.
 * sendNetRequestAyn starts a new thread for each call. On that thread, send builds the form and
 * posts it, and the body goes to the request's own response object to be parsed. That response is
 * then checked for a numeric return code. The result is posted through the single main-thread
 * Handler to either the listener or the request's error listener. priorConn is separate and only
 * opens and drops a connection, logging any failure.
 */
package com.prilalix.net;

import android.os.Handler;
import android.os.Looper;

import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.tools.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request on a worker thread and hands the parsed reply to the listener on the main
 * thread. A failure, a time-out or a reply without a numeric return code goes to the request's
 * error listener instead, so listeners never see a null bean.
 */
public class QDNet {
	/**
	 * Lazily created singleton. Every caller shares it and so shares its one main-thread Handler.
	 */
	private static QDNet instance;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so two threads calling at once still end up with one instance.
	 */
	public static synchronized QDNet getInstance() {
		if (instance == null) {
			instance = new QDNet();
		}
		return instance;
	}

	public void sendNetRequestAyn(final QDNetRequest request, final QDNetRequestListener listener) {
		if (request == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The response comes from the request's factory before anything is sent. If it is
				// null, the body is fetched but never parsed, and with no error neither listener
				// is called.
				final QDNetResponse response = request.createQDNetResponse();
				String error = null;
				try {
					String body = send(request);
					if (response != null) {
						response.parse(body);
						// The parsed value is discarded and the call serves only as a check. A
						// code such as "00" passes. An empty or non-numeric code throws
						// NumberFormatException, and a null bean throws too; either case lands in
						// the general catch, so onResponse only ever gets a bean with a numeric
						// code.
						Integer.parseInt(response.getbean().getReturnCode());
					}
				} catch (java.net.SocketTimeoutException e) {
					// Must stay ahead of the Exception catch, since SocketTimeoutException is an
					// Exception and would otherwise get the general message. It takes both connect
					// and read time-outs from send.
					error = "网络连接超时，请稍后重试";
				} catch (Exception e) {
					Constants.log("QDNet " + e);
					error = "网络异常，请稍后重试";
				}
				// Copied into a final local so the anonymous Runnable can read it.
				final String msg = error;
				mainHandler.post(new Runnable() {
					public void run() {
						if (msg == null) {
							if (response != null && listener != null) {
								listener.onResponse(response);
							}
						} else {
							// Both the time-out message and the general network message go through
							// doTimeOut. With the base request's null error listener, a failure
							// reaches no one.
							INetErrorListener errorListener = request.getErrorListener();
							if (errorListener != null) {
								errorListener.doTimeOut(request, msg);
							}
						}
					}
				});
			}
		}).start();
	}

	/** Opens and closes a connection to the request's server so the next request finds it warm. */
	public static void priorConn(QDNetRequest request) {
		// Any failure, including a bad URL or refused connection, is only logged, so a caller can
		// fire this without handling errors.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Property.url(request.getServerURL())).openConnection();
			conn.setConnectTimeout(request.getTimeout());
			conn.connect();
			conn.disconnect();
		} catch (Exception e) {
			Constants.log("priorConn " + e);
		}
	}

	/** Posts the request's form and returns the reply text (BOM removed). */
	public static String send(QDNetRequest request) throws Exception {
		// Pairs are joined in insertion order, and duplicate keys are kept. For example, [["a","1
		// 2"],["b",null]] gives "a=1+2&b=", because URLEncoder turns a space into '+' and a null
		// value becomes empty.
		StringBuilder form = new StringBuilder();
		for (String[] p : request.getStr_Params()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Property.url(request.getServerURL())).openConnection();
		conn.setConnectTimeout(request.getTimeout());
		// The same request time-out, in milliseconds, bounds both connecting and each read.
		conn.setReadTimeout(request.getTimeout());
		conn.setRequestMethod(request.getReqMethod());
		if (request.getHeaderlist() != null) {
			for (Map.Entry<String, String> h : request.getHeaderlist().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		// Set after the caller's headers, so it replaces any Content-Type given in the header
		// list.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setDoOutput(true);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		OutputStream out = null;
		InputStream in = null;
		try {
			out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// Closed and nulled here so the finally block does not close it a second time.
			out.close();
			out = null;
			// Any status other than 200 becomes an IOException. That IOException reaches
			// sendNetRequestAyn's general catch, not the time-out one.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			byte[] b = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream and keeps only the n bytes each read
			// filled.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			in = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (java.io.IOException ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException ignored) {
				}
			}
			// Runs on success and on every exception path, after both streams are closed.
			conn.disconnect();
		}
		String body = buf.toString("UTF-8").trim();
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		return body;
	}
}
