/*
 * Lists people, each with a user name and registration date, in pages with pull-to-refresh and a
 * "load more" footer. setData runs one request on a three-thread pool, sending sigen with the
 * paging values page and currentPageNo. The worker stores status, message, totalCount and the
 * parsed rows in fields, then posts "ok" or "no" to a Handler created on the main thread. The
 * Handler merges the rows into the list shared with the adapter and chooses which of the list,
 * no-data, no-network and footer views to show. Pull-to-refresh and the retry button restart from
 * the first page. A footer tap advances one page after saving the old paging values, so a failed
 * request can roll them back.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐人员
 */

public class TJpersonFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	private ExecutorService fixedThreadPool;
	private LayoutInflater inflater;
	/**
	 * Written by the worker from the latest reply and read by the Handler after the message
	 * arrives. The Handler treats both "10000" and "20000" as success, but rows are parsed only
	 * for "10000".
	 */
	private String status, message, totalCount;

	// 起始偏移量，每次加载更多增加20
	private int page = 0;
	/**
	 * Value of page before the last footer tap, restored if that request fails.
	 */
	private int copyPage = 0;

	// 当前页码
	private int currentPageNo = 1;
	/**
	 * Value of currentPageNo before the last footer tap, restored together with copyPage on
	 * failure.
	 */
	private int copyCPN = 1;

	private XListView mLV;
	private View footView;
	private ImageView mClickIV;
	private Animation anim;
	private RelativeLayout mClickRefresh;
	private TextView mNoData, mClickTV;
	private View mNoNet;
	private TJpersonAdapter adapter;

	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 子线程取到的新数据，由handler在主线程加入list
	private List<Map<String, Object>> newRows;

	/**
	 * TYPE_DIALOGREFRESH is the initial and retry load, TYPE_CLICKTOREFRESH the footer tap and
	 * TYPE_PULLTOREFRESH the pull gesture. The first and last replace the list; the footer tap
	 * appends to it.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tj_base, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fixedThreadPool = Executors.newFixedThreadPool(3);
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

	private void setData(final int type) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that comes after the screen was left is dropped: the fragment has no
				// activity any more, so its context and resources cannot be reached.
				if (getActivity() == null) {
					return;
				}
				String ret = (String) msg.obj;
				if ("ok".equals(ret)) {
					// newRows is null when the reply had no rows or a status other than "10000";
					// the list is then left as it was, even on a refresh.
					if (newRows != null) {
						// Both full reloads start at page 0, so their rows replace the list, while
						// a footer tap appends the next page.
						if (type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH) {
							list.clear();
						}
						list.addAll(newRows);
						// Cleared so a later message cannot add the same rows twice.
						newRows = null;
					}
					if ("10000".equals(status) || "20000".equals(status)) {
						// The footer stays visible while fewer rows are shown than totalCount
						// reports. With totalCount "45" and pages of 20, 20 and 40 rows keep the
						// footer and 45 rows hide it.
						if (!"0".equals(totalCount) && totalCount != null && !"null".equals(totalCount)
								&& !"".equals(totalCount)) {
							if (list.size() < Integer.parseInt(totalCount)) {
								mClickRefresh.setVisibility(View.VISIBLE);
							} else {
								mClickRefresh.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} else {
							mLV.setVisibility(View.GONE);
							mNoData.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtil.showToast(getActivity(), message);
						mClickRefresh.setVisibility(View.GONE);
					}

				} else if ("no".equals(ret)) {
					// A failed footer tap keeps the rows already shown and rolls the paging back,
					// so the next tap asks for the same page again. Any other failed load replaces
					// the list with the no-network panel.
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
				
				// Ends the pull gesture or restores the footer after both success and failure.
				if (type == TYPE_PULLTOREFRESH) {
					mLV.stopRefresh();
				} else if (type == TYPE_CLICKTOREFRESH) {
					resetClickMore();
				}
			}
		};

		// The footer is locked and animated before the request is queued.
		if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}

		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String result = Net.getJson(Constant.getReferralBonuses, "sigen", Constant.sigen,
						"page", page + "", "currentPageNo", currentPageNo+"");
					// Strips the first and last character of the reply so the rest parses as one
					// JSON object.
					result = result.substring(1, result.length() - 1);
					Log.i("推荐人数", result);
					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					totalCount = jsonObject.getString("totalCount");
					if ("10000".equals(status)) {
						JSONArray jsonArray = jsonObject.getJSONArray("integrallist");
						if (jsonArray.length() > 0) {
							List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jo = (JSONObject) jsonArray.opt(i);
								map.put("username", jo.getString("username"));
								map.put("regdate", jo.getString("regdate"));
								reqList.add(map);
							}
							// Rows are handed over through newRows instead of being added to list
							// here, so the list the adapter reads only changes on the main thread.
							newRows = reqList;
						}
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// A missing network is reported after an 800 ms pause.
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

	private void initView(View v) {
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate800);
		// The footer controls live in footView, which onViewCreated inflates before calling
		// initView; that order must be kept.
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation at a constant speed.
		anim.setInterpolator(lin);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);

		mLV = (XListView) v.findViewById(R.id.listview);
		mLV.addFooterView(footView);
		// More rows are loaded through the footer tap, not through the list's own pull-up.
		mLV.setPullLoadEnable(false);
		mLV.setPullRefreshEnable(true);
		mLV.setXListViewListener(this);
		// The adapter holds the same list object that the Handler clears and fills, so
		// notifyDataSetChanged is enough to show new rows, provided list is never reassigned.
		adapter = new TJpersonAdapter(getActivity(), list);
		mLV.setAdapter(adapter);
		mNoData = (TextView) v.findViewById(R.id.nodata);
		mNoNet = v.findViewById(R.id.nonet);
		v.findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry resets paging to the first page and reloads; it does nothing while the
				// network check fails.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// Saves the paging values, then advances by one page of 20 rows, so the Handler can
			// restore them if the request fails.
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
		// A pull restarts at the first page; the Handler then replaces the list with the reply's
		// rows.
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
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		mClickRefresh.setClickable(true);
		mClickTV.setText("点击加载更多");
		mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	class TJpersonAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private LayoutInflater layoutInflater;

		public TJpersonAdapter(Context context, ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_tjbase, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Concatenating with "" turns a missing value into the text "null" instead of
			// throwing.
			holder.name.setText("" + list.get(position).get("username"));
			holder.time.setText("" + list.get(position).get("regdate"));
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView time;
		}
	}
}
