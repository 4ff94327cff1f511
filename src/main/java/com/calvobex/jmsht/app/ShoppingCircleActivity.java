/*
 * Shows a grid of trading-area stores as the header of a pull-to-refresh list, fetching pages from
 * the server on a worker pool and handing the results back to the main thread. Every load goes
 * through setGridView. It shows a progress dialog or footer spinner by type and fetches the page
 * named by flag. On the main thread it then replaces or extends the shared list that
 * MyGridViewAdapter1 draws, and a Handler message finishes the UI. Resume (while the no-network
 * view is hidden), pull-down and the retry button reload page 0, while a footer click advances
 * flag and appends, with copyflag holding the prior page so a failed or empty fetch rolls back.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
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
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyGridView;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	商圈界面,九宫格的形式
 * */
public class ShoppingCircleActivity extends Activity implements OnClickListener,IXListViewListener {
	/**
	 * Created anew by each dialog-type load and dismissed by that same load's handler.
	 */
	private AqProgressDialog dialog = null;// 进度条控件
	/**
	 * Header row inflated in onCreate; it holds gridView1 and is added above the list's own rows,
	 * so the grid scrolls with the list.
	 */
	private View titileView;
	private LayoutInflater inflater;
	// --------数据
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	/**
	 * Written by the worker thread on each fetch and read only within that same run.
	 */
	private JSONArray jsonArray;
	/**
	 * Holds the activity's list by reference, so main-thread changes made in setGridView appear
	 * after notifyDataSetChanged.
	 */
	private MyGridViewAdapter1 adapter;
	private MyGridViewAdapter0 adapter0;
	/**
	 * Shut down in onDestroy, so no load may be started after that.
	 */
	private ExecutorService fixedThreadPool;
	private int id; //商场id
	/**
	 * Sent as the "flag" request parameter; 0 is the first page and each footer click adds one.
	 */
	private int flag = 0; // 检索分页用参数
	private int copyflag = 0; // 上一次的flag值，请求失败时恢复
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition;// 标记上次滑动位置

	private XListView listview;
	private MyGridView gridView1;
	private View mNoNet;
	private TextView around;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	/**
	 * Loaded in initview, spun on mClickIV during a click load and cleared by resetClickMore.
	 */
	private Animation anim;
	/**
	 * Load types for setGridView: click appends the next page under the footer, dialog reloads
	 * page 0 behind a modal progress dialog, and pull reloads page 0 under the pull header.
	 */
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_PULLTOREFRESH = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoppingcircle);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setTop(getApplicationContext());
		// From here on, uncaught exceptions on any thread without its own handler, pool workers
		// included, go to AppException's handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(8);//线程池，固定数量为8
		list = new ArrayList<Map<String, Object>>();
		inflater = (LayoutInflater) LayoutInflater.from(this);
		// Must be inflated before initview, which looks up gridView1 inside this header.
		titileView = inflater.inflate(R.layout.shoppingcircle_item, null);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// No automatic reload while the no-network screen is up; the retry button is then the way
		// back.
		if(mNoNet.getVisibility()!=View.VISIBLE){
			// Resume always restarts at page 0, so pages appended by earlier clicks are replaced
			// on success.
			flag=0;
			copyflag=0;
			setGridView(TYPE_DIALOGREFRESH);
			}
	}
	
	@SuppressWarnings("unchecked")
	private void setGridView(final int type) {
		// Built on the calling main thread, so handleMessage runs there; the worker posts only
		// "ok" or "no".
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				final String s = (String) msg.obj;
				if ("ok".equals(s)) {
					adapter.notifyDataSetChanged();
					// Replaced on every success; shows the footer load view only when scrolling
					// stops with the last row, which counts header and footer, in sight.
					listview.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:
								if (view.getLastVisiblePosition() == (view
										.getCount() - 1)) {
									mClickRefresh.setVisibility(View.VISIBLE);
								}else{
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							}
						}
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
					if (type==TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					}else if (type==TYPE_PULLTOREFRESH) {
						listview.stopRefresh();//执行下拉刷新操作的消除
					}else if(type==TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// Runs after every success so footer text, clickability and spinner match the
					// new list size.
					resetClickMore();
				} else if ("no".equals(s)) {
					if (type==TYPE_DIALOGREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						mClickRefresh.setVisibility(View.GONE);
						dialog.dismiss();
					}else if (type==TYPE_PULLTOREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						mClickRefresh.setVisibility(View.GONE);
						listview.stopRefresh();//执行下拉刷新操作的消除
					}else if (type==TYPE_CLICKTOREFRESH) {
						// A failed footer click returns the page index to the page before the
						// click and leaves the shown list as it was.
						flag=copyflag;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}
			}
		};
		
		// The dialog blocks outside touches until the handler dismisses it.
		if (type==TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(ShoppingCircleActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else if (type==TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 网络获取数据
					String result = Net.getJson(Constant.getTradingArea, "flag",flag+"");
					// The response's first and last characters are dropped so the rest parses as
					// one JSON object.
					result = result.substring(1, result.length() - 1);
					Log.i("商圈数据", result);
					JSONObject jsonObject = new JSONObject(result);
					jsonArray = jsonObject.getJSONArray("tradingAreaList");
					// Every page posts "ok": an empty refresh empties the list, and an empty click
					// page takes the page number back. Other exceptions post "no" like NoNetException.
					if (jsonArray.length() > 0) {
						HashMap<String, Object> map;
						// Rows are built off the main thread into a separate list, so the shared
						// list is changed only on the main thread, where the adapter reads it.
						ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							map.put("logo", jsonObject2.getString("logo"));
							map.put("click_volume",jsonObject2.getString("click_volume"));
							map.put("storename", jsonObject2.getString("storename"));
							map.put("id", jsonObject2.getInt("id"));
							reqList.add(map);
						}
						// Posted from the worker before sendMessage below; both go to the main
						// looper's queue in order, so the list changes before the handler calls
						// notifyDataSetChanged.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Reloads replace, clicks append: with 12 rows shown, a 12-row
								// click page gives 24, while a 12-row pull page gives 12.
								if (type==TYPE_DIALOGREFRESH||type==TYPE_PULLTOREFRESH) {
									list.clear();
								}
								list.addAll(reqList);
							}
						});
					} else {
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								if (type==TYPE_CLICKTOREFRESH) {
									flag=copyflag;
								} else {
									list.clear();
								}
							}
						});
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// The no-network report waits 800 ms more, so the dialog or pull header stays
					// up that much longer.
					SystemClock.sleep(800);// 暂停0.8秒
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

	private void initview() {
		 anim = AnimationUtils.loadAnimation(this,
				R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator turns the icon at constant speed, with no easing at the start or
		// end of each turn.
		anim.setInterpolator(lin);
		around = (TextView) findViewById(R.id.around);
		around.setOnClickListener(this);
		// gridView1 lives in the header view, not in the activity layout.
		gridView1 = (MyGridView) titileView.findViewById(R.id.gridView1);
		adapter = new MyGridViewAdapter1(this, list);
		gridView1.setAdapter(adapter);
		listview = (XListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		listview.addHeaderView(titileView);
		// 设置是否可以刷新
		listview.setPullLoadEnable(true);// 开启底部上拉
		listview.setPullRefreshEnable(true);// 顶部下拉刷新
		listview.setXListViewListener(this);// 设置监听器
		adapter0 = new MyGridViewAdapter0(this, list0);
		listview.setAdapter(adapter0);
		adapter = new MyGridViewAdapter1(this, list);
		gridView1.setAdapter(adapter);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新加载
				if(MyApplication.getInstance().checkNetworkState()){
					flag = 0;
					copyflag=0;
					setGridView(TYPE_DIALOGREFRESH);
					listview.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}
	// 用于九宫格
	class MyGridViewAdapter1 extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private AsyncLoader loader;
		private Context context;
		private LayoutInflater layoutInflater;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			// Same list object as the activity's, never copied here.
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 获取控件
				convertView = layoutInflater.inflate(R.layout.shopcircle_item,
						null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so a recycled view opens the store at its current position; an id
			// of 57 is sent as the string "57".
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShoppingCircleActivity.this, MerchantDetailActivity.class);
					intent.putExtra("id", ""+list.get(position).get("id"));
				    startActivity(intent);
				}
			});
			loader.displayImage((String) list.get(position).get("logo"),
					holder.iv);
			// The store name is shown in brackets; a click_volume of "35" gives "35人进店逛过".
			holder.tv_content.setText("["+(CharSequence) list.get(position).get("storename")+"]");
			holder.tv_person.setText(list.get(position).get("click_volume")+"人进店逛过");
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_content;
			TextView tv_person;
		}

	}

	// 用于下面的listview
	class MyGridViewAdapter0 extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private AsyncLoader loader;
		private Context context;
		private LayoutInflater layoutInflater;

		public MyGridViewAdapter0(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			// This is the activity's list0, which backs the list's own rows below the header.
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// New rows are inflated from merchandise_item1, and recycled rows are reused; no
				// data from list0 is bound to them.
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item1, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		private class ViewHolder {
		}

	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.around:
			Intent ii1 = new Intent();
			ii1.setClass(this, AroundActivity.class);
			startActivity(ii1);
			break;
		case R.id.click_view:
			// With flag 2, copyflag becomes 2 and page 3 is requested; a failure or empty page
			// sets flag back to 2.
			copyflag = flag;
			flag++;
			setGridView(TYPE_CLICKTOREFRESH);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// copyflag is left as is; the next footer click overwrites it before any rollback reads
		// it.
		flag=0;
		setGridView(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {
		// The bottom pull fetches nothing and only clears both indicators; paging goes through the
		// footer click instead.
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
	@SuppressLint("ResourceAsColor") private void clickViewRunAnim() {
		// The footer is forced visible with loading text and a spinning icon, even if the list was
		// scrolled away from it.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}
	
	@SuppressLint("ResourceAsColor") private void resetClickMore() {
		// A size divisible by 12 offers another page: 24 rows stay clickable, 30 rows do not, and
		// an empty list counts as divisible, so it stays clickable.
		if (list.size()%12==0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// For every outcome the icon is hidden and its spin stopped.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
