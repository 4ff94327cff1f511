/*
 * Hosts three fragments in a pager with swiping turned off, so only the three tab labels change
 * pages. Each tab click sets the page and records a 1-based tab number in Constant.TJindex. The
 * gotg view is shown only on the first tab, and only when Constant.noTG is false; onDestroy resets
 * both statics. While a page scrolls, onPageScrolled slides a cursor image under the tabs, each
 * tab taking a third of the screen width.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.adapter.MyFragmentPagerAdapter;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.fragment.TJpersonFragment;
import com.calvobex.jmsht.fragment.TJrecordFragment;
import com.calvobex.jmsht.fragment.TJwayFragment;
import com.calvobex.jmsht.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ResourceAsColor")
public class TuiguangActivity extends BaseFragmentActivity implements
		OnClickListener, OnPageChangeListener {

	private NoScrollViewPager viewPager;
	private ArrayList<Fragment> fragmentsList;
	private TextView mWay, mCount, mRecord, mGoTG;
	private ImageView cursorImg;
	/**
	 * screen1_3 is one tab's width in pixels, and offset centres the cursor within a tab.
	 */
	private int currentIndex = 0, offset = 0, leftMargin = 0, screen1_3,
			screenWidth = 0;
	private LinearLayout.LayoutParams lp;
	private ExecutorService fixedThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuiguang_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());// 崩溃
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(8);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.backrl).setOnClickListener(this);
		mGoTG = (TextView) findViewById(R.id.gotg);
		initViewPager();
	}

	/**
	 * Resets the shared statics so the next opening starts on tab 1 with noTG cleared.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Constant.noTG = false;
		Constant.TJindex = 1;
	};

	@SuppressLint("InflateParams")
	private void initViewPager() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screen1_3 = screenWidth / 3;
		cursorImg = (ImageView) findViewById(R.id.tgjl_cursor);
		// lp is kept and changed by onPageScrolled, while leftMargin records the layout's initial
		// margin.
		lp = (LinearLayout.LayoutParams) cursorImg.getLayoutParams();
		leftMargin = lp.leftMargin;
		mWay = (TextView) findViewById(R.id.way);
		mCount = (TextView) findViewById(R.id.count);
		mRecord = (TextView) findViewById(R.id.record);
		mWay.setOnClickListener(this);
		mCount.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		viewPager = (NoScrollViewPager) findViewById(R.id.vp);
		fragmentsList = new ArrayList<Fragment>();
		Fragment fg;
		fg = new TJwayFragment();
		fragmentsList.add(fg);
		fg = new TJpersonFragment();
		fragmentsList.add(fg);
		fg = new TJrecordFragment();
		fragmentsList.add(fg);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		viewPager.setNoScroll(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// TJindex is always the page index plus one.
		case R.id.count:
			viewPager.setCurrentItem(1);
			Constant.TJindex = 2;
			mGoTG.setVisibility(View.GONE);
			break;
		case R.id.way:
			viewPager.setCurrentItem(0);
			Constant.TJindex = 1;
			if (Constant.noTG) {
				mGoTG.setVisibility(View.GONE);
			} else {
				mGoTG.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.record:
			viewPager.setCurrentItem(2);
			Constant.TJindex = 3;
			mGoTG.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Page state is driven by the tab clicks in onClick, so nothing is done here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Example: a 1080-pixel screen gives screen1_3 = 360, and a 120-pixel cursor gives offset
		// = 120. Halfway from page 0 to 1, positionOffsetPixels = 540, so leftMargin = 180 + 120 =
		// 300. At rest on page 1 it is 360 + 120 = 480, so the cursor moves a third as far as the
		// page.
		offset = (screen1_3 - cursorImg.getLayoutParams().width) / 2;
		float scale = getResources().getDisplayMetrics().density;
		if (position == 0) {
			lp.leftMargin = positionOffsetPixels / 3 + offset;
		} else if (position == 1) {
			// At rest on page 2 no case matches, so the margin set while scrolling from page 1
			// stays.
			lp.leftMargin = positionOffsetPixels / 3 + screen1_3 + offset;
		}
		cursorImg.setLayoutParams(lp);
		currentIndex = position;
	}

	/**
	 * Also left empty, since the tab clicks set TJindex and the gotg visibility.
	 */
	@Override
	public void onPageSelected(int arg0) {

	}

}
