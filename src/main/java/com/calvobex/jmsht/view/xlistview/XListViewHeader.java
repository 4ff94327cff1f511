/*
 * The header view for XListView: a bottom-gravity LinearLayout holding the inflated
 * xlistview_header container. The container's layout-params height is the visible height that
 * XListView grows and shrinks. Because gravity is bottom and the container starts at height 0,
 * pulling reveals the content from its lower edge. setState swaps between an arrow with a hint and
 * a progress bar, and remembers the current state so it can skip repeats.
 */
package com.calvobex.jmsht.view.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;

/**
 * XListView 的下拉头：高度随手指变化，三种状态
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 初始高度为 0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(android.view.Gravity.BOTTOM);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// Repeated calls, such as those from every move event, change nothing.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// The arrow is turned 180 degrees in READY and left upright in NORMAL.
			mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
			mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights, such as from dragging up while the header is closed, are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the params height rather than the measured height, so it reflects the last value
		// set even before layout runs.
		return mContainer.getLayoutParams().height;
	}
}
