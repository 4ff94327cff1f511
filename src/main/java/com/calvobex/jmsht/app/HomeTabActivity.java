/*
 * Builds the app's four-tab home screen and handles the startup work passed in through the
 * launching Intent. onCreate reads the extras, may show an update dialog or start a background
 * service, and normalizes the "www" extra. It then calls initView, which uses Constant.sigen and
 * www to choose a branch that adds the tabs and picks the first selection. Once the tab listener
 * is attached, each tab change slides an indicator image under the new tab; that image is looked
 * up and sized on the first change. Back presses are intercepted, so the app exits only on a
 * second press within two seconds.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.base.BaseTabActivity;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.ExtDialog;
import com.calvobex.jmsht.widget.AppStartBgService;

public class HomeTabActivity extends BaseTabActivity implements TabHost.OnTabChangeListener{
    private static final String 	TAG 		= "HomeTabActivity";
    private static final String 	TAB_HOME 	= "home";						//首頁
    private static final String 	TAB_SHANGPIN= "shangpin";					//商品
    private static final String 	TAB_SHOP 	= "shop";						//購物圈
    private static final String 	TAB_AROUND 	= "around";						//周邊
    
    /**
     * Refilled from string resources on every onCreate; because it is static, all instances of
     * this activity share it.
     */
    private static String[] tabs = null;
    /**
     * Tab tags in the order initView adds the tabs, so index 3 in setCurrentTab(3) is TAB_AROUND.
     */
    private static String[] tabid = {TAB_HOME, TAB_SHANGPIN, TAB_SHOP, TAB_AROUND};
    
    /**
     * Left edge, in pixels, of the tab the indicator last moved to. It starts at 0 and is the
     * start point of the next slide.
     */
    private int mStartX;
    /**
     * Set true when the indicator is first sized, and false again in onDestroy.
     */
    private boolean mIsAnimationReady;
    /**
     * Stays null until the first tab change, when initTabAnimationParameter looks it up.
     */
    private ImageView mMover;
    private TabHost mTabHost;
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first press is always more than 2000 ms after it.
     */
    private long exitTime = 0;
    
    /**
     * Holds the "www" extra after onCreate has mapped null, "" and "null" to "". initView uses it
     * to choose a branch.
     */
    private String www = ""; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.hometab_activity_layout);
    	// The default handler is process-wide: it covers every thread that has no handler of its
    	// own, not only this activity.
    	Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());//异常机制
        AppManager.getAppManager().addActivity(this);
        
    	//获取Intent传递过来的参数
    	try {
    		String packagename = this.getIntent().getStringExtra("packagename");
    		String phrase = this.getIntent().getStringExtra("phrase");
    		String size = this.getIntent().getStringExtra("size");
    		String label = this.getIntent().getStringExtra("label");
    		Log.i("HomeTabActivity", packagename+phrase+size+label);
    		
    		// Only label "2" shows the update dialog. If the size extra is missing, string
    		// concatenation shows it as "null".
    		if("2".equals(label)){
    			ExtDialog dialog = new ExtDialog(
    					this,
    					"新版本包大小："+size, 
    					phrase,
    					packagename);
    	        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭
    			dialog.show();
    		}
    		
    		//获取到image_url时启动AppStartBgService
    		String  image_url = getIntent().getStringExtra("image_url");
    		Intent  intent = null;
    		// The service starts only for a non-empty image_url; a null or empty value skips it.
    		if( image_url != null && image_url.length() > 0 ){
    			intent = new Intent(getApplicationContext(),AppStartBgService.class);
    			intent.putExtra("image_url", image_url);
    			startService(intent);
    		}
    		
    		tabs = new String[]{
        			getString(R.string.main_tab_index),
        			getString(R.string.main_tab_shangpin),
        			getString(R.string.main_tab_shop),
        			getString(R.string.main_tab_around)};
    		
    		//获取www参数
    		www = this.getIntent().getStringExtra("www");
    		// The null test comes first, so the later equals calls cannot throw. Assigning the
    		// literal "" also makes the reference comparison www == "" in initView true after this
    		// step.
    		if( 
	    			www == null ||
	    			www.equals("") ||
	    			www.equals("null") ||
	    			www == "null" ||
	    			www == "" ||
	    			www.equals(null)
    			)
    		{
    			www = "";
    		}
    		
    		// initView runs inside the try, so an exception while building tabs is printed and
    		// stops tab setup at that point.
    		initView();
    		
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsAnimationReady = false;
    }
    
    private void initView(){
    	mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() wires the TabWidget and content frame of a TabHost found by id, and it must run
        // before any addTab.
        mTabHost.setup();
        
    	//sigen != "" 已登入
    	if(!"".equals(Constant.sigen))
        {   
	        // Each tab's content is an Intent, so the tab hosts that activity in the shared
	        // content frame. Tabs are added in tabid order.
	        TabHost.TabSpec tab_home=mTabHost.newTabSpec(TAB_HOME)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_index), R.drawable.main_tab_index_selector))
	        .setContent(new Intent(HomeTabActivity.this, IndexActivity.class));
	        mTabHost.addTab(tab_home);
	        
            Intent intent = new Intent(HomeTabActivity.this, ClassifyActivity.class); 
            // ClassifyActivity receives code "3" and ShoppingCircleActivity receives code "2"
            // through their Intents.
            intent.putExtra("code", "3");
	        TabHost.TabSpec tab_shangpin = mTabHost.newTabSpec(TAB_SHANGPIN)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shangpin), R.drawable.main_tab_shangpin_selector))
	        .setContent(intent);
	        mTabHost.addTab(tab_shangpin);
	        
	        Intent shopIntent = new Intent(HomeTabActivity.this, ShoppingCircleActivity.class); 
	        shopIntent.putExtra("code", "2");
	        TabHost.TabSpec tab_shop = mTabHost.newTabSpec(TAB_SHOP)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shop), R.drawable.main_tab_shop_selector))
	        .setContent(shopIntent);
	        mTabHost.addTab(tab_shop);
	        
	        TabHost.TabSpec tab_around = mTabHost.newTabSpec(TAB_AROUND)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_around), R.drawable.main_tab_around_selector))
	        .setContent(new Intent(HomeTabActivity.this,UserCentre.class));
	        mTabHost.addTab(tab_around);
	        
        	// UserCentre is selected before the listener is attached, so this first selection does
        	// not start the slide animation.
        	mTabHost.setCurrentTab(3);
        	mTabHost.setOnTabChangedListener(this);
        	
        }else if(www.equals("4")){//sigen == "" 没登入，并且在www == 4时启动
	        TabHost.TabSpec tab_home=mTabHost.newTabSpec(TAB_HOME)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_index), R.drawable.main_tab_index_selector))
	        .setContent(new Intent(HomeTabActivity.this, IndexActivity.class));
	        mTabHost.addTab(tab_home);
	        
            Intent intent = new Intent(HomeTabActivity.this, ClassifyActivity.class); 
            intent.putExtra("code", "3");
	        TabHost.TabSpec tab_shangpin = mTabHost.newTabSpec(TAB_SHANGPIN)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shangpin), R.drawable.main_tab_shangpin_selector))
	        .setContent(intent);
	        mTabHost.addTab(tab_shangpin);
	        
	        Intent shopIntent = new Intent(HomeTabActivity.this, ShoppingCircleActivity.class); 
	        shopIntent.putExtra("code", "2");
	        TabHost.TabSpec tab_shop = mTabHost.newTabSpec(TAB_SHOP)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shop), R.drawable.main_tab_shop_selector))
	        .setContent(shopIntent);
	        mTabHost.addTab(tab_shop);
	        
	        TabHost.TabSpec tab_around = mTabHost.newTabSpec(TAB_AROUND)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_around), R.drawable.main_tab_around_selector))
	        .setContent(new Intent(HomeTabActivity.this,UserCentre.class));
	        mTabHost.addTab(tab_around);
	        
        	// The fourth tab, TAB_AROUND (UserCentre), is index 3.
        	mTabHost.setCurrentTab(3);
        	mTabHost.setOnTabChangedListener(this);
        }else if("".equals(Constant.sigen) && www == "1"){
        	//www == 1
        	//sigen == "" 没登入
        	
	        TabHost.TabSpec tab_home=mTabHost.newTabSpec(TAB_HOME)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_index), R.drawable.main_tab_index_selector))
	        .setContent(new Intent(HomeTabActivity.this, IndexActivity.class));
	        mTabHost.addTab(tab_home);
	        
            Intent intent = new Intent(HomeTabActivity.this, ClassifyActivity.class); 
            intent.putExtra("code", "3");
	        TabHost.TabSpec tab_shangpin = mTabHost.newTabSpec(TAB_SHANGPIN)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shangpin), R.drawable.main_tab_shangpin_selector))
	        .setContent(intent);
	        mTabHost.addTab(tab_shangpin);
	        
	        Intent shopIntent = new Intent(HomeTabActivity.this, ShoppingCircleActivity.class); 
	        shopIntent.putExtra("code", "2");
	        TabHost.TabSpec tab_shop = mTabHost.newTabSpec(TAB_SHOP)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shop), R.drawable.main_tab_shop_selector))
	        .setContent(shopIntent);
	        mTabHost.addTab(tab_shop);
	        
	        TabHost.TabSpec tab_around = mTabHost.newTabSpec(TAB_AROUND)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_around), R.drawable.main_tab_around_selector))
	        .setContent(new Intent(HomeTabActivity.this,UserCentre.class));
	        mTabHost.addTab(tab_around);
	        mTabHost.setCurrentTab(3);
        	mTabHost.setOnTabChangedListener(this);
        }else if("".equals(Constant.sigen) && www == ""){
        	//没登入且www为空
        	
	        TabHost.TabSpec tab_home=mTabHost.newTabSpec(TAB_HOME)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_index), R.drawable.main_tab_index_selector))
	        .setContent(new Intent(HomeTabActivity.this, IndexActivity.class));
	        mTabHost.addTab(tab_home);
	        
            Intent intent = new Intent(HomeTabActivity.this, ClassifyActivity.class); 
            intent.putExtra("code", "3");
	        TabHost.TabSpec tab_shangpin = mTabHost.newTabSpec(TAB_SHANGPIN)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shangpin), R.drawable.main_tab_shangpin_selector))
	        .setContent(intent);
	        mTabHost.addTab(tab_shangpin);
	        
	        Intent shopIntent = new Intent(HomeTabActivity.this, ShoppingCircleActivity.class); 
	        shopIntent.putExtra("code", "2");
	        TabHost.TabSpec tab_shop = mTabHost.newTabSpec(TAB_SHOP)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shop), R.drawable.main_tab_shop_selector))
	        .setContent(shopIntent);
	        mTabHost.addTab(tab_shop);
	        
	        TabHost.TabSpec tab_around = mTabHost.newTabSpec(TAB_AROUND)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_around), R.drawable.main_tab_around_selector))
	        .setContent(new Intent(HomeTabActivity.this,UserCentre.class));
	        mTabHost.addTab(tab_around);
	        
        	// This branch has no setCurrentTab, so the first tab added, TAB_HOME at index 0, stays
        	// selected without animation.
        	mTabHost.setOnTabChangedListener(this);
        }else if("".equals(Constant.sigen) && www.equals("1")){
        	//www == 1
        	//sigen == "" 没登入
        	
	        TabHost.TabSpec tab_home=mTabHost.newTabSpec(TAB_HOME)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_index), R.drawable.main_tab_index_selector))
	        .setContent(new Intent(HomeTabActivity.this, IndexActivity.class));
	        mTabHost.addTab(tab_home);
	        
            Intent intent = new Intent(HomeTabActivity.this, ClassifyActivity.class); 
            intent.putExtra("code", "3");
	        TabHost.TabSpec tab_shangpin = mTabHost.newTabSpec(TAB_SHANGPIN)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shangpin), R.drawable.main_tab_shangpin_selector))
	        .setContent(intent);
	        mTabHost.addTab(tab_shangpin);
	        
	        Intent shopIntent = new Intent(HomeTabActivity.this, ShoppingCircleActivity.class); 
	        shopIntent.putExtra("code", "2");
	        TabHost.TabSpec tab_shop = mTabHost.newTabSpec(TAB_SHOP)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_shop), R.drawable.main_tab_shop_selector))
	        .setContent(shopIntent);
	        mTabHost.addTab(tab_shop);
	        
	        TabHost.TabSpec tab_around = mTabHost.newTabSpec(TAB_AROUND)
	        .setIndicator(createTabView(this, getString(R.string.main_tab_around), R.drawable.main_tab_around_selector))
	        .setContent(new Intent(HomeTabActivity.this,UserCentre.class));
	        mTabHost.addTab(tab_around);
        	//默认选中周边界面
        	mTabHost.setCurrentTab(3);
        	mTabHost.setOnTabChangedListener(this);
        	
        }
    	
    }

    @Override
    public void onTabChanged(String tabId) {
    	
    	// By the time the listener runs, the current tab has already switched, so this view's left
    	// edge is the destination.
    	View tab = getTabHost().getCurrentTabView();
        int endX = tab.getLeft();
        
        // The slide is horizontal only. For example, with mStartX at 0 and a tab at left 180, it
        // moves 0→180; a later switch to a tab at left 540 moves 180→540.
        TranslateAnimation animation = new TranslateAnimation(mStartX, endX, 0.0F, 0.0F);
        animation.setDuration(200L);
        // fillAfter keeps the image drawn at the end point, because the view's layout position
        // itself never moves.
        animation.setFillAfter(true);
        // The first change looks up and sizes the mover before it can be animated.
        if (mMover == null) {
            initTabAnimationParameter();
        }
        mMover.startAnimation(animation);
        // Stores the end point so the next slide starts where this one finished.
        mStartX = endX;

    }
    
    private void initTabAnimationParameter() {
        mIsAnimationReady = true;

        // The mover takes the size of the tab that is current at the first change, and every later
        // slide reuses that size.
        int width = mTabHost.getCurrentTabView().getWidth();
        int height = mTabHost.getCurrentTabView().getHeight();
        mMover = ((ImageView) findViewById(R.id.iv_mover));
        FrameLayout.LayoutParams layoutParams;
        // These are FrameLayout params, so they only take effect while iv_mover sits directly in a
        // FrameLayout.
        layoutParams = new FrameLayout.LayoutParams(width, height);
        mMover.setLayoutParams(layoutParams);
    }
    
	private View createTabView(final Context context, final String text,int resId) {
		// Inflated with no parent; the TabHost attaches the view when the tab is added.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_home_tab_view, null);
		TextView textview = (TextView) view.findViewById(R.id.tab_widget_content);
		ImageView 	icon = null;
		// A resId of -1 leaves the icon as the layout defines it. Every call in initView passes a
		// drawable id, so the else path sets the image.
		if(resId==-1)
		{
			icon= (ImageView) view.findViewById(R.id.tab_widget_icon);
		}
		else
		{
			ImageView bg =(ImageView)view.findViewById(R.id.tab_widget_icon);
			bg.setImageResource(resId);
		}
		textview.setText(text);
		return view;
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Holds whether the event is consumed; back always reports true.
		boolean flag;
		//是否触发按键为back键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//是 则执行exitApp
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			flag = true;
		} else {
			// 如果不是back键则正常执行
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	/*
	 * 双击退出程序
	 */
	private void exitApp(){
        // For example, a press at 10,000 ms shows the toast and stores 10,000. A press at 11,500
        // is 1,500 ms later and exits. A press at 12,500 instead would be 2,500 ms later, so it
        // toasts again and resets the time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showToast(this,"再次点击返回键退出商城");
            exitTime = System.currentTimeMillis();
        } else {
        	// The exit itself is handed to AppManager, which received this activity in onCreate.
        	AppManager.getAppManager().exitApp(this);//移出该Activity并关闭
        }
	}

}
