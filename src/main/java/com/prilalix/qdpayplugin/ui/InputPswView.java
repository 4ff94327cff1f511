/*
 * Builds the PIN page in code as a vertical stack: card and amount text, reader status, a numeric
 * password field and OK. OK hands the field's current text to the registered InputPswLitener; with
 * none set, the tap does nothing. The field is neither checked nor cleared here.
 */
package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.ui.listener.InputPswLitener;

/** The PIN page: what is paid with which card, the reader's state, the PIN field and OK. */
public class InputPswView extends LinearLayout {
	private TextView infoText;
	private TextView statusText;
	private EditText pswEdit;
	private Button okButton;
	private InputPswLitener inputPswLitener;

	public InputPswView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		infoText = new TextView(context);
		addView(infoText);
		statusText = new TextView(context);
		addView(statusText);
		pswEdit = new EditText(context);
		pswEdit.setHint("请输入银行卡密码");
		// Number class with the password variation: a digit keyboard and masked input.
		pswEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		addView(pswEdit);
		okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (inputPswLitener != null) {
					inputPswLitener.btnOnClickAction(pswEdit.getText().toString());
				}
			}
		});
		addView(okButton);
	}

	/** 2 ready, 1 checking, anything else not inserted. */
	public void setElfStatus(int status) {
		statusText.setText(status == 2 ? "刷卡器已连接" : status == 1 ? "刷卡器检测中" : "请插入刷卡器");
	}

	public void setInputPswLitener(InputPswLitener inputPswLitener) {
		this.inputPswLitener = inputPswLitener;
	}

	/**
	 * Example: card "12**34" and money "5.00" give two lines, the second ending in 元; null or
	 * empty money gives only the card line, and a null card shows an empty number.
	 */
	public void setViewText(int reqType, String cardNum, String money) {
		String text = "卡号：" + (cardNum == null ? "" : cardNum);
		if (money != null && money.length() > 0) {
			text += "\n金额：" + money + "元";
		}
		infoText.setText(text);
	}
}
