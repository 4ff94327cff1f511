/*
 * Shows a paged list of referred users, each row with a username, a registration date and a total
 * amount, fetched from a server. onCreate builds the views and starts the first load behind a
 * blocking progress dialog. getData runs each request on a two-thread pool, parses the JSON,
 * changes the shared list on the UI thread and then posts "ok" or "no" to a Handler that updates
 * the footer, dialog and refresh state. Loads come from the dialog, pull-to-refresh or the
 * footer's load-more click. The fields page, currentPageNo and status are written by these paths
 * and by the worker thread and read by the Handler.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.PreferencesHelper;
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
 * 推广
 */
public class MyPopularizeActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView back;

	private MyListViewAdapter adapter;
	private XListView listView;
	private View footView;

	private LayoutInflater inflater;

	/**
	 * Backing list shared by reference with the adapter; in the shown code it is changed only
	 * inside the runOnUiThread block in getData.
	 */
	private ArrayList<Map<String, Object>> list;

	private HashMap<String, Object> map1;
	private HashMap<String, Object> map2;

	private PreferencesHelper ph;

	/**
	 * Row offset sent as the "page" parameter, moved in steps of 12; currentPageNo is the matching
	 * page number starting at 1.
	 */
	private int page = 0;
	private TextView nodata;

	private ExecutorService fixedThreadPool;

	private View mNoNet;// 无网络提示

	private Animation anim;

	private AqProgressDialog dialog = null;
	private RelativeLayout mClickRefresh;// 点击加载更多父布局
	private ImageView mClickIV;// 旋转图片
	private TextView mClickTV;// 点击文字

	private String total_money;
	private String status;

	private int currentPageNo = 1;

	/**
	 * Values of page and currentPageNo saved before a load-more request, restored if that request
	 * fails.
	 */
	private int copyPage = 0;// 记录page
	private int copyCPN;

	private int pages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypopularize_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Installs the handler as the default for every thread in the process, including the pool
		// threads.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(2);
		ph = new PreferencesHelper(this, "anziDate");
		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);
		this.list = new ArrayList<Map<String, Object>>();
		initView();
		getData(TYPE_DIALOGREFRESH);
	}

	private void getData(final int type) {

		// Created on the thread that calls getData, so handleMessage runs on that thread's looper;
		// onCreate and the click listeners call it from the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String flag = (String) msg.obj;
				// The footer is shown first on every result and may be hidden again below.
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(flag)) {
					if ("10000".equals(status)) {// 成功
						if (MyPopularizeActivity.this.list.size() == 0) {
							MyPopularizeActivity.this.nodata
									.setVisibility(View.VISIBLE);
							MyPopularizeActivity.this.listView
									.setVisibility(View.GONE);
						}
						// Hides the footer when the load added no rows past the offset: after a
						// click moves page from 0 to 12, an empty reply leaves size 12 == page 12.
						// On a first load with no rows, 0 == 0 hides it too.
						if (MyPopularizeActivity.this.list.size() == page) {
							mClickRefresh.setVisibility(View.GONE);
							mClickIV.setVisibility(View.INVISIBLE);
							mClickIV.clearAnimation();
						}
						MyPopularizeActivity.this.adapter
								.notifyDataSetChanged();
						// Each load type ends its own progress indicator: the dialog for the
						// initial load, the header for pull-to-refresh.
						if (type == TYPE_DIALOGREFRESH) {

							MyPopularizeActivity.this.dialog.dismiss();
						} else if (type == TYPE_PULLTOREFRESH) {
							MyPopularizeActivity.this.listView.stopRefresh();
						}
						resetClickMore();
					} else {
						if (type == TYPE_DIALOGREFRESH) {
							MyPopularizeActivity.this.dialog.dismiss();
						} else if (type == TYPE_PULLTOREFRESH) {
							MyPopularizeActivity.this.listView.stopRefresh();
						} else if (type == TYPE_CLICKTOREFRESH) {
							// A non-success status on load-more rolls the counters back, so the
							// next click asks for the same page again.
							page = copyPage;
							currentPageNo = copyCPN;
						}
						resetClickMore();
					}
				} else if ("no".equals(flag)) {
					// Type 0 is the dialog load; a failure there swaps the list for the no-network
					// view, whose retry button calls getData(0) again.
					if (type == 0) {
						MyPopularizeActivity.this.listView
								.setVisibility(View.GONE);
						MyPopularizeActivity.this.mNoNet
								.setVisibility(View.VISIBLE);
						MyPopularizeActivity.this.dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						MyPopularizeActivity.this.listView.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					} else if (type == TYPE_CLICKTOREFRESH) {
						page = copyPage;// 失败后，返回原来值
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}
			}

		};
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back pressed on the dialog stops the pool from taking new tasks and closes
					// the activity; returning false lets the dialog handle the key as well.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					return false;
				}
			});
			dialog.show();
		} else if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		// Reads page and currentPageNo when the task runs, so the values set in onClick or
		// onRefresh just before the call are the ones sent.
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				map1 = new HashMap<String, Object>();
				try {
					String json = Net.getJson(Constant.newqueryUserSpread_url,
							"sigen", Constant.sigen, "page", page + "",
							"currentPageNo", currentPageNo + "");
					Log.i("返回数据", json);
					// Drops the first and last character so the rest parses as one object, e.g. a
					// reply of [{...}] becomes {...}.
					json = json.substring(1, json.length() - 1);
					Log.i("首页数据", json);
					JSONObject jsonObject = new JSONObject(json);
					map1.put("message", jsonObject.getString("message"));
					// Written on the worker thread and read by handleMessage after the "ok"
					// message arrives.
					status = jsonObject.getString("status");
					map1.put("status", status);
					JSONArray jsonArray = jsonObject
							.getJSONArray("integrallist");
					// The list is changed only when rows came back, so an empty array leaves the
					// current rows in place for every load type.
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.opt(i);
							map2 = new HashMap<String, Object>();
							map2.put("username", jo.getString("username"));
							map2.put("regdate", jo.getString("regdate"));
							total_money = jo.getString("total_money");
							map2.put("total_money", total_money);
							reqList.add(map2);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								if (type == TYPE_PULLTOREFRESH
										|| type == TYPE_DIALOGREFRESH) {
									MyPopularizeActivity.this.list.clear();
								}
								MyPopularizeActivity.this.list.addAll(reqList);
							}
						});
					}
					// Sent after runOnUiThread has queued its block on the same main looper, so
					// handleMessage sees the updated list.
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms before reporting no network; every other failure, including a
					// missing JSON key, reports "no" at once.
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
	protected void onDestroy() {
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;

	private void initView() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		mClickRefresh.setVisibility(View.GONE);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		nodata = (TextView) this.findViewById(R.id.nodata);
		back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (XListView) this.findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		// Loading more is done by clicking the footer, not by the list's own pull-up load.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// The footer is added before setAdapter, which older Android versions require for footers.
		listView.addFooterView(footView);
		adapter = new MyListViewAdapter(this, list);
		listView.setAdapter(adapter);
		mNoNet = this.findViewById(R.id.nonet);
		this.findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reloads only when the application reports a network connection;
						// otherwise the no-network view stays.
						if (MyApplication.getInstance().checkNetworkState()) {
							getData(0);
							MyPopularizeActivity.this.mNoNet
									.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.click_view:
			// Made unclickable until resetClickMore re-enables it, so a second click cannot start
			// another load while one is running.
			mClickRefresh.setClickable(false);
			copyPage = page;// 访问失败后记录page
			copyCPN = currentPageNo;
			// One page is 12 rows, the same size resetClickMore tests for: page 0 and
			// currentPageNo 1 become 12 and 2.
			page = page + 12;
			currentPageNo++;
			getData(TYPE_CLICKTOREFRESH);
			break;
		default:
			break;
		}
	}

	class MyListViewAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> data;
		private Context context;

		private LayoutInflater inflater;

		/**
		 * Keeps the caller's list itself, so rows added to the activity's list show after
		 * notifyDataSetChanged.
		 */
		public MyListViewAdapter(Context context, ArrayList<Map<String, Object>> arrayList) {
			this.context = context;
			this.data = arrayList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and looks up the three text views only for a new row; a recycled row gets
			// its views back from the holder stored as its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tuiguang_item1, null);
				holder = new ViewHolder();
				holder.user = (TextView) convertView.findViewById(R.id.user);
				holder.regdate = (TextView) convertView
						.findViewById(R.id.regdate);
				holder.backInteger = (TextView) convertView
						.findViewById(R.id.backInteger);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.regdate.setText((CharSequence) data.get(position).get("regdate"));
			holder.user.setText((CharSequence) data.get(position).get("username"));
			holder.backInteger.setText((CharSequence) data.get(position).get("total_money"));

			return convertView;
		}

		private class ViewHolder {
			TextView user, regdate, backInteger;
		}

	}

	private void onLoad() {
	}

	@Override
	public void onRefresh() {
		// Starts again from the first page; a successful reply with rows clears the list before
		// adding them.
		page = 0;
		currentPageNo = 1;
		getData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 没有更多数据
	 */
	private void refreshNoneData() {
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(this.getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	/**
	 * 设置开始转动
	 */
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		// Shows the footer with loading text and spins its image; the animation is loaded in
		// initView with a linear interpolator.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(this.getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	/**
	 * 结束的时候，根据个数来设置状态
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// A multiple of 12 rows means the last page was full, so more may exist and the footer
		// stays clickable: 24 rows keeps it, 17 hides it. This branch leaves visibility alone, so
		// a footer already hidden for zero rows stays hidden.
		if (list.size() % 12 == 0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(this.getResources()
					.getColor(R.color.text_lb));
		} else {
			mClickRefresh.setVisibility(View.GONE);
		}
		// The spinner is stopped in both branches, since every load path ends here.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

}
