/*
 * Shows HTML content as the lower page of a snap-scroll layout, inside a TouchWebView with a
 * back-to-top button. The web view's scroll listener shows or hides that button, and tapping it
 * scrolls back to the top. setWebView loads the HTML with JavaScript and zoom enabled and installs
 * a client that, after each page finishes, stretches every img to full width. isAtTop reports a
 * zero scroll offset, while isAtBottom always answers false.
 */
package com.daldelia.snapscrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.view.TouchWebView;

/**
 * @desc 底部数据展示
 */
public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage,
		View.OnClickListener {
	private Context context;
	private View rootView = null;
	private boolean isIdle;
	private boolean isAtTop;
	private TouchWebView web;
	//回到顶部
	private ImageView mUP;

	public McoyProductContentPage(Context context,View bottomView) {
		this.context = context;
		this.rootView = bottomView;
		initBottomView(bottomView);
	}

	private void initBottomView(View bottomView) {
		mUP = (ImageView)bottomView.findViewById(R.id.up);
		mUP.setOnClickListener(this);
		//内容详情
		web = (TouchWebView) bottomView.findViewById(R.id.web);
		web.setOnScrollChangeListener(new TouchWebView.ScrollInterface() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				// The button shows once the scroll offset reaches 1330 and hides again below that,
				// so the check runs on every scroll event.
				if (1330 <= web.getScrollY()) {
					mUP.setVisibility(View.VISIBLE);
				} else {
					mUP.setVisibility(View.GONE);

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up:
			web.scrollTo(0, 0);
			break;

		default:
			break;
		}
	}
	/**
	 * @desc 图片详情
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView(String note) {
		web.loadDataWithBaseURL("about:blank", note, "text/html", "utf-8", null);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		web.setWebViewClient(new MyWebViewClient());
		// This load runs after the settings and client are in place, so its finish reaches
		// onPageFinished and the image resize.
		web.loadDataWithBaseURL("about:blank", note, "text/html", "utf-8", null);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens inside this same web view, and returning true marks the navigation
			// as handled.
			view.loadUrl(url);
			return true;
		}

		// 网页加载完成之后
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			imgReset();// 重置webview中img标签的图片大小
		}
	}

	/**
	 * 获取HTML数据之后执行此js代码
	 *            重置WebView中img标签的宽度
	 */
	private void imgReset() {
		// This has to run after the page finishes loading, because the img elements must exist
		// before their style can be set.
		web.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "var img = objs[i];   " + "    img.style.width = '100%';   "
				+ "    img.style.height = 'auto';   " + "}" + "})()");
	}

	@Override
	public View getRootView() {
		return this.rootView;
	}

	@Override
	public boolean isAtTop() {
		if (web.getScrollY() == 0) {
			return true;
		}
		return false;

	}

	@Override
	public boolean isAtBottom() {
		return false;
	}

	

}
