/*
 * A WebView that forwards each scroll position change (new and old left and top) to the one
 * ScrollInterface set through setOnScrollChangeListener. With none set, it behaves as a plain
 * WebView.
 */
package com.calvobex.jmsht.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动时回调 ScrollInterface 的 WebView
 */
public class TouchWebView extends WebView {

	public interface ScrollInterface {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollInterface scrollInterface;

	public TouchWebView(Context context) {
		super(context);
	}

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// WebView's own handling runs before the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
