/*
 * Counts down on a verification-code button. Each tick disables the button and shows the whole
 * seconds left; at the end the button is enabled again with a retry label.
 */
package com.calvobex.jmsht;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	private Button yzm_btn;

	public TimeCount(long millisInFuture, long countDownInterval,
			Button yzm_btn) {
		super(millisInFuture, countDownInterval);
		this.yzm_btn = yzm_btn;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		yzm_btn.setText("重新获取验证码");
		yzm_btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		yzm_btn.setClickable(false);
		// Integer division truncates, so 59,500 ms shows 59.
		yzm_btn.setText(millisUntilFinished / 1000 + "秒后过期");
	}
}
