/*
 * Displays network images through the shared Universal Image Loader with one set of options; the
 * ImageLoader singleton needs its configuration before displayImage is used.
 */
package com.calvobex.jmsht.util;

import android.content.Context;
import android.widget.ImageView;

import com.calvobex.jmsht.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片（Universal Image Loader，缓存在内存和磁盘）
 */
public class AsyncLoader {
	private DisplayImageOptions options;

	public AsyncLoader(Context context) {
		// One loading drawable covers loading, failure and an empty address; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_loading)
				.showImageOnFail(R.drawable.banner_loading)
				.showImageForEmptyUri(R.drawable.banner_loading)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
