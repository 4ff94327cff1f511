/*
 * Shows the last cached start image, then on a worker thread posts the installed versionCode to
 * the start service and copies five reply fields into an Intent for HomeTabActivity. A Handler
 * made on the main thread receives that Intent, starts the activity and finishes the splash.
 */
package com.calvobex.jmsht.app;

import java.io.File;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.Net;

/**
 * 启动页：显示上次下载的启动图，向服务器询问版本（start_url），再打开首页，带上更新信息和新启动图的地址
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		File image = new File(Environment.getExternalStorageDirectory() + Constant.CACHE_FILE, Constant.image_start);
		// Decodes only when the cached file exists.
		if (image.isFile()) {
			((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				startActivity((Intent) msg.obj);
				finish();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, HomeTabActivity.class);
				try {
					int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					String result = Net.getJson(Constant.start_url, "version", version + "");
					// Any missing key throws, and keys already copied stay in the Intent.
					JSONObject json = new JSONObject(result.substring(1, result.length() - 1));
					for (String key : new String[] { "packagename", "phrase", "size", "label", "image_url" }) {
						intent.putExtra(key, json.getString(key));
					}
				} catch (Exception e) {
					// 取不到版本信息时照常进入首页
					e.printStackTrace();
				}
				// Sent whether or not the request failed, so the home page always opens, with or
				// without the update extras.
				handler.sendMessage(handler.obtainMessage(0, intent));
			}
		}).start();
	}
}
