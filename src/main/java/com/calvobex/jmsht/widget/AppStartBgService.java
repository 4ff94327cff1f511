/*
 * A started service that downloads the image at the image_url extra on a new thread and stores it
 * in the cache folder on external storage, then stops itself for that start. Each start command
 * runs its own download. Any failure is printed, and the stored image is replaced only after a
 * download completes.
 */
package com.calvobex.jmsht.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.calvobex.jmsht.Constant;

/**
 * 在后台下载启动页图片（image_url），存为 Constant.CACHE_FILE 下的 Constant.image_start
 */
public class AppStartBgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String imageUrl = intent.getStringExtra("image_url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + Constant.CACHE_FILE);
					// If the folder cannot be created, opening the temp file throws and the catch
					// below handles it.
					dir.mkdirs();
					// 先写临时文件，下载完整后再替换原来的图片
					File tmp = new File(dir, Constant.image_start + ".tmp");
					HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					try {
						// 15 seconds to connect and 30 seconds between reads; a timeout throws
						// into the catch below.
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						InputStream in = conn.getInputStream();
						try {
							// The streams are closed in nested finally blocks in reverse order of
							// opening, and the connection is released even when reading fails.
							FileOutputStream out = new FileOutputStream(tmp);
							try {
								byte[] buf = new byte[8192];
								for (int n; (n = in.read(buf)) != -1;) {
									out.write(buf, 0, n);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					// The rename happens only after the copy loop finishes, so a partial download
					// never takes the final name.
					tmp.renameTo(new File(dir, Constant.image_start));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops using this start's id, so the service stays alive while a later start is
				// still downloading.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted.
		return START_NOT_STICKY;
	}
}
