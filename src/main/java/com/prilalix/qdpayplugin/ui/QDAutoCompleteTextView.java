package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

public class QDAutoCompleteTextView extends AutoCompleteTextView {
	/** The button of the result page now shown (set by QDTransactionNewView and the sale's QDTransactionSuccessView). */
	public static Button btn1;

	public QDAutoCompleteTextView(Context context) {
		super(context);
	}
}
