/*
 * Shows a strip of advertised goods with five tabs above a grid of merchant VIP cards, all loaded
 * from the server on a pool of three worker threads. Each request runs on the pool, strips the
 * outer quotes from the JSON reply and parses it, then posts "ok" or "no" to a Handler created on
 * the main thread. That Handler updates the views and dismisses the progress dialog. A tab whose
 * cached list in Constant is non-null is drawn at once by addView; otherwise setData fetches it.
 * The grid grows through sendReq, which appends to the shared list field on the main thread and
 * advances pages.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.DensityUtil;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;
import com.calvobex.jmsht.view.MyGridView;
import com.calvobex.jmsht.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantVipListActivity extends BaseFragmentActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Shared by getData, setData and footer refresh, and shut down in onDestroy, so every execute
	 * call relies on onCreate having created it.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * Last tab list loaded by setData; it is replaced only when that request's Handler receives
	 * "ok".
	 */
	private ArrayList<Map<String, Object>> list6;
	private LinearLayout mContainer = null;
	private MyGridView gridView;
	private LinearLayout topLin;
	private RadioGroup rg;
	private CircleImageView userIc;
	private ImageView search;
	private EditText searchEt;
	
	/**
	 * initView must run first because setData, addView, setTop and getData all use the views it
	 * looks up, and the pool must exist before getData or setData queue work. An exception is only
	 * printed, which leaves the screen partly set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantviplist_activity_layout);
		
		// Sets the default handler for uncaught exceptions on every thread of the process, not
		// just for this activity.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		
		try{
			fixedThreadPool = Executors.newFixedThreadPool(3);
			
			initView();
			if(Constant.list1 == null){
				setData("1");
			}else{
				addView(Constant.list1);
			}
			setTop();
			getData();
			setListener();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void onResume() {
		super.onResume();
		try{
			// An empty Constant.sigen means no signed-in user, so the default avatar is shown;
			// doing this in onResume picks up a login made in another activity. An
			// OutOfMemoryError while setting the bitmap is caught and the previous image stays.
			if(!"".equals(Constant.sigen)){
				userIc.setImageBitmap(Constant.userIc);
			}else{
				userIc.setImageResource(R.drawable.userheard);
			}
		}catch(OutOfMemoryError e1){}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The null check covers onCreate failing before the pool was created; shutdown lets queued
		// tasks finish but refuses new ones.
		if(fixedThreadPool != null){
			fixedThreadPool.shutdown();
		}
	}
	
	private PullToRefreshView mPullToRefreshView;

	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list field, which the adapter shares as the same ArrayList
				// instance; "id" holds the Integer that sendReq read from "mid".
				int id1 = (Integer) list.get(position).get("id");
				Intent intent = new Intent(MerchantVipListActivity.this, MerchantDetailActivity.class);
				intent.putExtra("id", "" + id1);
				intent.putExtra("tabIndex", 1);
				startActivity(intent);
			}
	    });
	}
	
	/**
	 * Next value sent by footer refresh. It starts at 1 and is raised by every sendReq that parses
	 * successfully, so the first load uses "1", pages becomes 2, and the first footer refresh
	 * sends "2".
	 */
	private int pages = 1;
	private AqProgressDialog dialog = null;
	private ArrayList<Map<String, Object>> list;
	private MyCardGridViewAdapter adapter;
	private void getData() {
		// The adapter is built on this new empty list only once "ok" arrives.
		list = new ArrayList<Map<String, Object>>();
		// The dialog field is about to be overwritten, so any dialog it still points to is closed
		// first.
		if (dialog != null) dialog.dismiss();
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if("ok".equals(s)){
					adapter = new MyCardGridViewAdapter(MerchantVipListActivity.this,list);
					gridView.setAdapter(adapter);
					dialog.dismiss();
				}else if("no".equals(s)){
					dialog.dismiss();
					Toast.makeText(MerchantVipListActivity.this, "连接服务器失败...", Toast.LENGTH_SHORT).show();
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try{
					// sendReq only posts list.addAll to the main thread. The "ok" message is
					// posted afterwards to the same main looper, so the items are added before the
					// Handler creates the adapter.
					sendReq("6","1");
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Fetches one batch of merchant VIP cards and builds one map per card with keys "img", "id"
	 * (an int) and "name". It throws on a network or parse failure; in that case list and pages
	 * are left unchanged. Callers pass "6" as page and the pages counter as flag.
	 */
	private void sendReq(String page,String flag) throws Exception{
		String result = Net.getJson(Constant.getMoreMerchantsVipcard_url,"page",page,"flag",flag);
		//去除字符串首尾的双引号
		result = result.substring(1, result.length()-1);
		JSONArray jsonArray = new JSONObject(result).getJSONArray("merchants_vipcard");
		String imgs[] = new String[jsonArray.length()];

		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			imgs[i] = jsonObject.getString("vipphoto");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", imgs[i]);
			map.put("id", jsonObject.getInt("mid"));
			map.put("name", jsonObject.getString("name"));
			reqList.add(map);
		}
		// The list is changed only on the main thread, the same thread on which the adapter reads
		// it.
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
		// This runs on the worker thread right away, before the posted append has run.
		pages++;
	}
	
	/**
	 * Draws a cached tab list synchronously. The parameter hides the list field, so the grid data
	 * is not touched here.
	 */
	private void addView(ArrayList<Map<String, Object>> list) {
		mContainer.removeAllViews();
		int hei = DensityUtil.dip2px(this, 150);
		int wi = DensityUtil.px2dip(this, getWinWidth());
		// Takes 10 off the window width in dip units, unlike setData, whose rows use the full
		// window width in pixels.
		wi = DensityUtil.dip2px(this, wi-10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wi, hei);
		AsyncLoader loader = new AsyncLoader(this);
		for (int i = 0; i < list.size(); i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.topfragment_item1, null);
			ImageView img = (ImageView) v.findViewById(R.id.pic1);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView about = (TextView) v.findViewById(R.id.about);
			Button bt = (Button) v.findViewById(R.id.submit);
			
			loader.displayImage(
							(String) list.get(i).get("img"), img);
			name.setText((CharSequence) list.get(i).get("name"));
			about.setText((CharSequence) list.get(i).get("about"));
			
			v.setLayoutParams(params);
			// Each row's button is stored at its position in the shared Constant.btn array.
			Constant.btn[i] = bt;
			//为btn设置点击监听器
			String id = (String) list.get(i).get("id");
			// id must be a numeric String; setData stores it with getString. A non-numeric value
			// throws NumberFormatException.
			final int intid = Integer.valueOf(id);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("id", "" + intid);
					intent.setClass(MerchantVipListActivity.this, CommodityDetailActivity.class);
					startActivity(intent);
				}
			});
			mContainer.addView(v);
		}
	}
	
	private void setTop() {
		// Radio buttons radio0 to radio4 map to tab indexes "1" to "5" and to caches
		// Constant.list1 to list5; any other id is ignored. In this activity setData fills only
		// list6, so a tab whose cache is null is fetched again every time it is selected.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				switch (id) {
				case R.id.radio0:
					if(Constant.list1 == null){
						setData("1");
					}else{
						addView(Constant.list1);
					}
					break;
				case R.id.radio1:
					if(Constant.list2 == null){
						setData("2");
					}else{
						addView(Constant.list2);
					}
					break;
				case R.id.radio2:
					if(Constant.list3 == null){
						setData("3");
					}else{
						addView(Constant.list3);
					}
					break;
				case R.id.radio3:
					if(Constant.list4 == null){
						setData("4");
					}else{
						addView(Constant.list4);
					}
					break;
				case R.id.radio4:
					if(Constant.list5 == null){
						setData("5");
					}else{
						addView(Constant.list5);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void setData(final String index) {
		// The old tab's rows disappear as soon as loading starts.
		mContainer.removeAllViews();
		// A fresh list per request, filled only by its own worker; the handler publishes it to
		// list6 when its message arrives.
		final ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		int hei = DensityUtil.dip2px(this, 150);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWinWidth(), hei);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if("ok".equals(s)){
					// If two tab requests overlap, each Handler clears the container and draws its
					// own items, so the response that arrives last stays on screen.
					list6 = items;
					mContainer.removeAllViews();
					AsyncLoader loader = new AsyncLoader(MerchantVipListActivity.this);
					for (int i = 0; i < list6.size(); i++) {
						View v = LayoutInflater.from(MerchantVipListActivity.this).inflate(
										R.layout.topfragment_item1, null);
						ImageView img = (ImageView) v.findViewById(R.id.pic1);
						TextView name = (TextView) v.findViewById(R.id.name);
						TextView about = (TextView) v.findViewById(R.id.about);
						Button bt = (Button) v.findViewById(R.id.submit);
						loader.displayImage(
								(String) list6.get(i).get("img"), img);
						name.setText((CharSequence) list6.get(i).get("name"));
						about.setText((CharSequence) list6.get(i).get("about"));
						v.setLayoutParams(params);
						Constant.btn[i] = bt;
						//为btn设置点击监听器
						String id = (String) list6.get(i).get("id");
						final int intid = Integer.valueOf(id);
						bt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("id", "" + intid);
								intent.setClass(MerchantVipListActivity.this, CommodityDetailActivity.class);
								startActivity(intent);
							}
						});
						mContainer.addView(v);
					}
					dialog.dismiss();
				}else if("no".equals(s)){
					dialog.dismiss();
					Toast.makeText(MerchantVipListActivity.this, "服务器连接失败", Toast.LENGTH_LONG).show();
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try{
					// The tab index is the only argument. The reply holds a "list_goods" array
					// whose "account" field is shown as the about text.
					String result = Net.getJson(Constant.getAdgoods_url, index);
					//去除字符串首尾多余的双引号
					result = result.substring(1, result.length()-1);
					JSONArray jsonArray = new JSONObject(result).getJSONArray("list_goods");
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						map.put("img", jsonObject.getString("scopeimg"));
						map.put("name", jsonObject.getString("name"));
						map.put("about", jsonObject.getString("account"));
						map.put("id", jsonObject.getString("id"));
						items.add(map);
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Width in pixels of the default display; both the rows and the grid cells are sized from it.
	 */
	private int getWinWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Registers this activity as the click listener for search and the avatar, and as the
	 * footer-refresh listener.
	 */
	private void initView() {
		searchEt = (EditText) findViewById(R.id.searchEt);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		userIc = (CircleImageView) findViewById(R.id.userIc);
		userIc.setOnClickListener(this);
		if(!"".equals(Constant.sigen)){
			try{
				userIc.setImageBitmap(Constant.userIc);
			}catch(OutOfMemoryError e){}
		}
		gridView = (MyGridView) findViewById(R.id.gridView);
		topLin = (LinearLayout) findViewById(R.id.topLin);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userIc:
			// With no signed-in user the avatar opens login; otherwise it opens UserActivity with
			// the sigen and user name.
			if("".equals(Constant.sigen)){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, UserActivity.class);
				intent.putExtra("sigen", Constant.sigen);
				intent.putExtra("userName", Constant.username);
				startActivity(intent);
			}
			break;
		case R.id.search:
			// The text is passed as typed, including when it is empty.
			String word = searchEt.getText().toString();
			Intent searchIntent = new Intent(this,CommodityActivity.class);
			searchIntent.putExtra("word", word);
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A delay of 0 moves the work to a later pass of the main message loop instead of running
		// it inside the refresh callback. The Handler below is built when this Runnable is
		// constructed, which happens on the main thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			final android.os.Handler handler = new android.os.Handler(){
				public void handleMessage(Message msg) {
					String s = (String) msg.obj;
					if("ok".equals(s)){
						// The adapter is created here if getData did not succeed.
						if(adapter == null){
							adapter = new MyCardGridViewAdapter(MerchantVipListActivity.this,list);
							gridView.setAdapter(adapter);
						}else{
							// Refreshing is enough because the adapter holds the same list
							// instance that sendReq appends to.
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}else if("no".equals(s)){
						dialog.dismiss();
						Toast.makeText(MerchantVipListActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
					}
				};
			};
			@Override
			public void run() {// 加载更多
				// The pull indicator is closed at once and the progress dialog takes its place.
				mPullToRefreshView.onFooterRefreshComplete();
				// The value is read before the request; because pages rises only on success, a
				// failed request is retried with the same number.
				final String p = String.valueOf(pages);
				dialog = new AqProgressDialog(MerchantVipListActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						try{
							sendReq("6", p);
							Message msg = new Message();
							msg.obj = "ok";
							handler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = "no";
							handler.sendMessage(msg);
						}
					}
				});
			}
		}, 0);
	}
	
	/**
	 * Binds maps with "img" and "name" keys to grid cells that are each half the window width.
	 */
	class MyCardGridViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		/**
		 * This is the reference passed in, so items appended to the activity's list appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private AsyncLoader loader;

		public MyCardGridViewAdapter(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(MerchantVipListActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Every item id is 0; clicks go by position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A cell is sized and given its holder only when it is inflated; recycled cells keep
			// both.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.vipcardimg_item,
						null);
				// The width is split in integer steps before scaling: for 1080 px, w = 530, 530/4
				// = 132, and 132*2.7 = 356.4, so h = 356.
				int w = (getWinWidth() - 20) / 2;
				int h = (int) (w / 4 * 2.7);
				convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.vipImg);
				holder.name = (TextView) convertView.findViewById(R.id.cardName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image is requested on every bind, including for recycled cells, so each cell
			// shows the image for its current position.
			loader.displayImage((String) list.get(position).get("img"),
					holder.imgIcon);
			holder.name.setText((CharSequence) list.get(position).get("name"));
			return convertView;
		}

		private class ViewHolder {
			ImageView imgIcon;
			TextView name;
		}
	}
}
