package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.widget.TextView;

public class QDTransactionTextView extends TextView {
	/** The title of the transfer/repayment result page now shown (set by QDTransactionNewView). */
	public static TextView textview1;

	public QDTransactionTextView(Context context) {
		super(context);
	}
}
