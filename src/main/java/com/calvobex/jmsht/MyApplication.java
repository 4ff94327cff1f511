/*
 * Sets up the shared image loader when the app process starts, and offers small helpers: a static
 * accessor for the app object, a new empty request parameter set, the status bar height and a
 * network check. The loader keeps decoded images in a 2 MB memory cache and files in an external
 * "aiqu/images" folder. Its disk cache first looks for a file named for the image path with
 * "gprs/" removed. getInstance returns null until onCreate has run.
 */
package com.calvobex.jmsht;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.FileUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class MyApplication extends Application {
	private ConnectivityManager manager;
	private Dialog dialog;
	private LayoutInflater inflater;
	private View view;
	private static MyApplication appInstance;
	/**
	 * Path segment that is stripped when looking up the cached copy stored under the other name.
	 */
	private final String gprs = "gprs/";

	public static MyApplication getInstance() {
		// 返回application
		return appInstance;
	}
	@Override
	public void onCreate() // 程序入口，初始化值
	{
		super.onCreate();
		// 把APP类传给appInstance
		appInstance = this;
		// The result of mkdirs is not checked here; getFile below checks the folder again on each
		// lookup.
		tempImageDir = new File(Environment.getExternalStorageDirectory() + "/aiqu/images");
		tempImageDir.mkdirs();// 创建图片路径
		// 2 * 1024 * 1024 is 2,097,152 bytes. LIFO makes the newest requests load first, on 3
		// threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800) // width, height
				.threadPoolSize(3)//线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))//设置内存缓存的大小
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) {
						InputStream is;
						try {
							is = super.getStreamFromNetwork(imageUri, extra);
						} catch (IOException e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						return is;
					}
				}).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new BaseDiscCache(tempImageDir) {// 修改缓存路径
							@Override
							protected File getFile(String imageUri) {
								// Two names are made: one for the path returned by
								// FileUtil.getImagePath, and one for that path with every "gprs/"
								// removed. For example, ".../gprs/a.jpg" and ".../a.jpg" give two
								// different MD5 names.
								String uri = FileUtil.getImagePath(imageUri);
								
								String fileName = fileNameGenerator.generate(uri);
								
								String wifUri = uri.replace(gprs, "");
								String WifiName = fileNameGenerator.generate(wifUri);
								File dir = cacheDir;
								// If cacheDir is missing and cannot be made, reserveCacheDir is
								// used if it exists or can be made; otherwise dir stays cacheDir.
								if (!cacheDir.exists() && !cacheDir.mkdirs()) {
								if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
								dir = reserveCacheDir;
							}
						}
						File wififile = new File(dir, WifiName);
						// A file under the "gprs/"-free name is preferred. Otherwise the name for
						// the full path is returned whether or not that file exists, so a new
						// download is saved there.
						if (wififile.exists()) {
							return new File(dir, WifiName);
						} else {
							return new File(dir, fileName);
						}
					}
		}).build();
		ImageLoader.getInstance().init(config);
		
	}
	public void setTop(Context context) {
	}
	private File tempImageDir;

	/**
	 * Each call returns a new, empty parameter set.
	 */
	public RequestParams getBaseParams() {
		RequestParams params = new RequestParams();
		return params;
	}

	/** 获取状态栏高度 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimension by name. An id of 0 means it was not found, and the
		// method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Builds a no-network dialog with the system alert window type and keeps it in the fields, but
	 * does not show it.
	 */
	private void Dialog(final Context context) {
		dialog = new Dialog(context, R.style.dialog2);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		inflater = LayoutInflater.from(context);
		dialog.setCanceledOnTouchOutside(true);
		view = inflater.inflate(R.layout.dialog_nonet, null);
		dialog.setContentView(view);
	}

	public boolean checkNetworkState() {
		boolean flag = false;
		// 得到网络连接信息
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		if (manager.getActiveNetworkInfo() != null) {
			// If there is no active network, flag stays false.
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
}
