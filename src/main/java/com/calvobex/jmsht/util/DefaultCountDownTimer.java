/*
 * CountDownTimer calls onTick each interval with the milliseconds left, and onTick splits the
 * whole seconds into zero-padded hour, minute and second text. setTextView must be called before
 * start, because onTick writes to all three views without a null check; a null Finish is allowed.
 */
package com.calvobex.jmsht.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时，把剩余时间以时、分、秒显示在三个TextView中，结束时回调Finish
 */
public class DefaultCountDownTimer extends CountDownTimer {

	/**
	 * Per-tick scratch values: first is the whole seconds left, twice and third are remainders,
	 * and mtmp and mtmp2 hold the hour or minute quotients.
	 */
	private long first = 0;
	private long twice = 0;
	private long third = 0;
	private long mtmp = 0;
	private long mtmp2 = 0;

	private TextView hour;
	private TextView min;
	private TextView sec;

	private Finish mFinish;

	private final static int SECONDS = 60;
	private final static int MINUTES = 60 * SECONDS;

	public interface Finish {
		void onFinish();
	}

	public DefaultCountDownTimer(long millisInFuture, long countDownInterval, Finish finsh) {
		super(millisInFuture, countDownInterval);
		mFinish = finsh;
	}

	@Override
	public void onFinish() {
		if (mFinish != null) {
			mFinish.onFinish();
		}
	}

	public void setTextView(TextView time, TextView time1, TextView time2){
		this.hour = time;
		this.min = time1;
		this.sec = time2;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, e.g. 59999 ms gives 59 and shows 00:00:59.
		first = millisUntilFinished / 1000;
		if (first < 60) {
			hour.setText("00");
			min.setText("00");
			sec.setText(first < 10 ? "0" + first : first + "");
		} else if (first < SECONDS*SECONDS) { // 不足一小时：显示分钟和秒
			// For example, 754 s gives mtmp 12 and twice 34, shown as 00:12:34.
			twice = first % SECONDS;
			mtmp=first/SECONDS;
			if (twice == 0) {
				hour.setText("00");
				min.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
				sec.setText("00");
			} else {
				hour.setText("00");
				min.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
				sec.setText(twice < 10 ? "0" + twice : twice + "");
			}
		} else {
			// For example, 3725 s gives mtmp 1 and twice 125, which the last branch splits into 2
			// minutes and 5 seconds, shown as 01:02:05. Hours above 99 print with more digits.
			twice = first % (SECONDS*SECONDS);
			mtmp=first/(SECONDS*SECONDS);
			if (twice == 0) { // 只显示到小时
				hour.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
				min.setText("00");
				sec.setText("00");

			} else if (twice < 60) {
				hour.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
				min.setText("00");
				sec.setText(twice < 10 ? "0" + twice : twice + "");
			} else {
				third = twice % 60;
				mtmp2=twice/60;
				if (third == 0) {
					hour.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
					min.setText(mtmp2 < 10 ? "0" + mtmp2 : mtmp2 + "");
					sec.setText("00");
				} else {
					hour.setText(mtmp < 10 ? "0" + mtmp : mtmp + "");
					min.setText(mtmp2 < 10 ? "0" + mtmp2 : mtmp2 + "");
					sec.setText(third < 10 ? "0" + third : third + "");
				}
			}

		}
	}
}
