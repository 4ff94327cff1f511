package com.calvobex.jmsht.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

/**
 * The constructors only forward to TextView; the one change is the isFocused override below.
 */
public class MarqueTextview extends TextView {

	public MarqueTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueTextview(Context context) {
		super(context);
	}

	public MarqueTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 始终视为获得焦点
	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return true;
	}

}
