/*
 * Downloads and decodes an image, returning null on any failure.
 */
package com.calvobex.jmsht.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 下载网络图片（在子线程中调用）
 */
public class BitmapUtil {

	/** 下载失败时返回 null */
	public static Bitmap getBitmap(String url, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				InputStream in = conn.getInputStream();
				// decodeStream also returns null for undecodable data; the connection closes in
				// finally either way.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
