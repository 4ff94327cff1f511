/*
 * Shows a paged list of reward records from the server, with pull-to-refresh and a
 * tap-to-load-more footer. setData runs the request on a small thread pool and parses each record
 * into a map with keys integral, type and sysdate. It then hands the rows to the main thread
 * through a Handler, which replaces or appends to the shared list, chooses between the list, the
 * empty view and the no-network view, and resets whichever loading indicator started the request.
 * Paging state lives in page (an offset stepping by 20) and currentPageNo (stepping by 1). Callers
 * set both before calling setData, and a load-more saves them first so that a failure can roll
 * them back.
 */
package com.calvobex.jmsht.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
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

//推荐记录的
public class TJrecordFragment extends Fragment implements OnClickListener,
		IXListViewListener {
	private RelativeLayout mClickRefresh;
	private LayoutInflater inflater;
	private TextView mClickTV;
	private ImageView mClickIV;
	private Animation anim;
	private View footView;
	private XListView mLV;
	private TJrecordAdapter adapter;
	/**
	 * Offset sent to the server as "page": 0 for a fresh load, raised by 20 for each load-more
	 * tap.
	 */
	private int page = 0;
	/**
	 * Values of page and currentPageNo from before the latest load-more tap, restored by the
	 * handler when that request fails.
	 */
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	/**
	 * status, message and totalCount are written by the worker thread and read by the handler once
	 * it receives "ok".
	 */
	private String status;
	private String message;
	private String totalCount;
	private TextView mNoData;
	private View mNoNet;
	/**
	 * The request type decides whether new rows replace or extend the list, and which indicator
	 * the handler resets afterwards.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	/**
	 * Created in onViewCreated and shut down in onDestroyView, so setData can only submit work
	 * between those two calls.
	 */
	private ExecutorService fixedThreadPool;

	/**
	 * Same instance the adapter holds, so it is changed in place (clear/addAll) and never
	 * reassigned.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 子线程取到的新数据，由handler在主线程加入list
	private List<Map<String, Object>> newRows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 为该Fragment指定对应的布局
		View view = inflater.inflate(R.layout.fragment_tj_base, null);
		return view;
	}

	// 当该函数被调用时，表明Fragment要被显示了
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fixedThreadPool = Executors.newFixedThreadPool(3); // 创建固定大小的线程池
		inflater = LayoutInflater.from(getActivity());
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);
		initView(view);
		setData(TYPE_DIALOGREFRESH);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}

	// 初始化文本数据
	private void setData(final int type) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that comes after the screen was left is dropped: the fragment has no
				// activity any more, so its context and resources cannot be reached.
				if (getActivity() == null) {
					return;
				}
				String s = (String) msg.obj;
				// Pull-to-refresh and the first load replace the list, while load-more appends.
				// newRows stays null when the status is not 10000 or the array is empty, and then
				// the list is left unchanged.
				if ("ok".equals(s)) {
					if (newRows != null) {
						if (type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH) {
							list.clear();
						}
						list.addAll(newRows);
						newRows = null;
					}
					// Status 10000 or 20000 counts as success. A totalCount of "0", empty, "null"
					// or null shows the empty view instead of the list.
					if (("10000".equals(status)) || ("20000".equals(status))) {
						if (("0".equals(totalCount)) || (totalCount == null)
								|| "null".equals(totalCount)
								|| "".equals(totalCount)) {
							mLV.setVisibility(View.GONE);
							mNoData.setVisibility(View.VISIBLE);
						} else {
							// The footer stays while fewer rows are loaded than totalCount. For
							// example, with totalCount "45", 20 rows show the footer and 45 rows
							// hide it.
							if (list.size() < Integer.parseInt(totalCount)) {
								mClickRefresh.setVisibility(View.VISIBLE);

							} else {
								mClickRefresh.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(getActivity(), message);
						mClickRefresh.setVisibility(View.GONE);
					}
				} else if ("no".equals(s)) {
					// A failed load-more keeps the rows already shown and rolls back the paging.
					// Any other failed type swaps the list for the no-network view.
					if (type == TYPE_CLICKTOREFRESH) {
						ToastUtil.showToast(getActivity(), "网络请求失败，请检查您的网络设置");
						page = copyPage;
						currentPageNo = copyCPN;
					} else {
						mLV.setVisibility(View.GONE);
						mNoData.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
					}
				}
				// Pull-to-refresh stops the header spinner, and load-more puts the footer back to
				// its idle state. A dialog-type load needs neither.
				if (type == TYPE_PULLTOREFRESH) {
					mLV.stopRefresh();
				} else if (type == TYPE_CLICKTOREFRESH) {
					resetClickMore();
				}
			}
		};
		if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = Net.getJson(Constant.getRewardsRecord,
							"sigen", Constant.sigen, "page", page + "",
							"currentPageNo", currentPageNo + "");
					// The first and last characters of the reply are dropped before parsing, so
					// the body must carry one wrapping character on each side of the JSON object.
					json = json.substring(1, json.length() - 1);
					Log.i("推荐记录", json);
					JSONObject object = new JSONObject(json);
					status = object.getString("status");
					message = object.getString("message");
					totalCount = object.getString("totalCount");
					JSONArray array_integrallist = object
							.getJSONArray("integrallist");
					// Rows are built only for status 10000 with a non-empty array. "ok" is still
					// sent in every other case, so the handler updates the views.
					if ("10000".equals(status)
							&& array_integrallist.length() > 0) {
						List<Map<String, Object>> logList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array_integrallist.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = (JSONObject) array_integrallist
									.opt(i);
							map.put("integral", obj.getString("integral")); // 积分
							map.put("type", obj.getString("type"));
							map.put("sysdate", obj.getString("sysdate")); // 时间
							logList.add(map);
						}
						newRows = logList;
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Sleeps 800 ms on the worker thread before reporting the failure.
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

	// 初始化控件
	private void initView(View v) {
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate800); // 设置动画
		// The footer widgets belong to footView, not to the fragment layout, so they are looked up
		// there. The footer stays hidden until a response shows that more rows exist.
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		mClickRefresh.setVisibility(View.GONE);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		mLV = (XListView) v.findViewById(R.id.listview);
		mLV.addFooterView(footView);
		// The list's own load-more is switched off, so paging happens only through the footer
		// click.
		mLV.setPullLoadEnable(false);
		mLV.setPullRefreshEnable(true);
		mLV.setXListViewListener(this);
		adapter = new TJrecordAdapter(getActivity(), list);
		mLV.setAdapter(adapter);
		mNoData = (TextView) v.findViewById(R.id.nodata);
		mNoNet = v.findViewById(R.id.nonet);
		// 重新加载
		v.findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A retry only starts when the network check passes. It resets to the
						// first page and uses the replacing dialog type.
						if (MyApplication.getInstance().checkNetworkState()) {
							page = 0;
							currentPageNo = 1;
							setData(TYPE_DIALOGREFRESH);
							mLV.setVisibility(View.VISIBLE);
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Adapter over the fragment's list. Each row is a map holding the integral, type and sysdate
	 * strings.
	 */
	class TJrecordAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;

		public TJrecordAdapter(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_tjrecord,
						null);
				holder = new ViewHolder();
				holder.integral = (TextView) convertView
						.findViewById(R.id.integral);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String money = "";
			// 判断字符串是否为空
			double jf = 0.0;
			// An empty, "null" or missing integral counts as 0.0. Other values are parsed as
			// doubles and shown with two decimals.
			if (!"".equals(list.get(position).get("integral"))
					&& !"null".equals(list.get(position).get("integral"))
					&& list.get(position).get("integral") != null) {
				jf = Double.parseDouble(list.get(position).get("integral") + "");
			}
			String type = "";
			// Type "8" shows a plus sign and type "10" a minus sign; for example, integral "12.5"
			// with type "10" gives "-12.50". Any other type leaves both the amount and the type
			// text empty.
			if ("8".equals(list.get(position).get("type"))) {
				type = "推荐好友购物";
				money = "+" + (String.format("%.2f", jf));
			} else if ("10".equals(list.get(position).get("type"))) {
				type = "推荐好友退款退货";
				money = "-" + (String.format("%.2f", jf));
			}
			holder.integral.setText(money);
			holder.type.setText(type);
			holder.time.setText(list.get(position).get("sysdate") + "");
			return convertView;
		}

		/**
		 * Cached on each row view through setTag, so recycled views skip findViewById.
		 */
		private class ViewHolder {
			TextView type, time, integral;
		}
	}

	// 点击加载更多按钮，分批加载数据
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves the current paging first so a failed request can restore it, then advances by one
		// page (offset +20, page number +1).
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			page = page + 20;
			currentPageNo = currentPageNo + 1;
			setData(TYPE_CLICKTOREFRESH);
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 0;
		currentPageNo = 1;
		setData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {
		
	}

	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		mClickRefresh.setVisibility(View.VISIBLE);
		// Not clickable until resetClickMore, so a second tap cannot advance the page again.
		mClickRefresh.setClickable(false);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources()
				.getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// Makes the footer clickable again, hides the icon and stops its spin once a load-more
		// request has finished.
		mClickRefresh.setClickable(true);
		mClickTV.setText("点击加载更多");
		mClickTV.setTextColor(getResources().getColor(
				R.color.text_lb));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
