/*
 * A dialog with one tip line, closed by the sure button.
 */
package com.calvobex.jmsht.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;

/**
 * 一行提示，点“确定”关闭
 */
public class AddTipDialog extends Dialog implements View.OnClickListener {

	private TextView mTips;
	/**
	 * Kept so a tip set before onCreate still appears.
	 */
	private String tips = "";

	public AddTipDialog(Context context) {
		super(context, R.style.me_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tip_dialog);
		mTips = (TextView) findViewById(R.id.tips);
		mTips.setText(tips);
		findViewById(R.id.sure).setOnClickListener(this);
	}

	public void setTips(String tips) {
		this.tips = tips;
		// mTips is null until onCreate, so early calls only store the text.
		if (mTips != null) {
			mTips.setText(tips);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
