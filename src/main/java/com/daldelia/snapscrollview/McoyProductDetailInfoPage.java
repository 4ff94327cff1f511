/*
 * The top page for McoySnapPageLayout. It wraps a root view and its product_scrollview ScrollView,
 * and tells the layout whether that scroll view is at its top or at its bottom, so the layout
 * knows when a drag may switch pages.
 */
package com.daldelia.snapscrollview;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.calvobex.jmsht.app.R;

/**
 * @desc 顶部商品信息页（ScrollView），滚到底后可上拉查看图文详情
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {
	private Context context;
	private View rootView = null;
	private ScrollView mScrollView;

	public McoyProductDetailInfoPage(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		mScrollView = (ScrollView) rootView.findViewById(R.id.product_scrollview);
	}

	@Override
	public View getRootView() {
		return this.rootView;
	}

	@Override
	public boolean isAtTop() {
		return mScrollView.getScrollY() == 0;
	}

	@Override
	public boolean isAtBottom() {
		View child = mScrollView.getChildAt(0);
		// No child counts as the bottom. Example: scrollY 700 plus height 800 reaches a child of
		// 1500, so the page may be left.
		return child == null || mScrollView.getScrollY() + mScrollView.getHeight() >= child.getMeasuredHeight();
	}
}
