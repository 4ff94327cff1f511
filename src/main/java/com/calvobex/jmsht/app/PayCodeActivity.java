/*
 * Shows the current user's id as text, and also as a barcode and a QR code built by
 * EncodingHandler from Constant.userId when the page opens. Generation errors are printed and
 * leave the images empty rather than closing the page. Tapping back closes the newest live
 * activity.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.EncodingHandler;

/**
 * 我的付款码：用户编号的条形码和二维码
 */
public class PayCodeActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paycode_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.mypaycode)).setText(Constant.userId);
		// Both codes share one try, so if the barcode throws, the QR code is not made either.
		try {
			((ImageView) findViewById(R.id.barCode)).setImageBitmap(EncodingHandler.createBarCode(Constant.userId, 600, 160));
			((ImageView) findViewById(R.id.qrCode)).setImageBitmap(EncodingHandler.createQRCode(Constant.userId, 400));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}
}
