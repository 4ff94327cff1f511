/*
 * Hosts five tabs, each running its own child activity started from an Intent, and uses five radio
 * buttons as the visible tab switcher. onCreate must call initView before setupIntent, because
 * setupIntent checks one of the buttons, which fires onCheckedChanged and switches tabs through
 * mTabHost by tag. The "op" extra picks which tab and button start selected. The hardware back key
 * and both back views all end in onClick, which either opens HomeTabActivity or closes this
 * screen, depending on flags held in Constant.
 */
package com.calvobex.jmsht.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的订单界面
 */
public class MyOrdersActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup main_radio;
	private TabHost mTabHost;
	/**
	 * Tags are registered by buildTabSpec and looked up again by onCheckedChanged, so a tag
	 * changed in only one of those places breaks the radio-to-tab mapping.
	 */
	private static final String TAB_ALL = "all";
	private static final String TAB_CHARGE = "charge";
	private static final String TAB_TIXIAN = "tixian";
	private static final String TAB_TRANSFER = "transfer";
	private static final String TAB_SUCCEED = "succeed";
	/**
	 * mR1 to mR5 map in order to tab indices 0 to 4 and to layout ids radio_button0 to
	 * radio_button4.
	 */
	private RadioButton mR1, mR2, mR3, mR4, mR5;
	private ExecutorService fixedThreadPool;
	private Button back;
	public double STANDARD_DENSITY = 160.0;
	private String op;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);MyApplication.getInstance().setTop(getApplicationContext());
		
		// This sets the process-wide default for uncaught exceptions on every thread, not just for
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		// Callers must pass an "op" extra, because setupIntent calls op.equals on it directly.
		op = getIntent().getStringExtra("op");
		initView();
		setupIntent();
	}

	/** 绑定数据 */
	private void setupIntent() {
		mTabHost = getTabHost();
		TabHost localTabHost = mTabHost;

		// Every branch adds the same five tabs in the same order (indices 0 to 4) and differs only
		// in the start tab: op "1" to "4" select index 1 to 4, and op "5" selects index 0. For
		// example, op "3" opens the WaitReceivingActivity tab with mR4 checked; any other op value
		// adds no tabs.
		if (op.equals("1")) {
			localTabHost.addTab(buildTabSpec(TAB_ALL, R.string.form_tab_all,
					R.drawable.main_tab_bg_selector,
					new Intent(this, AllOrderActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_CHARGE, R.string.form_tab_charge,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitPayActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TIXIAN, R.string.form_tab_tixian,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitShipmentsActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TRANSFER, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitReceivingActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_SUCCEED, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, TradeSucceedActivity.class)));
			// setChecked(true) also fires onCheckedChanged, which selects the same tab again by
			// tag, so the index and the button here must point at the same tab.
			localTabHost.setCurrentTab(1);
			mR2.setChecked(true);
		} else if (op.equals("2")) {
			localTabHost.addTab(buildTabSpec(TAB_ALL, R.string.form_tab_all,
					R.drawable.main_tab_bg_selector,
					new Intent(this, AllOrderActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_CHARGE, R.string.form_tab_charge,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitPayActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TIXIAN, R.string.form_tab_tixian,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitShipmentsActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TRANSFER, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitReceivingActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_SUCCEED, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, TradeSucceedActivity.class)));
			localTabHost.setCurrentTab(2);
			mR3.setChecked(true);
		}else if (op.equals("3")) {
			localTabHost.addTab(buildTabSpec(TAB_ALL, R.string.form_tab_all,
					R.drawable.main_tab_bg_selector,
					new Intent(this, AllOrderActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_CHARGE, R.string.form_tab_charge,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitPayActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TIXIAN, R.string.form_tab_tixian,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitShipmentsActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TRANSFER, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitReceivingActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_SUCCEED, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, TradeSucceedActivity.class)));
			localTabHost.setCurrentTab(3);
			mR4.setChecked(true);
		}else if (op.equals("4")) {
			localTabHost.addTab(buildTabSpec(TAB_ALL, R.string.form_tab_all,
					R.drawable.main_tab_bg_selector,
					new Intent(this, AllOrderActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_CHARGE, R.string.form_tab_charge,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitPayActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TIXIAN, R.string.form_tab_tixian,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitShipmentsActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TRANSFER, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitReceivingActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_SUCCEED, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, TradeSucceedActivity.class)));
			localTabHost.setCurrentTab(4);
			mR5.setChecked(true);
		}else if (op.equals("5")) {
			localTabHost.addTab(buildTabSpec(TAB_ALL, R.string.form_tab_all,
					R.drawable.main_tab_bg_selector,
					new Intent(this, AllOrderActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_CHARGE, R.string.form_tab_charge,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitPayActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TIXIAN, R.string.form_tab_tixian,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitShipmentsActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_TRANSFER, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, WaitReceivingActivity.class)));
			localTabHost.addTab(buildTabSpec(TAB_SUCCEED, R.string.form_tab_transfer,
					R.drawable.main_tab_bg_selector,
					new Intent(this, TradeSucceedActivity.class)));
			// op "5" is the only value that starts on the first tab, the one holding
			// AllOrderActivity.
			localTabHost.setCurrentTab(0);
			mR1.setChecked(true);
		}
	}

	/**
	 * The tag becomes what onCheckedChanged passes to setCurrentTabByTag, and the body is the
	 * child activity started from content. This reads mTabHost, so it may only run after
	 * setupIntent has assigned it.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	/** 初始化View */
	private void initView() {
		// Each button reports to onCheckedChanged, which maps its view id to a tab tag.
		mR1 = (RadioButton) findViewById(R.id.radio_button0);
		mR1.setOnCheckedChangeListener(this);
		mR2 = (RadioButton) findViewById(R.id.radio_button1);
		mR2.setOnCheckedChangeListener(this);
		mR3 = (RadioButton) findViewById(R.id.radio_button2);
		mR3.setOnCheckedChangeListener(this);
		mR4 = (RadioButton) findViewById(R.id.radio_button3);
		mR4.setOnCheckedChangeListener(this);
		mR5 = (RadioButton) findViewById(R.id.radio_button4);
		mR5.setOnCheckedChangeListener(this);

		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		back = (Button) findViewById(R.id.back);

		// The surrounding backrl view and the back button share one handler, so tapping either one
		// acts the same.
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);

	}

	// 设置返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Key code 4 is KeyEvent.KEYCODE_BACK. Only the first event of a press (repeat count 0) is
		// consumed and redirected to the back button; repeats while the key is held go to the
		// superclass.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
			back.performClick();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also arrives here with isChecked false, and it is ignored so that only the
		// newly checked button moves the tab.
		if (isChecked) {
			System.out.println("isChecked");
			int idMark = buttonView.getId();
			if (idMark == R.id.radio_button0) {
				mTabHost.setCurrentTabByTag(TAB_ALL);
			} else if (idMark == R.id.radio_button1) {
				mTabHost.setCurrentTabByTag(TAB_CHARGE);
			} else if (idMark == R.id.radio_button2) {
				mTabHost.setCurrentTabByTag(TAB_TIXIAN);
			} else if (idMark == R.id.radio_button3) {
				mTabHost.setCurrentTabByTag(TAB_TRANSFER);
			}else if (idMark == R.id.radio_button4) {
				mTabHost.setCurrentTabByTag(TAB_SUCCEED);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.backrl:
		case R.id.back:
			// When Constant.jjjj is "4", HomeTabActivity opens with op "5", and this activity is
			// not finished here, so it stays on the back stack.
			if(Constant.jjjj.equals("4")){
				Intent i = new Intent();
				i.setClass(MyOrdersActivity.this , HomeTabActivity.class);
				i.putExtra("op", "5");
				startActivity(i);
			}else{
				// When Constant.go is "go", this opens HomeTabActivity with extra www "4", calls
				// AppManager's finishActivity, and clears the flag so later back presses take the
				// plain finishActivity path.
				if ("go".equals(Constant.go)) {
					Intent i = new Intent();
					i.setClass(MyOrdersActivity.this, HomeTabActivity.class);
					i.putExtra("www", "4");
					startActivity(i);
					AppManager.getAppManager().finishActivity();
					Constant.go = "";
				} else {

					AppManager.getAppManager().finishActivity();
				}
			}
			break;
		}
	}

}
