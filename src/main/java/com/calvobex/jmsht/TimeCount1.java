/*
 * Counts down on a text view, showing the whole seconds until closing and keeping it unclickable.
 * onFinish does nothing, so the last tick's text stays.
 */
package com.calvobex.jmsht;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount1 extends CountDownTimer {
	private TextView mOffTextView;

	public TimeCount1(long millisInFuture, long countDownInterval, TextView mOffTextView) {
		super(millisInFuture, countDownInterval);
		this.mOffTextView = mOffTextView;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		mOffTextView.setClickable(false);
		mOffTextView.setText(millisUntilFinished / 1000 + "秒后关闭");
	}
}
