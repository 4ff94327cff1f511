/*
 * Shows text briefly in a toast built from a custom layout instead of the default toast view.
 */
package com.calvobex.jmsht.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.app.R;

/**
 * 自定义样式的提示
 */
public class ToastUtil {

	public static void showToast(Context context, String text) {
		// Inflated with no parent; the Toast takes the view through setView.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
