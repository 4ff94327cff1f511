/*
 * A home-page ad slideshow that uses its own layout resource; refresh reruns the inherited load.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页轮播广告
 */
public class SlideShowViewIndex extends SlideShowView {

	public SlideShowViewIndex(Context context) {
		super(context);
	}

	public SlideShowViewIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_slideshow_index;
	}

	/** 重新取广告图片，取到后重新开始轮播 */
	public void refresh() {
		load();
	}
}
