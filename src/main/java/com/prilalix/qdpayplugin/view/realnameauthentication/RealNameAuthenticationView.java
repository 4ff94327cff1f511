package com.prilalix.qdpayplugin.view.realnameauthentication;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;

/** Real-name binding page (the form itself is the screens' work): shows the reader number. */
public class RealNameAuthenticationView extends QDView {
	private EditText edittext1;

	public RealNameAuthenticationView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(mainActivity);
		label.setText("刷卡器编号");
		layout.addView(label);
		edittext1 = new EditText(mainActivity);
		edittext1.setEnabled(false);
		layout.addView(edittext1);
		setView(layout);
	}

	@Override
	public void onShow() {
		super.onShow();
		narViewController.getNavView().setText("实名认证");
		narViewController.getButtonL().setVisibility(View.VISIBLE);
		narViewController.getButtonL().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}

	public void setedittext1(String text) {
		edittext1.setText(text);
	}
}
