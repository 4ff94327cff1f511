// Stand-in for the swipe-menu list library's SwipeMenuItem: one titled button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

	private final Context context;
	private int background, width, titleSize = 14, titleColor;
	private String title;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int resId) {
		background = resId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getWidth() {
		return width;
	}

	TextView createView() {
		TextView view = new TextView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER);
		view.setText(title);
		view.setTextSize(titleSize);
		view.setTextColor(titleColor);
		if (background != 0)
			view.setBackgroundResource(background);
		return view;
	}
}
