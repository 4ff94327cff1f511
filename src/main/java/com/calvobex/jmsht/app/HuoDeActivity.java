/*
 * Shows a paged list of integral records fetched from a server, with a first load behind a
 * progress dialog, pull-to-refresh and a tap-to-load-more footer. Each load goes through setData:
 * a pooled thread fetches and parses the page, posts the new rows to the main thread, then sends
 * "ok" or "no" to a Handler that updates visibility, stops the matching progress indicator and
 * resets the footer. The shared page counter flag picks the page. Pull-to-refresh resets it to 1,
 * a footer tap raises it, and a failed footer load lowers it again. The adapter draws rows
 * straight from the shared list.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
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
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.PreferencesHelper;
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
 * 我的积分明细Activity
 *
 */
@SuppressWarnings("deprecation")
public class HuoDeActivity extends Activity implements IXListViewListener ,OnClickListener{
	//获得 积分明细
	protected static final String TAG = "获得明细";
	private JSONArray jsonArray;
	private List<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	private HashMap<String, Object> map2;
	private HashMap<String, String> map;
	private PreferencesHelper ph;
	private String sigen;
	private MyListAdapters adapter;
	private TextView text;

	private ArrayList<Map<String, Object>> list1;

	/**
	 * Page number sent to the server; starts at 1 and is changed by onRefresh, onClick and a
	 * failed footer load.
	 */
	private int flag = 1;
	private ProgressDialog dialog;

	private XListView exchangeList;
	private ExecutorService fixedThreadPool;
	private View mNoNet;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	private Animation anim;
	/**
	 * The three load types decide which indicator is started and stopped in setData and whether
	 * the list is replaced or appended to.
	 */
	private static final int TYPE_DIALOGREFRESH=0;// 等待加载dialog
	private static final int TYPE_CLICKTOREFRESH=1;// 点击玩命加载
	private static final int TYPE_PULLTOREFRESH=2;// 更新刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shiyong);
		// 为了捕获
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 添加activity 到 堆栈管理中
		AppManager.getAppManager().addActivity(this);
		// 线程池
		fixedThreadPool = Executors.newFixedThreadPool(3);
		ph = new PreferencesHelper(this, "anziDate");
		sigen = Constant.sigen;
		initView(); // 初始化界面
		setData(TYPE_DIALOGREFRESH); // 添加数据

	}

	private void setData(final int type) {
		// Created on the main thread, so messages run on the main looper after the list change
		// posted by runOnUiThread, which was queued first.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {
					// An empty result shows the placeholder text instead of the list.
					if (list.size() == 0) {
						text.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
					} else {
						exchangeList.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					// Reinstalled on each successful load; once scrolling stops, the footer is
					// shown only if the last row is visible.
					exchangeList.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE://手指离开屏幕后滚动进行fling的终点触发的
								if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									mClickRefresh.setVisibility(View.VISIBLE);
								} else {
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							default:
								break;
							}
							
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
					// Stops whichever progress indicator this load type started.
					if(type==TYPE_DIALOGREFRESH){
						//等待框立即执行
						dialog.dismiss();					
					}else if(type==TYPE_PULLTOREFRESH){
						exchangeList.stopRefresh();
						
					}else if(type==TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}					
					resetClickMore();
					//如果获得不到下一页就消失
					if(list.size()<3){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				} else if ("no".equals(str)) {
					// Only the first load swaps the whole screen for the no-network panel. Later
					// failures keep the current rows and show a toast.
					if(type==TYPE_DIALOGREFRESH){
						exchangeList.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						mClickRefresh.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();					
					}else if(type==TYPE_PULLTOREFRESH){
						exchangeList.stopRefresh();
						ToastUtil.showToast(HuoDeActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}else if(type==TYPE_CLICKTOREFRESH){
						// Undoes the increment from onClick, so the next tap asks for the same
						// page again.
						flag--;
						ToastUtil.showToast(HuoDeActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}					
					resetClickMore();
				}
			}
		};
		if(type==TYPE_DIALOGREFRESH){
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
			dialog.setOnKeyListener(new OnKeyListener() {// 设置点击返回退出
						public boolean onKey(DialogInterface dialogInterface, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								// Back while loading stops the pool and finishes the activity.
								// Returning false leaves the key unconsumed.
								fixedThreadPool.shutdown();
								// 结束此activity
								AppManager.getAppManager().finishActivity();
								dialogInterface.dismiss();
							}
							return false;
						}
					});
			dialog.show();		
		}else if(type==TYPE_CLICKTOREFRESH){
			// The footer load has no dialog; the footer's spinning icon is the indicator.
			clickViewRunAnim();			
		}
		fixedThreadPool.execute(new Runnable() {
					public void run() {
						try {
							String json = Net.getJson(
									Constant.newgetUserIntegralProduceList_url,
									"sigen", Constant.sigen, "flag",
									flag + "");
							// Drops the first and last character before parsing. A body shorter
							// than two characters makes substring throw, which is reported as
							// "no".
							json = json.substring(1, json.length() - 1);
							Log.i("获得明细数据：", json);
							JSONObject obj = new JSONObject(json);
							JSONArray jsonArray = obj.getJSONArray("integralproducelist");
							if (jsonArray != null) {
								List<Map<String, Object>> reqList = new ArrayList<Map<String,Object>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each row keeps its four fields as strings under the keys the
									// adapter reads.
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									JSONObject childrenObject = (JSONObject) jsonArray.opt(i);
									map1.put("integral",childrenObject.getString("integral"));
									map1.put("type", childrenObject.getString("type"));
									map1.put("sysdate",childrenObject.getString("sysdate"));
									map1.put("ordernumber",childrenObject.getString("ordernumber"));
									reqList.add(map1);
								}
								// The shared list is only changed on the main thread, because the
								// adapter reads it there.
								runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
									@Override
									public void run() {
										// Pull refresh and the first load replace the rows with
										// page 1. A footer load appends, e.g. 12 rows plus a page
										// of 12 gives 24.
										if(type==TYPE_PULLTOREFRESH || type==TYPE_DIALOGREFRESH){
											list.clear();
										}
										list.addAll(reqList);
									}
								});
							}
							Message msg = new Message();
							msg.obj = "ok";
							handler.sendMessage(msg);
						} catch (NoNetException e) {
							e.printStackTrace();
							// Waits 800 ms before reporting a no-network failure, so the indicator
							// stays visible that long.
							SystemClock.sleep(800);
							Message msg = new Message();
							msg.obj = "no";
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = "no";
							handler.sendMessage(msg);
						}// 子线程请求网络
					}
				});
	}

	private void initView() {
        // The footer icon spins with a linear interpolator at a constant speed.
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		
		mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();  
    	anim.setInterpolator(lin);
		
		list = new ArrayList<Map<String, Object>>();
		text = (TextView) findViewById(R.id.text);
		exchangeList = (XListView) findViewById(R.id.exchangeList);
		exchangeList.setPullLoadEnable(true);
		exchangeList.setPullRefreshEnable(true);
		exchangeList.setXListViewListener(this);//监听时间添加
		// The adapter holds the same list instance, so later changes show after
		// notifyDataSetChanged.
		adapter = new MyListAdapters(this, list);
		exchangeList.setAdapter(adapter);
		
        mNoNet = findViewById(R.id.nonet);
        findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only when the network check passes; otherwise the tap does nothing.
				if (MyApplication.getInstance().checkNetworkState()) {
					exchangeList.setVisibility(View.VISIBLE);
	                mNoNet.setVisibility(View.GONE);
	                setData(TYPE_DIALOGREFRESH);
				}
			}
		});
	}

    @Override
    protected void onDestroy() {
        // shutdown refuses new tasks but lets a running request finish, which may still post its
        // result.
        fixedThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from page 1.
        flag=1;
        // 默认第一页
        setData(TYPE_PULLTOREFRESH);
    }

    @Override
    public void onLoadMore() {

    }

	// ViewHolder用于缓存控件
	private class ViewHolder {
		TextView useTime2;
		TextView payMoney2;
		TextView addIntegra;
		TextView number;
	}

	/**
	 * Draws one row per map in the shared list, using its sysdate, type, integral and ordernumber
	 * strings.
	 */
	class MyListAdapters extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater inflater;
		private Context context;

		public MyListAdapters(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row must be inflated. Otherwise the recycled row's
			// holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.integralget_item, null);
				holder = new ViewHolder();
				holder.useTime2 = (TextView) convertView
						.findViewById(R.id.useTime2);
				holder.payMoney2 = (TextView) convertView
						.findViewById(R.id.payMoney2);
				holder.addIntegra = (TextView) convertView
						.findViewById(R.id.addIntegra);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.useTime2.setText((String) data.get(position)
					.get("sysdate"));
			// Type codes "1" to "4" each set a fixed label. Any other code leaves the label as the
			// inflated or recycled view had it.
			if (data.get(position).get("type").equals("1")) {
				holder.payMoney2.setText("积分获得");
			} else if (data.get(position).get("type").equals("2")) {
				holder.payMoney2.setText("斯迈尔转入积分");
			} else if (data.get(position).get("type").equals("3")) {
				holder.payMoney2.setText("用户消费返润");
			} else if (data.get(position).get("type").equals("4")) {
				holder.payMoney2.setText("用户退款");
			}
			holder.addIntegra.setText((String) data.get(position)
					.get("integral"));
			holder.number.setText((String) data.get(position).get("ordernumber"));
			return convertView;
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// Moves to the next page before requesting it; a failure in setData moves it back.
			flag++;
			setData(TYPE_CLICKTOREFRESH);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置暂无更多数据并不可点击
	 */
	private void refreshNoneData() {
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	/**
	 * 点击更多界面  点击加载更多过程
	 */
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
		// Shows the footer with loading text and starts the icon spinning; resetClickMore stops it
		// afterwards.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if(anim!=null){
			mClickIV.startAnimation(anim);
		}
		
	}
	/**
	 * 重置点击更多界面  加载完成后
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		// A full multiple of 12 rows means another page may exist, so the footer stays tappable.
		// For example, 24 rows keeps it active, while 17 shows "no more data" and disables taps.
		if(list.size()%12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The spinner is hidden and stopped in both branches, after success and after failure.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();	
	}
}
