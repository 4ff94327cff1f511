/*
 * Builds a multipart/form-data POST: set the address, add text and file fields, optionally a
 * listener, then call send, which writes all text parts, then all file parts, then the closing
 * boundary. Fields go in insertion order, and reusing a name replaces the earlier value. The
 * listener gets the total file size before any file byte, a running count after each chunk, and
 * the status before the body is read.
 */
package com.calvobex.jmsht.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以 multipart/form-data 上传文件和文字参数，返回服务器的原文
 */
public class HttpPostUtil {
	/**
	 * Must not appear inside any part's content, or the server would split the body there.
	 */
	private static final String BOUNDARY = "----HttpPostUtilBoundary7d4a6d158c9";
	private static final String LINE = "\r\n";

	private String url;
	private Map<String, String> textParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private OnUploadProcessListener onUploadProcessListener;

	public interface OnUploadProcessListener {
		/** 上传完成：服务器的响应码和说明 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传：文件的总字节数 */
		void initUpload(int fileSize);
	}

	public HttpPostUtil(String url) {
		this.url = url;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void addFileParameter(String name, File value) {
		fileParams.put(name, value);
	}

	public void addTextParameter(String name, String value) {
		textParams.put(name, value);
	}

	public byte[] send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				out.write(("--" + BOUNDARY + LINE
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE + LINE).getBytes("UTF-8"));
				// A null value is sent as an empty field.
				out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
				out.write(LINE.getBytes("UTF-8"));
			}
			// Totals every file's length before sending, e.g. files of 1000 and 2500 bytes give
			// 3500.
			int fileSize = 0;
			for (File file : fileParams.values()) {
				fileSize += file.length();
			}
			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload(fileSize);
			}
			int uploadSize = 0;
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				out.write(("--" + BOUNDARY + LINE
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName() + "\"" + LINE
						+ "Content-Type: application/octet-stream" + LINE + LINE).getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				try {
					byte[] buf = new byte[4096];
					// Reads 4 KB at a time; uploadSize runs across all files, so it ends at the
					// initUpload total if the files don't change while sent.
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						uploadSize += n;
						if (onUploadProcessListener != null) {
							onUploadProcessListener.onUploadProcess(uploadSize);
						}
					}
				} finally {
					in.close();
				}
				out.write(LINE.getBytes("UTF-8"));
			}
			// The trailing -- marks the end of the body.
			out.write(("--" + BOUNDARY + "--" + LINE).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Sends the request and waits for the status; onUploadDone fires even for error codes.
			int code = conn.getResponseCode();
			if (onUploadProcessListener != null) {
				onUploadProcessListener.onUploadDone(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream(); // 出错的响应码在这里抛出异常
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// Runs on success and on any exception.
			conn.disconnect();
		}
	}
}
