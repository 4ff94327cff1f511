/*
 * Hosts two pages in a ViewPager and a two-button RadioGroup and keeps them in step. Selecting a
 * page checks the button at that index, and checking a button moves the pager to that button's
 * index. getIndexByid maps a button id to its position in radioGroupButtonId, which is also its
 * page index. Both pages are HallFragment instances built with the same argument.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class LotteryActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager vp;
	private RadioGroup radioGroup;
	private RadioButton radiobtn1, radiobtn2;
	private ArrayList<Fragment> fragmentList;
	/**
	 * The array order gives the page order: radio_cash is page 0 and radio_new is page 1.
	 */
	private int[] radioGroupButtonId = { R.id.radio_cash, R.id.radio_new };

	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lotteryactivity_layout);

		// 注册App异常崩溃处理器
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());// 未捕获的异常处理
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);

		try {
			// The radio listener set here reads vp only when it fires, which is after intFragments
			// has assigned it.
			initRadioButton();// 初始化Radio

			intFragments();// 创建Fragments
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建Fragments
	 */
	private void intFragments() {

		fragmentList = new ArrayList<Fragment>();
		vp = (ViewPager) findViewById(R.id.vp);
		// With only two pages, a limit of 3 keeps both fragments alive.
		vp.setOffscreenPageLimit(3);// 设置缓存页面,默认缓存相邻的一个页面,现在将缓存页面设成3

		// Fragment--当前页 vp--ViewPager
		for (int i = 0; i < 2; i++) {// 设置为2个页面，即两个Fragment
			Fragment infoFramment = HallFragment.newInstance("this is one fragment");
			fragmentList.add(infoFramment);
		}

		vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		vp.setCurrentItem(0);// 设置默认显示页面

		// 切换页面的监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Uses getChildAt(arg0), so the group's children must be in page order. Both listeners
			// compare before acting, so one change does not bounce back and forth.
			@Override
			public void onPageSelected(int arg0) {
				// 保证radiobutton和viewpager同步
				if (getIndexByid(radioGroup.getCheckedRadioButtonId()) != arg0) {
					((RadioButton) radioGroup.getChildAt(arg0)).setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 初始化Radio
	 */
	private void initRadioButton() {
		radioGroup = (RadioGroup) findViewById(R.id.hot_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 根据RadioButton切换页面，保证同步
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (vp.getCurrentItem() != getIndexByid(checkedId))
					vp.setCurrentItem(getIndexByid(checkedId));
			}
		});

		radiobtn1 = (RadioButton) findViewById(R.id.radio_cash);
		radiobtn2 = (RadioButton) findViewById(R.id.radio_new);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	/**
	 * 根据RadioButton的id返回对应页面的下标，找不到时返回-1
	 * 
	 * @param id
	 * @return
	 */
	public int getIndexByid(int id) {
		// A linear search; for example, R.id.radio_new returns 1, and any id not in the array
		// returns -1.
		for (int i = 0; i < radioGroupButtonId.length; i++) {
			if (radioGroupButtonId[i] == id)
				return i;
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
}
