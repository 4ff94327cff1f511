/*
 * Lists merchants near coordinates handed over in the Intent, in a pull-to-refresh list with a
 * "load more" footer. setGridView is the one loader. It requests a page on the thread pool, parses
 * nearbyMerchantsList into maps and merges them into the shared list on the UI thread. It then
 * posts "ok", "none" or "no" to a Handler that updates views according to the refresh type. Footer
 * clicks advance page and currentPageNo and back them up first, so a failed load restores them.
 * Pull-to-refresh resets them to 0 and 1.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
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

public class AroundShopActivity extends Activity implements OnClickListener,
		IXListViewListener {
	private MyGridViewAdapter1 adapter;
	private TextView back;
	private String latitude;
	private String longitude;
	private JSONArray jsonArray;
	private ArrayList<Map<String, Object>> list;
	private ArrayList<Map<String, Object>> list1;
	private HashMap<String, Object> map1;
	private String coordinates;
	private XListView gridView1;
	private String jwd;

	private View mNoNet;
	private AqProgressDialog dialog = null;
	private LayoutInflater inflater;
	private View footView;
	private ExecutorService fixedThreadPool;
	/**
	 * Offset sent with each request; it advances by 12 per footer click, alongside the 1-based
	 * currentPageNo.
	 */
	private int page = 0;
	private Animation anim;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	/**
	 * Dialog type is used for the first load and retries, click type for the footer, pull type for
	 * the list header; each gets its own UI handling in setGridView.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private int currentPageNo = 1;
	/**
	 * Paging values saved by copyClickNum before a footer load; resetClickNum restores them when
	 * that load fails.
	 */
	private int copyPage = 0;
	private int copyCPN = 1;
	private Dialog dialog1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aroundshop);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		
		// Shut down both in onDestroy and by the back-key handler of the loading dialog.
		fixedThreadPool = Executors.newFixedThreadPool(8);

		Intent intent = getIntent();
		latitude = intent.getStringExtra("latitude_str");
		longitude = intent.getStringExtra("longitude_str");
		// The server receives "longitude,latitude", e.g. "114.3,30.5"; missing extras would
		// produce "null,null".
		coordinates = longitude + "," + latitude;

		inflater = LayoutInflater.from(this);
		// Inflated before initview because initview looks up the footer's views.
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);

		initview();
		setGridView(TYPE_DIALOGREFRESH);
	}

	private void setGridView(final int type) {
		// Created anew on each call on the main thread, so handleMessage runs there and sees the
		// type of this particular load.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (type == TYPE_DIALOGREFRESH) {
					gridView1.setVisibility(View.VISIBLE);
				}
				String str = (String) msg.obj;
				// The footer becomes visible after the first result of any kind.
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(str)) {
					adapter.notifyDataSetChanged();
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						gridView1.stopRefresh();
						gridView1.setSelection(0);
					}
					resetClickMore();
				} else if ("no".equals(str)) {
					if (type == TYPE_DIALOGREFRESH) {
						gridView1.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						gridView1.stopRefresh();
						gridView1.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
					} else if (type == TYPE_CLICKTOREFRESH) {
						// Restores the pre-click paging so the next click asks for the same page
						// again.
						resetClickNum();
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(str)) {

					// An empty first load only closes the dialog; empty click or pull loads mark
					// the footer "no more data".
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else {
						refreshNoneData();
					}

				}
			}
		};

		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);

			// Back during the first load stops the pool and finishes the activity; returning false
			// still lets the dialog handle the key.
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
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
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String json;
				try {
					// Each request carries the coordinates plus both paging values.
					json = Net.getJson(Constant.getNearbyMerchants,
							"coordinates", coordinates, "page", page + "",
							"currentPageNo", currentPageNo + "");

					// Drops the first and last character, so the rest must parse as one JSON
					// object holding nearbyMerchantsList.
					json = json.substring(1, json.length() - 1);
					Log.i("商圈数据", json);
					JSONObject jsonObjects = new JSONObject(json);
					JSONArray jsonArray = jsonObjects.getJSONArray("nearbyMerchantsList");
					// An empty array reports "none" and leaves the list unchanged.
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							// get throws JSONException when a key is absent, which sends the whole
							// page to the "no" branch.
							map1.put("logo", jsonObject.get("logo"));
							map1.put("storename", jsonObject.get("storename"));
							map1.put("distance_str",
									jsonObject.get("distance_str"));
							map1.put("coordinates",
									jsonObject.get("coordinates"));
							map1.put("note", jsonObject.get("note"));
							map1.put("mid", jsonObject.get("mid"));
							reqList.add(map1);
						}
						// Both this Runnable and the Handler message go to the main looper in
						// order, so the list is updated before notifyDataSetChanged runs.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								if (type == TYPE_PULLTOREFRESH
										|| type == TYPE_DIALOGREFRESH) {
									// Dialog and pull loads replace the list; click loads append
									// to it.
									list.clear();
								}
								list.addAll(reqList);
							}
						});
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The failure reaches the UI no sooner than 800 ms after the exception.
					SystemClock.sleep(800L);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});

	}

	private void initview() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		mClickRefresh = (RelativeLayout) footView
				.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		mClickRefresh.setVisibility(View.INVISIBLE);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		back = (TextView) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);

		gridView1 = (XListView) findViewById(R.id.gridView1);
		// 禁止分页加载功能
		gridView1.setPullLoadEnable(false);
		// 开启下拉刷新功能
		gridView1.setPullRefreshEnable(true);
		// 监听事件
		gridView1.setXListViewListener(this);
		// The footer is added before setAdapter, which older Android versions require.
		gridView1.addFooterView(footView);
		// The adapter keeps this same list object, so changes made in setGridView show up after
		// notifyDataSetChanged.
		list = new ArrayList<Map<String, Object>>();
		adapter = new MyGridViewAdapter1(this, list);
		gridView1.setAdapter(adapter);
		// Stays hidden until the first dialog load gets a result.
		gridView1.setVisibility(View.INVISIBLE);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retries only when the network check passes; otherwise the tap does
						// nothing.
						if (MyApplication.getInstance().checkNetworkState()) {
							setGridView(TYPE_DIALOGREFRESH);
							mNoNet.setVisibility(View.GONE);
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
		case R.id.click_view:
			// Blocks repeat taps until resetClickMore or refreshNoneData settles the footer.
			mClickRefresh.setClickable(false);
			copyClickNum();
			// Example: first click moves page 0→12 and currentPageNo 1→2; a failure restores 0 and
			// 1.
			page += 12;
			currentPageNo++;
			setGridView(TYPE_CLICKTOREFRESH);
			break;
		}
	}

	private void copyClickNum() {
		copyPage = page;
		copyCPN = currentPageNo;
	}

	private void resetClickNum() {
		page = copyPage;
		currentPageNo = copyCPN;
	}

	/**
	 * Renders the activity's shared list. getItemId always returns 0, and the position itself
	 * identifies the row.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses the recycled row's ViewHolder instead of searching its views again.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.aroundshop_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.shopname = (TextView) convertView
						.findViewById(R.id.shopname);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind so the click uses this row's current position; mid is passed as a
			// string "id".
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AroundShopActivity.this,
							MerchantDetailActivity.class);
					intent.putExtra("id", "" + list.get(position).get("mid"));
					startActivity(intent);
				}
			});

			holder.distance.setText("距离"
					+ list.get(position).get("distance_str"));
			loader.displayImage((String) list.get(position).get("logo"), holder.iv);
			// A JSON null note shows as empty text; any other value is cast to CharSequence.
			holder.tv_content.setText(JSONObject.NULL.equals(list.get(position).get("note")) ? "" : (CharSequence) list.get(position).get("note"));
			holder.shopname.setText("" + list.get(position).get("storename"));

			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView shopname;
			TextView distance;
			TextView tv_content;
		}
	}

	@Override
	public void onRefresh() {
		// Starts over from the first page; resetClickMore then runs at once, using the list size
		// from before the reload.
		page = 0;
		currentPageNo = 1;
		setGridView(TYPE_PULLTOREFRESH);
		resetClickMore();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onDestroy() {
		// shutdown rejects new tasks but lets running requests finish.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	private void refreshNoneData() {
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// Full pages imply more may exist. 12 or 24 items keep the footer clickable, 17 items show
		// "no more data", and an empty list (0 % 12 == 0) stays clickable.
		if (list.size() % 12 == 0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

}
