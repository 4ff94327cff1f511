/*
 * Shows the signed-in user's point total and point history in three tabs (all, income, expend),
 * each backed by its own cached row list, total count and request counter. A tab click shows that
 * tab's cached rows, or calls getAllData when its list is empty; getAllData fetches a batch on a
 * pool thread and posts "ok", "none" or "no" to a main-thread Handler. The Handler merges the rows
 * into the tab's list, rebuilds the adapter and adds or removes the footer. The selected tab is
 * read back from text color: it is the one whose two TextView copies both use R.color.ff5d5e. A
 * scroll listener swaps the in-list header tabs for the fixed mTab bar once the top header has
 * scrolled away.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.adapter.MyIntegralAdapter;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each tab exists twice, as mALL/mINCOME/mEXPEND in the layout and as the *_TOP copies inside the
 * titleTab header, and every selection change must recolor both copies or the "both highlighted"
 * checks fail.
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private XListView mListView;
	private Button back;
	/**
	 * Passed as the type parameter and compared by reference in getAllData, so callers must pass
	 * these constants themselves, not equal strings built elsewhere.
	 */
	private static final String TAB_ALL = "0";
	private static final String TAB_INCOME = "1";
	private static final String TAB_EXPEND = "2";
	
	private ExecutorService fixedThreadPool;// 固定数目线程池
	private HashMap<String, Object> map;
	/**
	 * Total row counts from the server's totalCount, written on a pool thread; a tab shows the
	 * footer while its list holds fewer rows than this.
	 */
	private int allCount;
	private int incomeCount;
	private int expendCount;
	private TextView mIntegral,mClickTV;
	private RelativeLayout mClickRefresh,mTab;
	private ImageView mClickIV;
	private View  titleTop,titleTab,footView,noData,mNoNet;
	private int titleTop_height;
	private Animation anim;
	private LayoutInflater inflater;
	private TextView mALL,mINCOME,mEXPEND;

	private TextView mALL_TOP,mINCOME_TOP,mEXPEND_TOP;
	/**
	 * Per-tab row caches; a non-empty list lets a tab click skip the network.
	 */
	private ArrayList<Map<String, Object>> alllist = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> incomelist = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> expendlist = new ArrayList<Map<String, Object>>();
	/**
	 * Never filled, so an adapter over it shows no rows under the noData header.
	 */
	private ArrayList<Map<String, Object>> nonelist = new ArrayList<Map<String, Object>>();
	// 数据加载方式
	private static final int TYPE_DIALOGREFRESH = 0;
	/**
	 * Load modes: dialog and pull refresh replace a tab's list, click refresh appends to it.
	 */
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private MyIntegralAdapter adapter;
	/**
	 * flag is the value sent with the next request; the per-tab counters start at 1, rise by one
	 * per footer click, fall back by one when that request fails and reset to 1 on pull refresh.
	 */
	private int flag = 1;
	private int allFlag = 1;
	private int incomeFlag = 1;
	private int expendFlag = 1;
	private Dialog dialog;
	/**
	 * Set by the worker to the server's integral formatted with two decimals, e.g. 12.5 becomes
	 * "12.50", and copied into mIntegral on every Handler message.
	 */
	private String integral = "0.00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myintegral_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 程序异常
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 添加Activity入栈
		AppManager.getAppManager().addActivity(this);
		// 创建一个固定大小的线程池
		fixedThreadPool = Executors.newFixedThreadPool(3);
		// These views are inflated without a parent so they can be added to and removed from the
		// list as headers or footers repeatedly.
		inflater = LayoutInflater.from(this);
		titleTop = inflater.inflate(R.layout.myjf_top, null);
		titleTab = inflater.inflate(R.layout.myjf_tab, null);
		noData = inflater.inflate(R.layout.myjf_nodata, null);
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);

		// initView ends by selecting the All tab, which starts the first load, so the views
		// inflated above must exist first.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pool from taking new tasks; a running request can still post to its Handler.
		fixedThreadPool.shutdown();
	}

	private void initView() {
		// The footer is reused as the load-more control, so only its clickable area is kept.
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		mIntegral= (TextView) titleTop.findViewById(R.id.integral);
		// mNoNet replaces the list when a dialog or pull load fails.
		mNoNet = findViewById(R.id.nonet);
		//重新加载按钮事件监听
		findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network the click does nothing and the no-network view stays.
				if (MyApplication.getInstance().checkNetworkState()) {
					mNoNet.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mALL.setTextColor(getResources().getColor(R.color.six3));
					mALL_TOP.setTextColor(getResources().getColor(R.color.six3));
					// Both All copies were set to R.color.six3 first so the already-selected check
					// in onClick fails and the All tab is selected again, loading from the network
					// only if alllist is empty.
					mALL_TOP.performClick();
				}
			}
		});
		mALL = (TextView) findViewById(R.id.tab_all);
		mINCOME = (TextView) findViewById(R.id.tab_income);
		mEXPEND = (TextView) findViewById(R.id.tab_expend);

		mALL_TOP = (TextView) titleTab.findViewById(R.id.tab_all);
		mINCOME_TOP = (TextView) titleTab.findViewById(R.id.tab_income);
		mEXPEND_TOP = (TextView) titleTab.findViewById(R.id.tab_expend);

		findViewById(R.id.tab_all).setOnClickListener(this);
		titleTab.findViewById(R.id.tab_all).setOnClickListener(this);
		findViewById(R.id.tab_income).setOnClickListener(this);
		titleTab.findViewById(R.id.tab_income).setOnClickListener(this);
		findViewById(R.id.tab_expend).setOnClickListener(this);
		titleTab.findViewById(R.id.tab_expend).setOnClickListener(this);
		mTab = (RelativeLayout) findViewById(R.id.tab);
		mListView = (XListView) findViewById(R.id.listview);
		// Order matters: titleTop comes before titleTab, and the scroll listener and
		// clickTAB2change re-add them in the same order.
		mListView.addHeaderView(titleTop);
		mListView.addHeaderView(titleTab);
		// Pull-to-load is off, so onLoadMore stays empty and more rows come only through the
		// footer click.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);//为list添加监听下拉刷新
		adapter = new MyIntegralAdapter(this, alllist);
		mListView.setAdapter(adapter);

		initListView();
		// Works because no tab is highlighted yet, so onClick goes on to load the All tab.
		mALL_TOP.performClick();
	}

	// 计算头部高度，并根据滑动距离切换悬浮TAB
	private void initListView() {
		// Measures titleTop with no size limit to get its natural height before layout, the scroll
		// distance at which the floating tab bar appears.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		titleTop.measure(w, h);
		titleTop_height = titleTop.getMeasuredHeight();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Height and top of each list position seen as the first visible child, keyed by
			// position and kept for getScrollY.
			private SparseArray recordSp = new SparseArray(0);
			private int mCurrentfirstVisibleItem = 0;
			private int oldVisibleItem = 0;//上一个Item

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}// scrollState == 0不滚动状态，scrollState ==1手指触屏滚动。scrollState
				// == 2惯性滚动

			public void onScroll(AbsListView view, int firstVisibleItem,//获取当前第一个Item的索引
					int visibleItemCount, int totalItemCount) {
				// Only the first child is recorded on each call, so positions skipped by a fast
				// fling keep no record and count as zero height.
				this.mCurrentfirstVisibleItem = firstVisibleItem;
				View firstView = view.getChildAt(0);
				if (null != firstView) {
					ItemRecod itemRecord = (ItemRecod) recordSp
							.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
				}
				/**
				 * 获取滑动距离
				 */
				if (firstVisibleItem > oldVisibleItem//滑动的Item索引高于上一个索引
						&& this.getScrollY() >= titleTop_height//滑动高度高于Item的高度
						&& mTab.getVisibility() == View.GONE) {
					// Once scrolling forward has moved past titleTop's height, both headers leave
					// the list and the fixed mTab bar takes their place; setSelection(0) then
					// jumps to the first remaining row.
					mListView.removeHeaderView(titleTop);
					mListView.removeHeaderView(titleTab);
					mTab.setVisibility(View.VISIBLE);
					
					mListView.setSelection(0);
				}
				if (firstVisibleItem < oldVisibleItem) {
					// Any backward scroll also ends a running pull-refresh animation.
					mListView.stopRefresh();
					if (this.getScrollY() == 0
							&& mTab.getVisibility() == View.VISIBLE) {
						// Back at the top with the fixed bar showing, the headers return in their
						// original order and the bar hides again.
						mListView.addHeaderView(titleTop);
						mListView.addHeaderView(titleTab);
						mTab.setVisibility(View.GONE);
						mListView.setSelection(0);
					}
				}
				// Remembered so the next call can tell scroll direction.
				oldVisibleItem = firstVisibleItem;
			}

			// Sums the recorded heights of every position above the first visible one and
			// subtracts that item's top; e.g. heights 300 and 120 with the third item's top at -40
			// give 300 + 120 + 40 = 460.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
					ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
					if (null != itemRecod) {
						height += itemRecod.height;
					}
				}
				ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}

			class ItemRecod {
				int height = 0;
				int top = 0;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab and footer ids are handled for both copies since both copies share the same ids.
		switch (v.getId()) {
		//返回界面点击监听
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
			
		case R.id.click_view:
			//（全部）请求网络监听
			if (mALL.getCurrentTextColor() == getResources().getColor(
					R.color.ff5d5e)
					&& mALL_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				// Footer click loads the next batch for whichever tab is highlighted; the counter
				// is raised first so the request carries the new value.
				allFlag++;
				flag = allFlag;
				getAllData(TAB_ALL, TYPE_CLICKTOREFRESH);//加载获取网络数据
			} 
			//（收入）请求网络监听
			else if (mINCOME.getCurrentTextColor() == getResources().getColor(
					R.color.ff5d5e)
					&& mINCOME_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				incomeFlag++;
				flag = incomeFlag;
				getAllData(TAB_INCOME, TYPE_CLICKTOREFRESH);//加载获取网络数据
			}  
			//（支出）请求网络监听
			else if (mEXPEND.getCurrentTextColor() == getResources().getColor(
					R.color.ff5d5e)
					&& mEXPEND_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				expendFlag++;
				flag = expendFlag;
				getAllData(TAB_EXPEND, TYPE_CLICKTOREFRESH);//加载获取网络数据
			}
			break;
		
		// Returns early when All is already selected; otherwise the other two tabs are cleared and
		// both All copies highlighted.
		case R.id.tab_all:// “全部”监听
			if (mALL.getCurrentTextColor() == getResources()
					.getColor(R.color.ff5d5e)
					&& mALL_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				return;
			}
			tabColorReset(0);//重置TAB除“全部”之外的其他两个TAB（收入、支出）
			mALL.setTextColor(getResources().getColor(R.color.ff5d5e));
			mALL_TOP.setTextColor(getResources().getColor(R.color.ff5d5e));
			// The empty-state header and footer are removed first so each can be re-added once
			// without duplicates.
			mListView.removeHeaderView(noData);
			mListView.removeFooterView(footView);//首先移除底布局再添加
			// Cached rows are shown at once, with the footer only when fewer rows than allCount
			// are held.
			if (alllist.size() != 0) {
				adapter = new MyIntegralAdapter(this, alllist);//将全部数据的集合赋值给Adapter
				resetFootView(alllist, allCount);//设置底布局,依据列表的数据量和网络请求回来的数据量设置是否添加底布局
				resetClickMore();//重置底部View加载更多监听点击事件
				mListView.setAdapter(adapter);//再将值给ListView
				clickTAB2change();
			} else {
				// An empty cache triggers a fresh first load with a request value of 1.
				flag = 1;
				getAllData(TAB_ALL, TYPE_DIALOGREFRESH);//加载首页数据
			}
			break;
	//（收入）
		case R.id.tab_income:
			if (mINCOME.getCurrentTextColor() == getResources().getColor(
					R.color.ff5d5e)
					&& mINCOME_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				return;
			}
			tabColorReset(1);
			mINCOME.setTextColor(getResources().getColor(R.color.ff5d5e));
			mINCOME_TOP.setTextColor(getResources().getColor(R.color.ff5d5e));
			mListView.removeHeaderView(noData);
			mListView.removeFooterView(footView);
			if (incomelist.size() != 0) {
				adapter = new MyIntegralAdapter(this, incomelist);
				resetFootView(incomelist, incomeCount);
				resetClickMore();
				mListView.setAdapter(adapter);
				clickTAB2change();
			} else {
				flag = 1;
				getAllData(TAB_INCOME, TYPE_DIALOGREFRESH);
			}
			break;
		case R.id.tab_expend:
			if (mEXPEND.getCurrentTextColor() == getResources().getColor(
					R.color.ff5d5e)
					&& mEXPEND_TOP.getCurrentTextColor() == getResources()
							.getColor(R.color.ff5d5e)) {
				return;
			}
			tabColorReset(2);
			mEXPEND.setTextColor(getResources().getColor(R.color.ff5d5e));
			mEXPEND_TOP.setTextColor(getResources().getColor(R.color.ff5d5e));
			mListView.removeHeaderView(noData);
			mListView.removeFooterView(footView);
			if (expendlist.size() != 0) {
				adapter = new MyIntegralAdapter(this, expendlist);
				resetFootView(expendlist, expendCount);
				resetClickMore();
				mListView.setAdapter(adapter);
				clickTAB2change();
			} else {
				flag = 1;
				getAllData(TAB_EXPEND, TYPE_DIALOGREFRESH);
			}
			break;
		}
	}

	/**
	 * If the fixed bar is showing, the headers go back into the list and the list returns to the
	 * top, since a new adapter shows its rows from the top.
	 */
	private void clickTAB2change() {
		if (mTab.getVisibility() == View.VISIBLE) {
			mListView.addHeaderView(titleTop);
			mListView.addHeaderView(titleTab);
			mTab.setVisibility(View.GONE);
			mListView.setSelection(0);
		}
	}

	/**
	 * type picks the tab and i the load mode; rows parsed on the pool thread are put into newRows
	 * and only merged into the tab's list by the Handler on the main thread.
	 */
	private void getAllData(final String type,final int i) {
		// 子线程取到的新数据，由handler在主线程加入list
		final List<Map<String, Object>> newRows = new ArrayList<Map<String, Object>>();
		// Created while getAllData runs on the main thread, so handleMessage runs there and may
		// touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = msg.obj.toString();
				mIntegral.setText(integral);
				if ("ok".equals(s)) {
					// Kept because the branches below replace adapter, and a click-to-refresh
					// restores this one.
					MyIntegralAdapter attached = adapter;
					if (type == TAB_ALL) {
						// Dialog and pull loads replace the tab's rows; a click-to-refresh keeps
						// them and appends, e.g. 20 held plus 20 new gives 40.
						if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							alllist.clear();
						alllist.addAll(newRows);
					} else if (type == TAB_INCOME) {
						if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							incomelist.clear();
						incomelist.addAll(newRows);
					} else if (type == TAB_EXPEND) {
						if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							expendlist.clear();
						expendlist.addAll(newRows);
					}
					if (type == TAB_ALL) {
						adapter = new MyIntegralAdapter(MyIntegralActivity.this,
								alllist);
						// The footer was removed before dialog and pull loads, so only those add
						// it back; after a click load it is still attached and only reset to its
						// idle state.
						if (alllist.size() < allCount) {
							if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							mListView.addFooterView(footView);
							resetClickMore();

						} else {
							mListView.removeFooterView(footView);
						}
					} else if (type == TAB_INCOME) {
						adapter = new MyIntegralAdapter(MyIntegralActivity.this,
								incomelist);
						if (incomelist.size() < incomeCount) {
							if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							mListView.addFooterView(footView);
							resetClickMore();

						} else {
							mListView.removeFooterView(footView);
						}
					} else if (type == TAB_EXPEND) {
						adapter = new MyIntegralAdapter(MyIntegralActivity.this,
								expendlist);
						if (expendlist.size() < expendCount) {
							if(i==TYPE_DIALOGREFRESH||i==TYPE_PULLTOREFRESH)
							mListView.addFooterView(footView);
							resetClickMore();

						} else {
							mListView.removeFooterView(footView);
						}
					}
					// Dialog and pull loads set the new adapter; a click load keeps the attached
					// adapter and notifies it, so the list is not reset to the top.
					if (i == TYPE_DIALOGREFRESH) {
						mListView.setAdapter(adapter);
						clickTAB2change();
					} else if (i == TYPE_CLICKTOREFRESH) {
						adapter = attached;
						adapter.notifyDataSetChanged();
					}else if (i == TYPE_PULLTOREFRESH) {
						mListView.setAdapter(adapter);
					}

				} else if ("no".equals(s)) {
						// A failed footer load undoes the counter raise from onClick so the next
						// click asks for the same batch again.
						if (i==TYPE_CLICKTOREFRESH) {
							if (type == TAB_ALL) {
								allFlag=allFlag-1;
							}else if (type == TAB_INCOME) {
								incomeFlag=incomeFlag-1;
							}else if (type == TAB_EXPEND) {
								expendFlag=expendFlag-1;
							}
							
							// flag is reset to 1, though the next footer click sets it from the
							// tab's counter.
							flag=1;
							resetClickMore();
	                        ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						}else{

							// Dialog and pull failures hide the list and fixed bar and show the
							// no-network view with its reload button.
							mListView.setVisibility(View.GONE);
							mTab.setVisibility(View.GONE);
							mNoNet.setVisibility(View.VISIBLE);
						}
					
				} else if ("none".equals(s)) {
					 // An empty batch, even on a click load, replaces the list with an empty
					 // adapter under the noData header and removes the footer.
					 adapter = new MyIntegralAdapter(MyIntegralActivity.this,
							 nonelist);
					 mListView.removeHeaderView(noData);
					 mListView.removeFooterView(footView);
					 mListView.setAdapter(adapter);
					 mListView.addHeaderView(noData);
					clickTAB2change();
				}
				// Only pull refresh creates the progress dialog, so only it dismisses one here.
				if (i==TYPE_PULLTOREFRESH) {
					dialog.dismiss();
				}
			};
		};
		// Click loads spin the footer icon; pull loads end the pull animation and show a modal
		// progress dialog instead.
		if (i == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		} else if (i == TYPE_PULLTOREFRESH){
			mListView.stopRefresh();//停止刷新暂停动态
			dialog=new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			// Pressing back while the dialog shows stops the pool and finishes the activity;
			// returning false leaves the key to the dialog's default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			                //Stop current thread pool.
			            	fixedThreadPool.shutdown();
							AppManager.getAppManager().finishActivity();
			                dialog.dismiss();
			            }
					return false;
				}
			});
			dialog.show();
		}
		// Runs on one of the pool's three threads and always ends by posting exactly one message,
		// so the UI never waits forever.
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {

					// flag is read here on the pool thread, so the value sent is whatever flag
					// holds when the task runs.
					String result = Net.getJson(Constant.getUserIntegralAllList,"sigen", Constant.sigen,
							"type", type,"flag",flag+"");
					// The first and last characters of the reply are dropped before it is parsed
					// as a JSON object.
					result = result.substring(1, result.length() - 1);
					Log.i("我的积分:", result);
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric integral throws, which lands in the catch below and
					// reports "no".
					double d =Double.parseDouble(jsonObject.getString("integral")) ;
					integral=String.format("%.2f", d);
					jsonObject.getString("status");
					String requestCount = jsonObject.getString("totalCount");
					// Stored in the count that matches the tab; the Handler later compares the
					// tab's list size against it.
					if (type == TAB_ALL) {
						allCount = Integer.parseInt(requestCount);
					} else if (type == TAB_INCOME) {
						incomeCount = Integer.parseInt(requestCount);
					} else if (type == TAB_EXPEND) {
						expendCount = Integer.parseInt(requestCount);
					}
					JSONArray jsonArray = jsonObject
							.getJSONArray("integraldeductionlist");
					// An empty array is reported as "none" rather than "ok".
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map.put("id", jsonObject2.getString("id"));
							map.put("uid", jsonObject2.getString("uid"));
							map.put("ordernumber",
									jsonObject2.getString("ordernumber"));
							map.put("integral",
									jsonObject2.getString("integral"));
							map.put("startintegral",
									jsonObject2.getString("startintegral"));
							map.put("endintegral",
									jsonObject2.getString("endintegral"));
							map.put("type", jsonObject2.getString("type"));

							map.put("merchant_name",
									jsonObject2.getString("merchant_name"));
							map.put("money", jsonObject2.getString("money"));
							map.put("sysdate",
									jsonObject2.getString("sysdate"));
							map.put("state", jsonObject2.getString("state"));
							reqList.add(map);
						}
						// Rows go into newRows before the message is sent, so the Handler sees
						// them complete.
						newRows.addAll(reqList);
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (NoNetException e) {
					e.printStackTrace();
					// The short pause keeps the loading state visible briefly before the
					// no-network result is shown.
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

	/**
	 * 0, 1 and any other value mean All, Income and Expend; the named tab is left as is and both
	 * copies of the other two are set to R.color.six3.
	 */
	private void tabColorReset(int i) {
		if (i == 0) {
			mINCOME.setTextColor(getResources().getColor(R.color.six3));
			mEXPEND.setTextColor(getResources().getColor(R.color.six3));

			mINCOME_TOP.setTextColor(getResources().getColor(R.color.six3));
			mEXPEND_TOP.setTextColor(getResources().getColor(R.color.six3));
		} else if (i == 1) {
			mALL.setTextColor(getResources().getColor(R.color.six3));
			mEXPEND.setTextColor(getResources().getColor(R.color.six3));

			mALL_TOP.setTextColor(getResources().getColor(R.color.six3));
			mEXPEND_TOP.setTextColor(getResources().getColor(R.color.six3));
		} else {
			mALL.setTextColor(getResources().getColor(R.color.six3));
			mINCOME.setTextColor(getResources().getColor(R.color.six3));

			mALL_TOP.setTextColor(getResources().getColor(R.color.six3));
			mINCOME_TOP.setTextColor(getResources().getColor(R.color.six3));
		}
	}

	@Override
	public void onRefresh() {
		// Footer and empty-state header are removed up front; the load re-adds whichever is
		// needed.
		mListView.removeFooterView(footView);
		mListView.removeHeaderView(noData);
		if (mALL.getCurrentTextColor() == getResources().getColor(
				R.color.ff5d5e)
				&& mALL_TOP.getCurrentTextColor() == getResources().getColor(
						R.color.ff5d5e)) {
			// A pull refresh restarts the highlighted tab from 1 and replaces its rows.
			allFlag=1;
			flag = allFlag;
			getAllData(TAB_ALL, TYPE_PULLTOREFRESH);
		} else if (mINCOME.getCurrentTextColor() == getResources().getColor(
				R.color.ff5d5e)
				&& mINCOME_TOP.getCurrentTextColor() == getResources()
						.getColor(R.color.ff5d5e)) {
			incomeFlag=1;
			flag = incomeFlag;
			getAllData(TAB_INCOME, TYPE_PULLTOREFRESH);
		} 
		else if (mEXPEND.getCurrentTextColor() == getResources().getColor(
				R.color.ff5d5e)
				&& mEXPEND_TOP.getCurrentTextColor() == getResources()
						.getColor(R.color.ff5d5e)) {
			expendFlag=1;
			flag = expendFlag;
			getAllData(TAB_EXPEND, TYPE_PULLTOREFRESH);
		}
	}

	/**
	 * Left empty because pull-to-load is disabled in initView.
	 */
	@Override
	public void onLoadMore() {
		
	}
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
		// Made non-clickable while loading so a second tap cannot start another request for the
		// same tab.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickRefresh.setClickable(false);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void resetFootView(ArrayList<Map<String, Object>> Adapterlist,int allcount){
		// Adds the footer only when more rows remain on the server, e.g. 20 held of a total of 35.
		if (Adapterlist.size() < allcount) {
			mListView.addFooterView(footView);
		}
	}
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		// Returns the footer to its idle, clickable state and stops the spinning icon started in
		// clickViewRunAnim.
		mClickRefresh.setClickable(true);
		mClickTV.setText("点击加载更多");
		mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
