/*
 * A started service that downloads an APK from the Key_Down_Url extra into the download folder on
 * external storage as Key_App_Name.apk, showing progress in one custom notification. A worker
 * thread runs download and posts progress, success or failure messages to a main-thread handler,
 * which updates the RemoteViews and reposts the notification. On success the notification gets a
 * tap action and the installer is launched with an address served by ApkProvider. On success or
 * failure the service then stops itself.
 */
package com.calvobex.jmsht.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.app.R;

/**
 * 下载新版本安装包（Key_App_Name、Key_Down_Url），通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	/**
	 * Every update uses this id, so each notify replaces the same notification.
	 */
	private static final int NOTIFY_ID = 0x1234;
	private static final String CHANNEL_ID = "update";
	/**
	 * Message codes sent from the download thread to the handler. For DOWN_PROGRESS, arg1 carries
	 * the percent.
	 */
	private static final int DOWN_PROGRESS = 1, DOWN_OK = 2, DOWN_ERROR = 3;

	private String appName;
	private String downUrl;
	private File apkFile;
	private NotificationManager manager;
	private RemoteViews views;
	/**
	 * Set after a failure so the final notice can be swiped away instead of staying ongoing.
	 */
	private boolean finished;

	/**
	 * Bound to the main looper, so the view and notification updates it makes run on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PROGRESS:
				views.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
				views.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				notifyViews(null);
				break;
			case DOWN_OK:
				views.setTextViewText(R.id.notificationTitle, appName + getString(R.string.down_sucess));
				views.setTextViewText(R.id.notificationPercent, "100%");
				views.setProgressBar(R.id.notificationProgress, 100, 100, false);
				// The same intent backs the notification tap and is also started right away.
				Intent install = installIntent();
				notifyViews(PendingIntent.getActivity(UpdateService.this, 0, install,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				startActivity(install);
				stopSelf();
				break;
			case DOWN_ERROR:
				views.setTextViewText(R.id.notificationTitle, appName + getString(R.string.down_fail));
				// Set before notifying so that setOngoing is false on the failure notice.
				finished = true;
				notifyViews(null);
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("Key_App_Name");
		downUrl = intent.getStringExtra("Key_Down_Url");
		// The path is joined as a string, so any separators must come from Constant.ApkPath. A
		// later start command overwrites these fields.
		apkFile = new File(Environment.getExternalStorageDirectory() + Constant.ApkPath + appName + ".apk");
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, appName + getString(R.string.is_downing));
		views.setTextViewText(R.id.notificationPercent, "0%");
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// Shows the 0% notice before the download thread starts.
		notifyViews(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download();
					// Reached only when download returns without throwing.
					handler.sendEmptyMessage(DOWN_OK);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download() throws Exception {
		apkFile.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// This is -1 when the server sends no length; then the percent stays 0 and no progress
			// messages are sent.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buf = new byte[8192];
					int count = 0, lastPercent = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						count += n;
						// The multiply is done in long to avoid int overflow on large files.
						// Example: 3,000,000 of 12,000,000 bytes gives 25.
						int percent = total > 0 ? (int) (count * 100L / total) : 0;
						// Posts only when the whole percent rises, not for every 8 KB block.
						if (percent > lastPercent) {
							lastPercent = percent;
							handler.obtainMessage(DOWN_PROGRESS, percent, 0).sendToTarget();
						}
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
	}

	private Intent installIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Another app may not be handed a file address (Android 7 and later), so the installer
		// reads the package through ApkProvider with a one-off read grant.
		intent.setDataAndType(Uri.parse("content://" + ApkProvider.AUTHORITY + "/" + Uri.encode(apkFile.getName())),
				"application/vnd.android.package-archive");
		// An activity started from a service needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	@SuppressWarnings("deprecation")
	private void notifyViews(PendingIntent contentIntent) {
		Notification.Builder builder;
		// API 26 and later need a channel. It is created on every update with the same id.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The notice stays ongoing only while downloading. A content intent (success) or finished
		// (failure) lets the user swipe it away, and auto-cancel clears it on tap.
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOnlyAlertOnce(true)
				.setOngoing(contentIntent == null && !finished).setAutoCancel(true);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		// getNotification is the older name for build; the deprecation suppression covers it.
		manager.notify(NOTIFY_ID, builder.getNotification());
	}
}
