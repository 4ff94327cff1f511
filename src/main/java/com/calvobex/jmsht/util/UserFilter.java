/*
 * Caps text at max characters by trimming what is typed or pasted.
 */
package com.calvobex.jmsht.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入的长度
 */
public class UserFilter implements InputFilter {
	private int max;

	public UserFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced span is removed; e.g. max 10, 8 characters, pasting 5 gives
		// keep 2, so two go in.
		int keep = max - (dest.length() - (dend - dstart));
		if (keep >= end - start) {
			return null; // 全部保留
		}
		return keep <= 0 ? "" : source.subSequence(start, start + keep);
	}
}
