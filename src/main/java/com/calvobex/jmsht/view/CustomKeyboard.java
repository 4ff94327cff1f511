/*
 * Ties a KeyboardView loaded from the keyboard XML to one EditText: keys insert their code as a
 * character at the cursor, delete removes the character before it, and done hides the keyboard and
 * calls the finish callback. Show and hide only toggle visibility.
 */
package com.calvobex.jmsht.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.calvobex.jmsht.app.R;

/**
 * 身份证号键盘（0-9、X、删除、完成），输入到给定的 EditText
 */
public class CustomKeyboard implements KeyboardView.OnKeyboardActionListener {

	private KeyboardView keyboardView;
	private EditText editText;
	private IKeyboardFinish keyboardFinish;

	public CustomKeyboard(Context context, KeyboardView keyboardView, EditText editText,
			IKeyboardFinish keyboardFinish) {
		this.keyboardView = keyboardView;
		this.editText = editText;
		this.keyboardFinish = keyboardFinish;
		keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard));
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(this);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = editText.getText();
		// -1 when the field has no cursor; delete then does nothing and insert goes to position 0.
		int start = editText.getSelectionStart();
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (start > 0) {
				// Only the character before the cursor goes; a selected range is not cleared.
				editable.delete(start - 1, start);
			}
		} else if (primaryCode == Keyboard.KEYCODE_DONE) {
			hideKeyboard();
			if (keyboardFinish != null) {
				keyboardFinish.inputFinish();
			}
		} else {
			// The key code is used as a character, e.g. 48 inserts 0.
			editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
