/*
 * Lists VIP cards fetched from the server with the sigen extra, appends further cards when the
 * list is pulled to load more, and lets the user open a card's merchant or delete a card. Each
 * network call runs on a three-thread pool and reports back by posting the string "ok" or "no" to
 * a Handler on the main thread, which updates the list and closes the progress dialog. The fields
 * list, pages, dialog and deleteResult are shared between pool threads and the main thread.
 * getData starts a fresh list from the first request, while onLoadMore appends to the list the
 * current adapter already shows.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVipCardActivity extends BaseFragmentActivity implements
		OnClickListener, IXListViewListener {

	private Button back;
	private XListView cardList;
	private Handler mHandler;
	private ExecutorService fixedThreadPool;
	/**
	 * Token from the launching Intent, sent with every list and delete request.
	 */
	private String sigen;
	private VipListViewAdapter adapter;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Progress dialog of the latest request; each request replaces it, and each Handler dismisses
	 * whatever the field holds when its reply arrives.
	 */
	private AqProgressDialog dialog = null;
	private HashMap<String, Object> resultMap;
	/**
	 * Scratch map reused by sendReq; a new map is put here for each parsed row before it is added.
	 */
	private HashMap<String, Object> item;
	/**
	 * Status and message of the last delete reply, written on a pool thread and read by the delete
	 * Handler.
	 */
	private HashMap<String, String> deleteResult;
	/**
	 * Value sent as the flag parameter by the next load-more. getData resets it to 1 and each
	 * successful sendReq adds one, so after the first load it is 2 and the first load-more sends
	 * flag 2.
	 */
	private int pages = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myvipcard_activity_layouy);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());// 注册App异常崩溃处理器
		AppManager.getAppManager().addActivity(this);// 加入Activity堆栈顶部,为了可以更好的管理界面
		// Any exception while reading the extra or wiring views is only logged, so the screen can
		// stay without data or listeners.
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			sigen = getIntent().getStringExtra("sigen");
			initView();
			getData();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null) {
			// shutdown lets already-submitted requests finish but rejects new ones.
			fixedThreadPool.shutdown();
		}
	}
	private void setListener(){
		cardList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The clicked position is reduced by one before indexing list. A non-numeric
					// mid throws NumberFormatException, which is logged, and no screen opens.
					String mid0 = (String) list.get(position-1).get("mid");
					int mid = Integer.parseInt(mid0);
					Intent i = new Intent(MyVipCardActivity.this, MerchantDetailActivity.class);
					i.putExtra("id", mid + "");
					i.putExtra("tabIndex", 1);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void getData() {
		// Created on the main thread, so its messages run there; "ok" wraps the freshly loaded
		// list in a new adapter, and "no" shows a connection-failure toast.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					adapter = new VipListViewAdapter(MyVipCardActivity.this,list);
					cardList.setAdapter(adapter);
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败...",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		dialog = new AqProgressDialog(MyVipCardActivity.this);
		dialog.show();
		fixedThreadPool.execute(new Runnable() { 
			@Override
			public void run() {
				// A new list is built on each call, so a reload after a delete replaces the shown
				// rows instead of appending to them.
				resultMap = new HashMap<String, Object>();
				list = new ArrayList<HashMap<String, Object>>();
				pages = 1;
				try {
					// Sends page "4" and flag "1"; any network, trimming or JSON error lands in
					// the catch and posts "no".
					sendReq("4", "1");
					Message msg = new Message();
					msg.obj = "ok";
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
	 * 请求网络解析json
	 * @throws Exception 
	 */
	private void sendReq(String page,String flag) throws Exception{
		String result = Net.getJson(Constant.queryUserVip_url, "sigen",sigen,"page",page,"flag",flag);
		// Strips one character from each end, so a reply like [{...}] is parsed as the object
		// {...}; a reply shorter than two characters throws StringIndexOutOfBoundsException.
		result = result.substring(1,result.length()-1); 
		JSONObject jsonObject = new JSONObject(result);
		// Both keys are required; getString throws if either is absent, which fails the whole
		// load.
		resultMap.put("status", jsonObject.getString("status"));
		resultMap.put("message", jsonObject.getString("message"));
		// Any missing key in a row aborts the whole parse, and list is left as it was.
		JSONArray jsonArray = jsonObject.getJSONArray("viplist");
		final ArrayList<HashMap<String, Object>> reqList = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<jsonArray.length();i++){
			item = new HashMap<String, Object>();
			// A non-object entry fails either this cast or the following getInt, aborting the
			// parse.
			JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
			// id and vid are read with getInt, the rest with getString; mid is parsed to an int
			// only when a row is clicked.
			item.put("id", jsonObject2.getInt("id"));
			item.put("vid", jsonObject2.getInt("vid"));
			item.put("mid", jsonObject2.getString("mid"));
			item.put("type", jsonObject2.getString("type"));
			item.put("getdate", jsonObject2.getString("getdate"));
			item.put("discount", jsonObject2.getString("discount"));
			item.put("consumetotal", jsonObject2.getString("consumetotal"));
			item.put("upgrade", jsonObject2.getString("upgrade"));
			item.put("vipphoto", jsonObject2.getString("vipphoto"));
			item.put("name", jsonObject2.getString("name"));
			reqList.add(item);
		}
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
		// pages advances only after a fully parsed reply, so a failed load-more sends the same
		// flag value again next time.
		pages++;
	}
	
	/**
	 * list_item控件
	 */
	private class ViewHolder{
		private ImageView cardImg;
		private TextView shopName;
		private TextView time;
		private TextView cardSort;
		private ImageView delete;
		private ImageView detail;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		cardList = (XListView) findViewById(R.id.cardList);
		// Pulling up triggers onLoadMore; onRefresh does nothing.
		cardList.setPullLoadEnable(true);
		cardList.setXListViewListener(this);
		// Main-thread Handler used only to post the load-more work.
		mHandler = new Handler();
	}

	/**
	 * Adapter over the list it was built with; getData creates a new adapter per reload, while
	 * onLoadMore adds to that same list and only notifies.
	 */
	class VipListViewAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private Context context;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater;
		private AsyncLoader loader;

		public VipListViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(context);
			loader = new AsyncLoader(context);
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled; otherwise the holder saved in its
			// tag is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vipcard_item, null);
				holder = new ViewHolder();
				holder.cardImg = (ImageView) convertView
						.findViewById(R.id.cardImg);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.cardSort = (TextView) convertView
						.findViewById(R.id.cardSort);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				holder.detail = (ImageView) convertView
						.findViewById(R.id.detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			loader.displayImage((String) data.get(position).get("vipphoto"),
					holder.cardImg);
			holder.shopName.setText((CharSequence) data.get(position).get("name"));
			holder.time.setText((CharSequence) data.get(position).get("getdate"));
			// The card label is the merchant name followed by the 体验卡 suffix.
			holder.cardSort.setText(data.get(position).get("name")+ "体验卡");
			// The listener is set again on each bind, so the position it captures matches the row
			// currently shown.
			holder.delete.setOnClickListener(new OnClickListener() {
				@SuppressLint("HandlerLeak")
				@Override
				public void onClick(View v) {
					// Created inside the click on the main thread. On "ok" it reloads the whole
					// list only when the delete reply's status is "10000"; any other status shows
					// a retry toast.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String s = (String) msg.obj;
							if ("ok".equals(s)) {
								// Dismissed first: getData puts its own dialog in the field.
								dialog.dismiss();
								if ("10000".equals(deleteResult.get("status"))) {
									getData();
									Toast.makeText(getApplicationContext(), "删除成功",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), "删除失败请重试",
											Toast.LENGTH_LONG).show();
								}
							} else if ("no".equals(s)) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "连接服务器失败...",
										Toast.LENGTH_LONG).show();
							}
						}
					};
					dialog = new AqProgressDialog(MyVipCardActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					fixedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							deleteResult = new HashMap<String, String>();
							try {
								// The delete targets the row's vid, sent as the id parameter.
								String vid = ""+data.get(position).get("vid");
								String result = Net.getJson(Constant.delUserVip_url,"sigen",sigen,"id",vid);
								// Same one-character trim on each end as the list reply.
								result = result.substring(1,result.length()-1);
								JSONObject jsonObject = new JSONObject(result);
								deleteResult.put("status",jsonObject.getString("status"));
								deleteResult.put("message",jsonObject.getString("message"));
								Message msg = new Message();
								msg.obj = "ok";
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
			});
			holder.detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A non-numeric mid is not caught here and reaches the uncaught-exception
					// handler installed in onCreate.
					String mid0 = (String) list.get(position).get("mid");
					int mid = Integer.parseInt(mid0);
					Intent i = new Intent(MyVipCardActivity.this, MerchantDetailActivity.class);
					i.putExtra("id", mid + "");
					i.putExtra("tabIndex", 1);
					startActivity(i);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
	}
	/**
	 * Pull-down refresh does nothing.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Posted with zero delay to the main looper, so the dialog and the Handler below are
		// created on the main thread.
		mHandler.postDelayed(new Runnable() {
			// Field of the Runnable, built on the main thread; "ok" only notifies the existing
			// adapter, since sendReq has already queued the new rows onto list.
			final Handler reloadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String s = (String) msg.obj;
					if ("ok".equals(s)) {
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					} else if ("no".equals(s)) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "连接服务器失败...",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			@Override
			public void run() {
				// Ends the list's refresh and load-more states before the request starts, so only
				// the dialog shows progress.
				onLoad();
				// Read on the main thread before the task runs, so the request uses the value left
				// by the last successful load.
				final String p = String.valueOf(pages);
				dialog = new AqProgressDialog(MyVipCardActivity.this);
				dialog.show();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Arguments as in getData: page "4" and the counter as flag.
							sendReq("4", p);
							Message msg = new Message();
							msg.obj = "ok";
							reloadHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = "no";
							reloadHandler.sendMessage(msg);
						}
					}
				});
			}
		}, 0);
	}

	private void onLoad() {
		cardList.stopRefresh();
		cardList.stopLoadMore();
	}
}
