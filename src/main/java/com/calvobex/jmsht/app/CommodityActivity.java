/*
 * Shows a goods home screen: a grid of goods fetched from a server endpoint chosen by the code
 * extra, and a pull-up footer that loads further pages. Header controls open the login, user,
 * pay-code and search screens. Requests run off the main thread. Each one parses the list_goods
 * array into maps and posts the additions to the main thread. It then sends an ok, ok1 or no
 * message to a Handler built on the main thread, which attaches or refreshes the adapter and
 * dismisses the progress dialog. MyGridViewAdapter binds each map to a reused item view.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.calvobex.jmsht.view.PullToRefreshView.OnFooterRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 商品首页
 * 
 */
public class CommodityActivity extends BaseFragmentActivity implements
		OnClickListener, OnFooterRefreshListener {
	private SlideShowView showView;
	private TextView textView4;
	private MyGridView gridView;
	private MyGridView gridView1;
	/**
	 * Backing data for the grid adapters; setGridView and updateData replace it, and the fetch
	 * helpers only append to it on the main thread.
	 */
	private ArrayList<Map<String, Object>> list3;
	private ArrayList<Map<String, Object>> list2;
	private LinearLayout mContainer = null;
	private ArrayList<Map<String, Object>> list6;
	private ArrayList<Map<String, Object>> fenleilist;
	/**
	 * Progress dialog for the current load; each load replaces it, and the matching handler
	 * dismisses it on success or failure.
	 */
	private AqProgressDialog dialog = null;
	private MyGridViewAdapter adapter;
	/**
	 * Four-thread pool shared by updateData, setData and footer paging; shut down in onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	private RotateAnimation animation;
	private int[] location;
	private ArrayList<Map<String, Object>> list;
	private PopupWindow mPopupWindow;
	private View view;
	private MyGridViewAdapter adapter1;
	private RotateAnimation animation1;
	private LinearLayout allmore;
	private RelativeLayout fenlei;
	private PullToRefreshView mPullToRefreshView;
	private RadioGroup rg;
	private CircleImageView userIc;
	private EditText searchEt;
	private ImageView search;
	/**
	 * Page counter for the category listing; starts at 1 because the first load asks for page 1,
	 * so the first footer pull asks for 2.
	 */
	private int pages = 1;
	/**
	 * Page counter for the search listing; it moves in step with pages.
	 */
	private int pages1 = 1;
	/**
	 * Intent extra that picks the listing endpoint: null or "3" use the all-goods URL, "1" the
	 * mall URL and "2" the merchants URL.
	 */
	private String code;
	/**
	 * When either name or text is non-empty, footer paging switches to the search endpoint and
	 * adapter1.
	 */
	private String name = "";
	private String text = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commodity_activity_layout);
		// 全局异常捕捉
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try{
		// Created before initView and setGridView because later loads queue their work on this
		// pool.
		fixedThreadPool = Executors.newFixedThreadPool(4);
		code = this.getIntent().getStringExtra("code");
			// initView must run first: setGridView's handler and setListener both use gridView.
			initView();
			setGridView();
			setListener();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// An empty sigen is treated as signed out (onClick sends that case to LoginActivity);
			// otherwise the cached avatar and pay-code background are shown.
			if(!"".equals(Constant.sigen)){
				userIc.setImageBitmap(Constant.userIc);
				Drawable btnDrawable =  getResources().getDrawable(R.drawable.paycode);
				textView4.setBackgroundDrawable(btnDrawable);
			}else{
				userIc.setImageResource(R.drawable.userheard);
			}
		}catch(OutOfMemoryError e){
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null) {
			// shutdown lets queued fetches finish but rejects new ones, so nothing can be
			// scheduled after this point.
			fixedThreadPool.shutdown();
		}
	}

	private void setListener() {
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("CommodityActivity",position+"");
				Intent i = new Intent(CommodityActivity.this,CommodityDetailActivity.class);
				// The cast needs the server to send id as a JSON number; a quoted id would reach
				// the map as a String and throw ClassCastException.
				int id1 = (Integer) list.get(position).get("id");
				i.putExtra("id", "" + id1);
				startActivity(i);
			}
		});
	}

	/**
	 * 适配器更新数据
	 */
	private void updateData(final String url, final String name, final String text) {
		// Starts a fresh list, so search results replace the category results rather than being
		// appended to them.
		list = new ArrayList<Map<String, Object>>();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// Builds adapter1 over list and attaches it to the grid; with zero results the
					// loop body never runs, so the grid keeps its previous adapter.
					for(int a = 0; a < list.size();a++){
						adapter1 = new MyGridViewAdapter(CommodityActivity.this, list);
						gridView.setAdapter(adapter1);
					}
					dialog.dismiss();
				} else if("no".equals(s)){
					dialog.dismiss();
					Toast.makeText(CommodityActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}

			}

		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the fixed value 8 as the page argument and 1 as the flag argument,
					// with name and text ahead of them.
					sendReq1(url, name, text, "8", "1");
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
	
	/***
	 * 发送请求方法
	 */
	private void sendReq1(String url, String name, String text, String page, String flag)
			throws Exception {
		String result = Net.getJson(url, name, text, "page", page, "flag", flag);
		// Drops the first and last character, so a body such as [{...}] becomes the single object
		// JSONObject expects; a body shorter than two characters throws, and the caller reports
		// that as failure.
		result = result.substring(1,result.length()-1);
		Log.i("首页数据123", result);
		JSONObject jsonObject0 = new JSONObject(result);
		JSONArray jsonArray0 = jsonObject0.getJSONArray("list_goods");
		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < jsonArray0.length(); j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// opt returns null for a non-object entry, which makes the next line throw and fails
			// the whole request.
			JSONObject jsonObject2 = (JSONObject) jsonArray0.opt(j);
			map.put("id", jsonObject2.get("id"));
			map.put("img", jsonObject2.getString("scopeimg"));
			map.put("name", jsonObject2.getString("name"));
			map.put("about", jsonObject2.getString("account"));
			map.put("integral", jsonObject2.getString("pay_integer"));
			map.put("pice", jsonObject2.getString("pay_maney"));
			reqList.add(map);
		}
		// Posting the append before the caller sends its handler message keeps the order on the
		// main queue, so the handler always sees the new rows.
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});

	}

	
	/**
	 * 适配器数据
	 */
	private void setGridView() {
		// New list for the first page; the adapter is created in the handler only after the rows
		// are added.
		list = new ArrayList<Map<String, Object>>();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					adapter = new MyGridViewAdapter(CommodityActivity.this, list);
					gridView.setAdapter(adapter);
					dialog.dismiss();
				} else if("no".equals(s)){
					dialog.dismiss();
					Toast.makeText(CommodityActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}

			}

		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The first load uses its own thread rather than the shared pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A code value other than null, "1", "2" or "3" sends no request but still
					// reports ok, so the grid is shown empty.
					if(code == null){
						sendReq(Constant.getAllGoodsList_url, "8", "1");
					}else if("1".equals(code)){
						sendReq(Constant.getMallgoods_url, "8", "1");
					}else if("2".equals(code)){
						sendReq(Constant.getMerchantsgoods_url, "8", "1");
					}else if("3".equals(code)){
						sendReq(Constant.getAllGoodsList_url, "8", "1");
					}
					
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
		}).start();
	}

	/***
	 * 发送请求方法
	 */
	private void sendReq(String url,String page,String flag)
			throws Exception {
		// The page argument goes under the key page and the flag argument under flag; footer
		// paging passes "8" as page and the counter as flag.
		String result = Net.getJson(url, "page", page, "flag", flag);
		result = result.substring(1,result.length()-1);
		Log.i("首页数据123", result);
		JSONObject jsonObject0 = new JSONObject(result);
		JSONArray jsonArray0 = jsonObject0.getJSONArray("list_goods");
		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < jsonArray0.length(); j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObject2 = (JSONObject) jsonArray0.opt(j);
			map.put("id", jsonObject2.get("id"));
			map.put("img", jsonObject2.getString("scopeimg"));
			map.put("name", jsonObject2.getString("name"));
			map.put("about", jsonObject2.getString("account"));
			map.put("integral", jsonObject2.getString("pay_integer"));
			map.put("pice", jsonObject2.getString("pay_maney"));
			reqList.add(map);
		}
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
		Log.i("wjy", list.size() + "");

	}

	/**
	 * Fills mContainer with one card per entry, sized to the window width minus 10 dp and a height
	 * of 150 dp.
	 */
	private void addView(ArrayList<Map<String, Object>> list) {
		mContainer.removeAllViews();
		int hei = DensityUtil.dip2px(this, 150);
		// Converts to dp, subtracts 10 and converts back; for example, 1080 px at density 3
		// becomes 360 dp, then 350 dp, then 1050 px.
		int wi = DensityUtil.px2dip(this, getWinWidth());
		wi = DensityUtil.dip2px(this, wi - 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wi,
				hei);
		View v = null;
		AsyncLoader loader = new AsyncLoader(this);
		for (int i = 0; i < list.size(); i++) {
			v = LayoutInflater.from(this).inflate(R.layout.topfragment_item1,
					null);
			ImageView img = (ImageView) v.findViewById(R.id.pic1);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView about = (TextView) v.findViewById(R.id.about);
			Button bt = (Button) v.findViewById(R.id.submit);
			loader.displayImage((String) list.get(i).get("img"), img);
			name.setText((CharSequence) list.get(i).get("name"));
			about.setText((CharSequence) list.get(i).get("about"));
			v.setLayoutParams(params);
			// Stores each button in the shared Constant.btn array by index, so a list longer than
			// that array would throw.
			Constant.btn[i] = bt;
			String id = (String) list.get(i).get("id");
			// The id entry must hold a numeric string; a non-numeric id throws
			// NumberFormatException here.
			final int intid = Integer.valueOf(id);
			bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", "" + intid);
					intent.setClass(CommodityActivity.this,
							CommodityDetailActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			mContainer.addView(v);
		}

	}

	/***
	 * 获取广告商品信息
	 * 
	 * @param index
	 */
	private void setData(final String index) {
		mContainer.removeAllViews();
		// Fresh list6 per call: the Constant slot is pointed at this same object, so it sees every
		// row added after the assignment.
		list6 = new ArrayList<Map<String, Object>>();
		int hei = DensityUtil.dip2px(this, 150);
		int wi = DensityUtil.px2dip(this, getWinWidth());
		wi = DensityUtil.dip2px(this, wi - 10);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wi,
				hei);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					AsyncLoader loader = new AsyncLoader(CommodityActivity.this);
					for (int i = 0; i < list6.size(); i++) {
						View v = LayoutInflater.from(CommodityActivity.this).inflate(R.layout.topfragment_item1,
								null);
						ImageView img = (ImageView) v.findViewById(R.id.pic1);
						TextView name = (TextView) v.findViewById(R.id.name);
						TextView about = (TextView) v.findViewById(R.id.about);
						Button bt = (Button) v.findViewById(R.id.submit);
						loader.displayImage((String) list6.get(i).get("img"), img);
						name.setText((CharSequence) list6.get(i).get("name"));
						about.setText((CharSequence) list6.get(i).get("about"));
						v.setLayoutParams(params);
						Constant.btn[i] = bt;
						String id = (String) list6.get(i).get("id");
						final int intid = Integer.valueOf(id);
						bt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("id", "" + intid);
								intent.setClass(CommodityActivity.this,
										CommodityDetailActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						mContainer.addView(v);
					}
				} else if("no".equals(s)){
					Toast.makeText(CommodityActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}

			}

		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The index is the only argument passed with the advert URL.
					String result = Net.getJson(Constant.getAdgoods_url, index);
					result = result.substring(1,result.length()-1);
					JSONObject jsonObject0 = new JSONObject(result);
					JSONArray jsonArray0 = jsonObject0
							.getJSONArray("list_goods");
					for (int j = 0; j < jsonArray0.length(); j++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject2 = (JSONObject) jsonArray0.opt(j);
						map.put("img", jsonObject2.getString("scopeimg"));
						map.put("name", jsonObject2.getString("name"));
						map.put("about", jsonObject2.getString("account"));
						// The id is read as a string here, which is what the Integer.valueOf parse
						// in the handler expects.
						map.put("id", jsonObject2.getString("id"));
						list6.add(map);
						// Reassigned on every row, but always to the same list6 object; an index
						// outside "1" to "5" caches nothing.
						if ("1".equals(index)) {
							Constant.list1 = list6;
						} else if ("2".equals(index)) {
							Constant.list2 = list6;
						} else if ("3".equals(index)) {
							Constant.list3 = list6;
						} else if ("4".equals(index)) {
							Constant.list4 = list6;
						} else if ("5".equals(index)) {
							Constant.list5 = list6;
						}
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Physical width in pixels of the default display, used to size the advert cards.
	 */
	private int getWinWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private void initView() {
		showView = (SlideShowView) findViewById(R.id.slideshowView);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView4.setOnClickListener(this);
		gridView = (MyGridView) findViewById(R.id.gridView);
		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		searchEt = (EditText)findViewById(R.id.searchEt);
		searchEt.setOnClickListener(this);
		search = (ImageView)findViewById(R.id.search);
		search.setOnClickListener(this);
		rg = (RadioGroup)findViewById(R.id.radioGroup);
		mContainer = (LinearLayout) findViewById(R.id.container);
		userIc = (CircleImageView)findViewById(R.id.userIc);
		// Shows the cached avatar only when signed in; an OutOfMemoryError keeps the layout's
		// default image.
		if(!"".equals(Constant.sigen)){
			try{
				userIc.setImageBitmap(Constant.userIc);
			}catch(OutOfMemoryError e){
				
			}
			
		}
		userIc.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userIc:
			// The empty sigen check routes to login; otherwise the sigen and username are passed
			// on to the user screen.
			if("".equals(Constant.sigen)){
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				Intent userIntent = new Intent(this, UserActivity.class);
				userIntent.putExtra("sigen", Constant.sigen);
				userIntent.putExtra("userName", Constant.username);
				startActivity(userIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.textView4:
			Intent payIntent = new Intent();
			payIntent.setClass(this, PayCodeActivity.class);
			startActivity(payIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Tapping the search field and tapping the search icon both open SearchActivity instead of
		// searching in place.
		case R.id.searchEt:
			Intent searchIntent = new Intent(CommodityActivity.this,SearchActivity.class);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.search:
			Intent searchIntent1 = new Intent(CommodityActivity.this,SearchActivity.class);
			startActivity(searchIntent1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pages++;
		pages1++;
		Log.i("wjy","page6++"+pages);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("wjy","run()++++");
				// Ends the footer spinner at once; the progress dialog shows progress for the
				// actual load.
				mPullToRefreshView.onFooterRefreshComplete();
				final String p = String.valueOf(pages);
				final String p1 = String.valueOf(pages1);
				dialog = new AqProgressDialog(CommodityActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						Log.i("wjy","run()-----");
						try {
							// With no search terms the next category page is fetched and reported
							// as ok; otherwise the next search page is fetched from
							// getgoodsbytid_url and reported as ok1.
							if("".equals(name)&&"".equals(text)){
							if(code == null){
								sendReq(Constant.getAllGoodsList_url, "8", p);
							}else if("1".equals(code)){
								sendReq(Constant.getMallgoods_url, "8", p);
							}else if("2".equals(code)){
								sendReq(Constant.getMerchantsgoods_url, "8", p);
							}else if("3".equals(code)){
								sendReq(Constant.getAllGoodsList_url, "8", p);
								Log.i("wjy", "3.equals(code");
							}
							
									Message msg = new Message();
									msg.obj = "ok";
									handler1.sendMessage(msg);
							}else{
								sendReq1(Constant.getgoodsbytid_url, name, text, "8", p1);
								Message msg = new Message();
								msg.obj = "ok1";
								handler1.sendMessage(msg);
							}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.obj = "no";
						handler1.sendMessage(msg);
					}
				}
			});
			}

			// Created inside the posted runnable, which runs on the main thread, so its messages
			// are handled there; the worker reaches it through the closure.
			final Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				Log.i("wjy", "handleMessage(Message ");
				String s = (String) msg.obj;
				try {
					if ("ok".equals(s)) {
						// adapter is null if the first load failed, so the first successful page
						// creates it; later pages just notify the adapter of the rows already
						// appended to list.
						if (adapter == null) {
							adapter = new MyGridViewAdapter(CommodityActivity.this, list);
							gridView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
						// Checks whether the grid holds a multiple of eight rows; for example, 16
						// shows nothing, but 19 means the last page came back short and shows the
						// no-more-goods toast.
						if(list.size()%8 != 0){
							Toast.makeText(CommodityActivity.this, "已无更多商品", Toast.LENGTH_SHORT).show();
						}
				} else if("ok1".equals(s)){
					// Depends on updateData having already built adapter1; any exception here is
					// caught below and the dialog stays open.
					adapter1.notifyDataSetChanged();
					dialog.dismiss();
					if(list.size()%8 != 0){
						Toast.makeText(CommodityActivity.this, "已无更多商品", Toast.LENGTH_SHORT).show();
					}
				}else if("no".equals(s)){
					pages--;
					pages1--;
					dialog.dismiss();
					Toast.makeText(CommodityActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			};
		}, 0);
	}
	
	/**
	 * Grid adapter over a list of maps that it holds directly, so rows appended to that list
	 * appear after notifyDataSetChanged.
	 */
	class MyGridViewAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;
		private ArrayList<Map<String, Object>> list;
		private Context context;

		public MyGridViewAdapter(Context context,ArrayList<Map<String, Object>> list){
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}
		
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Always 0; the grid's click listener reads the id from list by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches the child views in a ViewHolder only for new rows; recycled rows
			// reuse the holder from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.merchandise_item,
						null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.about = (TextView) convertView.findViewById(R.id.about);
				holder.integral = (TextView) convertView.findViewById(R.id.pay_integral);
				holder.pice = (TextView) convertView.findViewById(R.id.pay_maney);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is rebound on each call, so a recycled row never shows data from its
			// earlier position.
			loader.displayImage((String) list.get(position).get("img"), holder.imgIcon);
			holder.name.setText((CharSequence) list.get(position).get("name"));
			holder.about.setText((CharSequence) list.get(position).get("about"));
			holder.integral.setText((CharSequence) list.get(position).get("integral"));
			holder.pice.setText((CharSequence) list.get(position).get("pice"));
			return convertView;
		}

		private class ViewHolder {
			ImageView imgIcon;
			TextView name;
			TextView about;
			TextView integral;
			TextView pice;
		}
		
	}
}
