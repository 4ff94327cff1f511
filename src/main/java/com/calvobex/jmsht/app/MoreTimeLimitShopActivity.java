/*
 * Shows a paged, sortable list of time-limited exchange goods fetched from the server. onCreate
 * builds the views and starts the first load. Tab taps, pull-down refresh and the footer "load
 * more" view each set the shared type, page and currentPageNo fields and then call setGridView1.
 * That method fetches on a pool thread, fills list1 on the main thread, then posts "ok", "none" or
 * "no" to a handler that updates the list, dialog and footer. The adapter renders list1, and the
 * two CountDownTimer subclasses write remaining time as hh:mm:ss text.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：更多限时兑换
 *
 */
public class MoreTimeLimitShopActivity extends Activity implements OnClickListener,IXListViewListener{

	protected static final String TAG = "更多限时兑换";
	/**
	 * iv1 and iv2 show the left tab's sort direction and iv3 and iv4 the right tab's; onClick
	 * swaps their drawables whenever a tab is tapped.
	 */
	private ImageView iv1,iv2,iv3,iv4;
	/**
	 * The one row list shared by adapter1 and every load; it is only cleared or extended on the
	 * main thread, and each map holds the strings parsed from one resultList entry.
	 */
	private ArrayList<Map<String,Object>> list1;
	private MyGridViewAdapter1 adapter1;
	
	private Button back;
	private TextView top_content ;//标题
	private AqProgressDialog dialog = null;
	private XListView listview;
	
	/**
	 * page is the item offset sent to the server and stays pageIndex*12; currentPageNo is the
	 * 1-based page number sent with it; copyPage and copyCPN keep both values from before the last
	 * load-more tap so a failed load can roll them back.
	 */
	private int page = 0;
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	private int spareCounter = 0;
	private int pageIndex = 0;
	/**
	 * Set to 1 on every reset and incremented once per load-more tap.
	 */
	private int loadCount = 1;
	private int spareFlag = 0;
	
	private ImageView mClickIV;
	private TextView mClickTV;
	private RelativeLayout mClickRefresh;
	private Animation anim;
	
	/**
	 * leftSortState 0 means the next left tap requests type "2" and sets 1; 1 means it requests
	 * type "1" and sets 0. rightSortState 0 leads to type "4", 1 leads to type "3".
	 */
	private int leftSortState = 0;//排序类标记
	private int rightSortState = 0;//推荐类标记
	
	/**
	 * These values are passed as freshType and choose which widget reports the result: the
	 * progress dialog, the list's pull header, or the footer view.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;//正常获取刷新
	private static final int TYPE_CLICKTOREFRESH = 1;//点击更多刷新
	private static final int TYPE_PULLTOREFRESH = 2;//下拉刷新
	
	/**
	 * 0 for the left tab and 1 for the right; onRefresh reads it.
	 */
	private int selectedTab = 0;//标记当前所在的排序分类
	
	/**
	 * Sort code sent as the "type" request parameter, "1" or "2" from the left tab and "3" or "4"
	 * from the right; it starts at "1" to match the left tab drawn in onCreate.
	 */
	private String type = "1";
	private JSONArray jsonArray;
	private LinearLayout leftbutton;
	private LinearLayout rightbutton;
	private TextView tv11;
	private TextView tv12;
	
	private View mNoNet;

	private ExecutorService fixedThreadPool;//全局数据接通线程池
	
	/**
	 * Read from the Intent's "type" extra and sent as the "classId" request parameter on every
	 * load.
	 */
	private String types;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more_all_layout);
		
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(8);
		
		types = getIntent().getStringExtra("type");
		
		// initview must run first, since setGridView1 and its handler use listview, adapter1,
		// mClickRefresh and the dialog's pool created there.
		initview();	
		setGridView1(TYPE_DIALOGREFRESH);
		// Draws the starting state: left tab red with type "1", both sort states 0.
		leftSortState = 0;
		rightSortState = 0;
		leftbutton.isClickable();		
		tv11.setTextColor(Color.RED);
		tv12.setTextColor(Color.BLACK);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}	

	/**
	 * Loads one page for the current type, page and currentPageNo and shows it according to
	 * freshType. The network call and JSON parsing run on fixedThreadPool; rows reach list1
	 * through runOnUiThread, and the outcome arrives as a message string on the handler.
	 */
	private void setGridView1(final int freshType){
		// Created on the calling thread, which is the main thread for every caller here, so
		// handleMessage may touch views.
		final Handler handler = new Handler(){			
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if("ok".equals(str)){
					listview.setVisibility(View.VISIBLE);
					adapter1.notifyDataSetChanged();
					// Replaced on every successful load; when scrolling stops, the footer is shown
					// only if the last row is visible and hidden otherwise.
					listview.setOnScrollListener(new OnScrollListener() {						
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:
								if(view.getLastVisiblePosition() == (view.getCount()-1)){
									mClickRefresh.setVisibility(View.VISIBLE);
								}else{
									
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							}
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});
					if(freshType ==TYPE_DIALOGREFRESH){
						listview.setSelection(0);
						dialog.dismiss();
					}else if(freshType == TYPE_PULLTOREFRESH){
						listview.stopRefresh();
					}else if(freshType == TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					resetClickMore();
					// With fewer than 3 rows the footer is hidden even if resetClickMore has just
					// made it clickable.
					if(list1.size() < 3){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				}else if("no".equals(str)) {
					if(freshType == TYPE_DIALOGREFRESH){
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					}else if(freshType == TYPE_PULLTOREFRESH){
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),"网络请求失败，请检查您的网络设置");
					}else if(freshType == TYPE_CLICKTOREFRESH){					
						// Rolls back a failed load-more: after a tap moved page from 0 to 12 and
						// currentPageNo from 1 to 2, this restores 0, pageIndex 0 and 1, so the
						// next tap requests the same page again.
						page = copyPage;
						pageIndex = copyPage / 12;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(),"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}else if("none".equals(str)){//返回参数为空
					if(freshType ==TYPE_DIALOGREFRESH){
						list1.clear();
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					}else{
						if(freshType == TYPE_PULLTOREFRESH){
							list1.clear();
							adapter1.notifyDataSetChanged();
							listview.stopRefresh();
						}
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
				}	
			}
		};
		// Only the dialog refresh shows a modal progress dialog; pressing back on it shuts the
		// pool down, finishes via AppManager and dismisses it.
		if(freshType ==TYPE_DIALOGREFRESH){
			dialog = new AqProgressDialog(this);	
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();//关闭子线程
						AppManager.getAppManager().finishActivity();								
						dialog.dismiss();							
					}					
					return false;
				}
			});
			dialog.show();
		}else if(freshType == TYPE_CLICKTOREFRESH){
			clickViewRunAnim();
		}				
		fixedThreadPool.execute(new Runnable() {					
			@Override
			public void run() {
				try {
					// Sends classId, type, page and currentPageNo; a NoNetException from here
					// takes the delayed "no" path below.
					String json = Net.getJson(Constant.getHomePageAllGoods,"classId",types,"type",type,"page",page+"","currentPageNo",currentPageNo+"");
					// Drops the first and last character of the response before parsing; a
					// response shorter than two characters throws and is reported as "no".
					json = json.substring(1, json.length()-1);
					Log.i("更多纯积分商品", json);
					JSONObject obj = new JSONObject(json);
					JSONArray jsonArray = obj.getJSONArray("resultList");
					if(jsonArray.length()>0){
						List<Map<String,Object>> reqList = new ArrayList<Map<String,Object>>();
						Map<String,Object> map = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject o = (JSONObject) jsonArray.opt(i);
							String id = o.getString("id");
							String scopeimg = o.getString("scopeimg");
							String name = o.getString("name");
							String amount = o.getString("amount");
							String time_stamp_str = o.getString("time_stamp");
							String pay_integer = o.getString("pay_integer");
							String pay_maney = o.getString("pay_maney");
							String end_time = o.getString("end_time_str");
							String start_time = o.getString("start_time_str");
							
							map.put("id", id);
							map.put("scopeimg", scopeimg);
							map.put("name", name);
							map.put("amount", amount);
							// The field is overwritten for every row, so after the loop it holds
							// the last row's value.
							time_stamp=time_stamp_str;
							map.put("time_stamp", time_stamp);
							map.put("pay_integer", pay_integer);
							map.put("pay_maney", pay_maney);
							map.put("end_time", end_time);
							map.put("start_time", start_time);
							reqList.add(map);
						}		
						// The runnable and the message below are queued on the main thread in this
						// order, so addAll has already run when handleMessage reads list1.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Pull and dialog refreshes replace the rows; a load-more appends
								// to them.
								if(freshType == TYPE_PULLTOREFRESH || freshType == TYPE_DIALOGREFRESH ){
									list1.clear();
								}
								list1.addAll(reqList);
							}
						});
						Message msg = new Message();
						msg.obj = "ok";					
						handler.sendMessage(msg);	
					}else{
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms before reporting "no"; any other exception reports at once.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// The left tab toggles: with state 0 it loads type "2" and sets state 1; with state 1 it
		// loads type "1" and sets state 0. Each tap resets paging to the first page and hides the
		// footer.
		case R.id.leftbutton:
			selectedTab = 0;			
			mClickRefresh.setVisibility(View.GONE);
			if(leftSortState == 1){
				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv2.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				loadCount = 1;
				pageIndex = 0;
				type = "1";
				page = 0;
				currentPageNo = 1;
				setGridView1(TYPE_DIALOGREFRESH);//价格正序读取
				leftSortState = 0;
			}else if(leftSortState == 0){
				type = "2";
				page = 0;
				currentPageNo = 1;
				loadCount = 1;
				pageIndex = 0;
				setGridView1(TYPE_DIALOGREFRESH);//价格倒序读取
				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				leftSortState = 1;
			}
			break;
		// The right tab toggles the same way: state 0 loads type "4", state 1 loads type "3".
		case R.id.rightbutton:
			selectedTab = 1;
			mClickRefresh.setVisibility(View.GONE);
			if(rightSortState == 0){
				type = "4";
				page = 0;
				currentPageNo = 1;
				loadCount = 1;
				pageIndex = 0;
				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv3.setBackgroundResource(R.drawable.shanghong);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv4.setBackgroundResource(R.drawable.xiahei);
				setGridView1(TYPE_DIALOGREFRESH);//浏览倒序读取
				rightSortState = 1;
			}else if(rightSortState == 1){
				type = "3";
				page = 0;
				currentPageNo = 1;
				loadCount = 1;
				pageIndex = 0;
				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv4.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				setGridView1(TYPE_DIALOGREFRESH);//浏览正序读取
				rightSortState = 0;
			}
			break;
		// Saves page and currentPageNo for rollback, then advances: pageIndex 1 gives page 12 and
		// currentPageNo 2, pageIndex 2 gives page 24 and 3.
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			loadCount++;
			pageIndex = pageIndex+1;
			page = pageIndex*12;
			currentPageNo++;
			setGridView1(TYPE_CLICKTOREFRESH);
			break;
		}
	}
	
	
	@Override
	public void onRefresh() {
		page = 0;	
		currentPageNo = 1;
		loadCount = 1;
		pageIndex = 0;
		if(selectedTab == 0){
			if(leftSortState == 1){			
				setGridView1(TYPE_PULLTOREFRESH);//下拉刷新价格倒序读取
			} else if(leftSortState == 0){				
				setGridView1(TYPE_PULLTOREFRESH);//下拉刷新价格正序读取
			}
		}else if(selectedTab == 1){
			if(rightSortState == 0){
				setGridView1(TYPE_PULLTOREFRESH);//下拉刷新浏览正序读取
			} else if(rightSortState == 1){
				setGridView1(TYPE_PULLTOREFRESH);//下拉刷新浏览倒序读取
			}
		}
	}

	@Override
	public void onLoadMore() {	
	}
	
	@Override
	protected void onDestroy() {
		// Stops the pool from taking new tasks; a task already running still finishes and posts to
		// its handler.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}
	
	private String time_stamp;
	
	/**
	 * Finds the views, wires listeners and binds adapter1 to list1; setGridView1 depends on every
	 * field set here.
	 */
	private void initview(){
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView)findViewById(R.id.click_tv);
		mClickIV = (ImageView)findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("限时兑换");
		listview = (XListView) findViewById(R.id.listview);
		
		// Pull-to-load is enabled, but onLoadMore is empty, so extra pages come only through the
		// click_view footer.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv4.setOnClickListener(this);
		
		tv11 = (TextView) findViewById(R.id.tv11);
		tv12 = (TextView) findViewById(R.id.tv12);
		
		list1 = new ArrayList<Map<String,Object>>();
		adapter1 = new MyGridViewAdapter1(this, list1);
		listview.setAdapter(adapter1);
		
		leftbutton = (LinearLayout) findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton = (LinearLayout) findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);
		
		mNoNet = findViewById(R.id.nonet);
		// The retry button reloads with a dialog only when the network check passes; otherwise the
		// tap does nothing and the no-network view stays.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().checkNetworkState()){
					setGridView1(TYPE_DIALOGREFRESH);
					mNoNet.setVisibility(View.GONE);					
				}
			}
		});
	}
	
	/**
	 * Puts the footer into its final state: not clickable, "no more data" text, spinner hidden and
	 * stopped.
	 */
	private void refreshNoneData(){
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if(anim != null){
			mClickIV.startAnimation(anim);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		if(list1.size()%12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	//listview适配器
	class MyGridViewAdapter1 extends BaseAdapter {
		/**
		 * The same list object as list1, so notifyDataSetChanged on the activity side shows its
		 * changes here.
		 */
		private ArrayList<Map<String,Object>> list;
		private Context context;
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;
		
		public MyGridViewAdapter1(Context context,ArrayList<Map<String,Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row's ViewHolder when convertView is recycled, then fills the image, name,
		 * payer count and price from the row map.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.morecjfsp_item1, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.account = (TextView) convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebound on every call so a recycled row opens the detail screen for its current
			// position's id.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreTimeLimitShopActivity.this,CommodityDetailActivity.class);
					i.putExtra("id", ""+list.get(position).get("id"));
						startActivity(i);
				}
			});
			holder.account.setText(list.get(position).get("amount")+"人付款");
			loader.displayImage((String) list.get(position).get("scopeimg"),holder.iv);
			holder.tv_content.setText((CharSequence)list.get(position).get("name"));
			// Both prices are formatted to two decimals and compared as text: pay_maney 0 with
			// pay_integer 150 gives "150.00 积分", 9.9 with 0 gives "￥9.90", 9.9 with 100 gives
			// "￥9.90 + 100.00 积分"; both zero gives "0.00 积分". A value that doesn't parse throws
			// NumberFormatException out of getView.
			double pay_maney = Double.parseDouble(""+list.get(position).get("pay_maney"));
			double pay_integer = Double.parseDouble(""+list.get(position).get("pay_integer"));
			String pay_maney1 = String.format("%.2f", pay_maney);
			String pay_integer1 = String.format("%.2f", pay_integer);
			if("0.00".equals(pay_maney1)){
				holder.tv_price.setText(pay_integer1+" 积分");
			}else if("0.00".equals(pay_integer1)){
				holder.tv_price.setText("￥"+pay_maney1);
			}else{
				holder.tv_price.setText("￥"+pay_maney1+" + "+pay_integer1+" 积分");
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView iv ;
			TextView tv_content;
			TextView tv_price;
			TextView account;
		}

	}
	
	/**
	 * Counts down to a start time, writing "hh:mm:ss后开始" on each tick and "已开始抢购" at the end;
	 * setTextView must be called before the first tick since both callbacks write to time.
	 */
	class MyCountDownTimer1 extends CountDownTimer{
		private TextView time;
		private long first = 0;//秒
		private long twice = 0;//秒
		private long third = 0;//秒
		private long wholeUnits = 0;//分或时
		private long wholeMinutes = 0;//分
		public MyCountDownTimer1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish(){
			time.setText("已开始抢购");
		}
		
		public void setTextView(TextView time){
			this.time = time;
		}
		
		/**
		 * Works in whole seconds, zero-padding each part below 10. For example, 3725 s is at least
		 * an hour, so wholeUnits is 1 and the remainder is 125. Because 125 is at least a minute,
		 * this yields 2 minutes and 5 seconds, giving "01:02:05后开始". 3605 s takes the
		 * under-a-minute branch and gives "01:00:05", and 90 s gives "00:01:30".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			first = millisUntilFinished / 1000;//秒
			if(first < SECONDS){//小于一分钟
				time.setText("00:00:"+(first < 10 ? "0"+first : first) + "后开始");
			}else if(first >= SECONDS && first<MINUTES){//大于一分钟,小于一小时
				twice = first%SECONDS;
				wholeUnits = first/SECONDS;
				if(twice == 0){
					time.setText("00:"+(wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00"+ "后开始");
				}else{
					time.setText("00:"+(wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(twice < 10 ? "0"+twice : twice) + "后开始");
				}
			}else{//大于一小时
				twice = first%MINUTES;
				wholeUnits = first/MINUTES;
				if(twice == 0){
					time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00:00"+ "后开始");
				}else if(twice < SECONDS && twice >= 1){//小于一分钟
					time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00:"+(twice < 10 ? "0"+twice : twice)+ "后开始");
				}else if(twice >= SECONDS){//大于一分钟
					third = twice%SECONDS;
					wholeMinutes = twice/SECONDS;
					if(third == 0){
						time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(wholeMinutes < 10 ? "0"+wholeMinutes : wholeMinutes)+":00"+ "后开始");
					}else{
						time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(wholeMinutes < 10 ? "0"+wholeMinutes : wholeMinutes)+":"+(third < 10 ? "0"+third : third)+ "后开始");
					}
				}
			}
		}
		/**
		 * MINUTES holds the seconds in one hour, not in one minute.
		 */
		private static final int SECONDS = 60;//一分钟的秒数
		private static final int MINUTES = 60*60;//一个小时的秒数
	}
	
	
/**
 * Same countdown and formatting as MyCountDownTimer1 but for an end time: ticks end in "后停止" and
 * finishing writes "已停止抢购"; setTextView must also come before the first tick.
 */
class MyCountDownTimer extends CountDownTimer{
	private TextView time;
	private long first = 0;//秒
	private long twice = 0;//秒
	private long third = 0;//秒
	private long wholeUnits = 0;//分或时
	private long wholeMinutes = 0;//分
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	@Override
	public void onFinish(){
		time.setText("已停止抢购");
	}
	
	public void setTextView(TextView time){
		this.time = time;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds exactly as in MyCountDownTimer1; 59 s gives
	 * "00:00:59后停止", 3600 s gives "01:00:00后停止".
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		first = millisUntilFinished / 1000;//秒
		if(first < SECONDS){//小于一分钟
			time.setText("00:00:"+(first < 10 ? "0"+first : first) + "后停止");
		}else if(first >= SECONDS && first<MINUTES){//大于一分钟,小于一小时
			twice = first%SECONDS;
			wholeUnits = first/SECONDS;
			if(twice == 0){
				time.setText("00:"+(wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00"+ "后停止");
			}else{
				time.setText("00:"+(wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(twice < 10 ? "0"+twice : twice) + "后停止");
			}
		}else{//大于一小时
			twice = first%MINUTES;
			wholeUnits = first/MINUTES;
			if(twice == 0){
				time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00:00"+ "后停止");
			}else if(twice < SECONDS && twice >= 1){//小于一分钟
				time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":00:"+(twice < 10 ? "0"+twice : twice)+ "后停止");
			}else if(twice >= SECONDS){//大于一分钟
				third = twice%SECONDS;
				wholeMinutes = twice/SECONDS;
				if(third == 0){
					time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(wholeMinutes < 10 ? "0"+wholeMinutes : wholeMinutes)+":00"+ "后停止");
				}else{
					time.setText((wholeUnits < 10 ? "0"+wholeUnits : wholeUnits)+":"+(wholeMinutes < 10 ? "0"+wholeMinutes : wholeMinutes)+":"+(third < 10 ? "0"+third : third)+ "后停止");
				}
			}
		}
	}
	private static final int SECONDS = 60;//一分钟的秒数
	private static final int MINUTES = 60*60;//一个小时的秒数
}
	
}
