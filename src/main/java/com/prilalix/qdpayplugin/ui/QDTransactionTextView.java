package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.widget.TextView;

public class QDTransactionTextView extends TextView {
	/** The title of the result page now shown (set by QDTransactionNewView and the sale's QDTransactionSuccessView). */
	public static TextView textview1;

	public QDTransactionTextView(Context context) {
		super(context);
	}
}
