/*
 * Builds a top bar (left button, centred title, right button) above a FrameLayout, and shows in
 * that frame the view of the QDView on top of vcStack. Push, pop and changeTop all end in showTop,
 * which swaps the content and then calls onShow on the new top. The bar's buttons get no listeners
 * here, so callers wire them through the getters.
 */
package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

/** Navigation bar (back button, title, right button) over a stack of pages; the top page is shown. */
public class QDNarViewController {
	private LinearLayout linearLayout;
	private Button buttonL;
	private Button buttonR;
	private TextView navView;
	private FrameLayout content;
	private Stack<QDView> vcStack = new Stack<QDView>();

	public QDNarViewController(Context context) {
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout bar = new RelativeLayout(context);
		buttonL = new Button(context);
		buttonL.setText("返回");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(buttonL, lp);
		navView = new TextView(context);
		navView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(-2, -2);
		tp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(navView, tp);
		buttonR = new Button(context);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(-2, -2);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(buttonR, rp);
		linearLayout.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		content = new FrameLayout(context);
		linearLayout.addView(content, new LinearLayout.LayoutParams(-1, -1));
	}

	public View getRootView() {
		return linearLayout;
	}

	public Button getButtonL() {
		return buttonL;
	}

	public Button getButtonR() {
		return buttonR;
	}

	public TextView getNavView() {
		return navView;
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	/**
	 * This is the live stack itself; changes made through it show nothing until the next push or
	 * pop.
	 */
	public Stack<QDView> getVcStack() {
		return vcStack;
	}

	public boolean isTop(QDView view) {
		return !vcStack.isEmpty() && vcStack.peek() == view;
	}

	public void pushViewController(QDView view) {
		vcStack.push(view);
		showTop();
	}

	public void popViewController() {
		if (!vcStack.isEmpty()) {
			vcStack.pop();
		}
		// showTop still runs on an empty stack, which leaves the content area blank.
		showTop();
	}

	/** Puts view in place of the top page. */
	public void changeTopViewController(QDView view) {
		if (!vcStack.isEmpty()) {
			vcStack.pop();
		}
		// The page is replaced with a single refresh, so the page below never gets onShow.
		pushViewController(view);
	}

	void showTop() {
		showContent();
		if (!vcStack.isEmpty()) {
			vcStack.peek().onShow();
		}
	}

	/** Puts the top page's view in the content area. */
	void showContent() {
		content.removeAllViews();
		if (vcStack.isEmpty()) {
			return;
		}
		QDView top = vcStack.peek();
		if (top.getView() != null) {
			// A view can have only one parent, so it is detached first; otherwise addView would
			// throw.
			if (top.getView().getParent() != null) {
				((android.view.ViewGroup) top.getView().getParent()).removeView(top.getView());
			}
			content.addView(top.getView());
		}
	}

	/** The Back key goes to the top page. */
	public void onBack() {
		if (!vcStack.isEmpty()) {
			// With an empty stack, Back does nothing here.
			vcStack.peek().onBack();
		}
	}
}
