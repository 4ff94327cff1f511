/*
 * A dialog that does not close on an outside touch and shows a tip text. Clicking the sure view
 * closes it and then calls the SureClick given at construction. setTips works before or after the
 * dialog is created, because the text is kept in a field and copied into the view in onCreate.
 */
package com.calvobex.jmsht.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;

/**
 * 订单失效提示，点“确定”关闭并回调 SureClick
 */
public class OrderLostDialog extends Dialog implements View.OnClickListener {

	public interface SureClick {
		void onSureClick();
	}

	private SureClick sureClick;
	private TextView mTips;
	private String tips = "";

	public OrderLostDialog(Context context, SureClick sureClick) {
		super(context, R.style.me_dialog);
		this.sureClick = sureClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlost_dialog);
		setCanceledOnTouchOutside(false);
		mTips = (TextView) findViewById(R.id.tips);
		// Applies any text set by setTips before the view existed; otherwise the text is the empty
		// default.
		mTips.setText(tips);
		findViewById(R.id.sure).setOnClickListener(this);
	}

	public void setTips(String tips) {
		this.tips = tips;
		// mTips stays null until onCreate runs, so before then only the field is updated.
		if (mTips != null) {
			mTips.setText(tips);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismisses first and only then notifies, so the callback runs after the dialog has been
		// asked to close.
		dismiss();
		if (sureClick != null) {
			sureClick.onSureClick();
		}
	}
}
