/*
 * A progress dialog in the loading_dialog style whose content becomes the loading_dialog layout.
 */
package com.calvobex.jmsht.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.calvobex.jmsht.app.R;

/**
 * 加载中的等待框
 */
public class AqProgressDialog extends ProgressDialog {

	public AqProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After super.onCreate, so this layout replaces the default content.
		setContentView(R.layout.loading_dialog);
	}
}
