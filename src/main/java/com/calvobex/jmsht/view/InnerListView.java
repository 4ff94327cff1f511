/*
 * A ListView meant to sit inside a ScrollView. Once that parent is passed to setParentScrollView,
 * the parent cannot take over a gesture while the list is pressed or dragged, and it gets the
 * gesture back when the finger lifts or the gesture is cancelled. With no parent set, both
 * overrides just pass events to ListView.
 */
package com.calvobex.jmsht.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * ScrollView 里可以自己滚动的 ListView：按下时不让外层 ScrollView 拦截
 */
public class InnerListView extends ListView {

	/**
	 * Set from outside. While it is null, neither touch override touches the parent.
	 */
	private ScrollView parentScrollView;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getAction();
			// This runs before ListView decides whether to intercept, so the parent is blocked as
			// soon as DOWN arrives. Any other action passes false and lifts the block.
			parentScrollView.requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (parentScrollView != null && (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			// Hands interception back to the outer ScrollView once the finger lifts or the gesture
			// is cancelled.
			parentScrollView.requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(ev);
	}
}
