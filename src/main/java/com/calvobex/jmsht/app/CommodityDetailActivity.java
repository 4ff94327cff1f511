/*
 * Shows one commodity as a two-page pager, with CommodityDetailFragment first and
 * ImageDetailFragment second, for the id from the launching intent, which is also stored in
 * Constant.id. onCreate registers the activity with AppManager and EventBus, then init reads the
 * screen width and the cursor layout and initViewPager fills the pager. The two tab labels switch
 * pages on click, and onPageScrolled slides the cursor image under them as the pager moves.
 * EventBus events lock or unlock swiping, and Constant.index records the mode (0 free, 1 locked)
 * so a later Vp_WhichScrollEvent can restore it; onDestroy resets it to 0.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvobex.bus.CanNotScrollEvent;
import com.calvobex.bus.CanScrollEvent;
import com.calvobex.bus.Vp_CanNotScrollEvent;
import com.calvobex.bus.Vp_WhichScrollEvent;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.adapter.MyFragmentPagerAdapter;
import com.calvobex.jmsht.fragment.CommodityDetailFragment;
import com.calvobex.jmsht.fragment.ImageDetailFragment;
import com.calvobex.jmsht.view.NoScrollViewPager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommodityDetailActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	//两个tab内容
	private TextView tab1Tv;
	private TextView tab2Tv;
	
    private NoScrollViewPager viewPager;//内容容器
	private ArrayList<Fragment> fragmentsList;
	
    private int currentIndex = 0;
	private int offset = 0;//页卡偏移量
	private int leftMargin = 0;//起始偏移量
	
	private int screenWidth = 0;
    /**
     * Despite the name, this holds a quarter of the screen width (set in init), and onPageScrolled
     * uses it as the width of one tab slot.
     */
    private int screen1_3;
    private ExecutorService fixedThreadPool;
	
	private ImageView cursorImg;
	private TextView mGood, mDetail, mText, mXJ;
	/**
	 * The cursor's own LayoutParams object, kept so onPageScrolled can change its leftMargin in
	 * place and reapply it on every scroll callback.
	 */
	private LinearLayout.LayoutParams lp;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commoditydetail_activity_layout);
		
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Paired with unregister in onDestroy. If anything in the try block below throws, the
		// stack trace is printed and the activity stays open with whatever views were already
		// bound.
		EventBus.getDefault().register(this);
		
		try{
			fixedThreadPool = Executors.newFixedThreadPool(6);
			id = getIntent().getStringExtra("id");
			Constant.id = id;
			init();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;//屏幕宽度
		screen1_3 = screenWidth / 4;
		
		//页卡内容
		cursorImg = (ImageView) findViewById(R.id.cursor); //当前页卡
		lp = (LinearLayout.LayoutParams) cursorImg.getLayoutParams();
		leftMargin = lp.leftMargin;
		mGood = (TextView) findViewById(R.id.good);
		mGood.setOnClickListener(this);
		mDetail = (TextView) findViewById(R.id.detail);
		mDetail.setOnClickListener(this);
		mText = (TextView) findViewById(R.id.imagetext);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.backrl).setOnClickListener(this);
		
        mXJ = (TextView) findViewById(R.id.pice1);
		
		initViewPager();
	}
	
	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		viewPager = (NoScrollViewPager) findViewById(R.id.vp);
		fragmentsList = new ArrayList<Fragment>();
		Fragment commondityDetailFragment = new CommodityDetailFragment();
		fragmentsList.add(commondityDetailFragment);
		Fragment imageDetailFragment = new ImageDetailFragment();
		fragmentsList.add(imageDetailFragment);
		
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail:
			viewPager.setCurrentItem(1);
			break;
		case R.id.good:
			viewPager.setCurrentItem(0);
			break;
		case R.id.back:
		case R.id.backrl:
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Constant.index = 0;
	}
	
	/*
	 * 以下 BUS
	 */
	@Subscribe
	public void onEventMainThread(CanNotScrollEvent event){
		//不让滑动
		viewPager.setNoScroll(true);
		// Besides locking the pager, hides both tabs and the cursor, shows the mText label
		// instead, and stores 1 in Constant.index so Vp_WhichScrollEvent keeps the pager locked.
		mGood.setVisibility(View.GONE);
		mDetail.setVisibility(View.GONE);
		cursorImg.setVisibility(View.GONE);
		mText.setVisibility(View.VISIBLE);
		Constant.index = 1;
	}
	
	@Subscribe
	public void onEventMainThread(CanScrollEvent event){
		//可以滑动
		viewPager.setNoScroll(false);
		mGood.setVisibility(View.VISIBLE);
		mDetail.setVisibility(View.VISIBLE);
		cursorImg.setVisibility(View.VISIBLE);
		mText.setVisibility(View.GONE);
		Constant.index = 0;
	}
	
	@Subscribe
	public void onEventMainThread(Vp_CanNotScrollEvent event){
		//不允许vp滑动
		viewPager.setNoScroll(true);
	}
	
	/**
	 * Reapplies the mode last set by CanScrollEvent or CanNotScrollEvent, so a lock from
	 * Vp_CanNotScrollEvent is lifted only when index is 0.
	 */
	@Subscribe
	public void onEventMainThread(Vp_WhichScrollEvent event){
		//根据当前状态决定vp是否可以滑动
		if(Constant.index == 0){
			viewPager.setNoScroll(false);
		}else{
			viewPager.setNoScroll(true);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Cursor position at rest on page 0 is one slot width plus half the space the cursor
		// leaves in its slot. Example: a width of 1080 gives a 270 slot, and a 100-px cursor gives
		// (270-100)/2 + 270 = 355.
		offset = (screen1_3 - cursorImg.getLayoutParams().width)/2 + screen1_3; //页卡1 -> 页卡2 偏移量
		float density = getResources().getDisplayMetrics().density;
		// The page offset is scaled by 1/4, so a full-width swipe moves the cursor one slot. With
		// the numbers above, position 0 halfway (540 px) gives 135 + 355 = 490, and the end of
		// page 0 (1080 px) gives 625, the same as position 1 at rest (0 + 270 + 355), when the
		// pager is as wide as the screen.
		if(position ==0) {
			lp.leftMargin = positionOffsetPixels/4 + offset;
		}else if(position ==1) {
			lp.leftMargin = positionOffsetPixels/4 + screen1_3 + offset;
		}
		cursorImg.setLayoutParams(lp);
		currentIndex = position;
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}
}
