package com.prilalix.qdpayplugin.sign;

import android.graphics.Bitmap;

public class SignActivity {

	/** Hears the finished signature picture. */
	public interface ShowSignImageListener {
		void isShowImage(Bitmap bitmap);
	}
}
