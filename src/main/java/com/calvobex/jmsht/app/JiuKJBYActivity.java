/*
 * Shows a screen of goods loaded page by page from a JSON endpoint, drawn in a grid that sits in
 * the header of a pull-to-refresh XListView, with a "load more" footer below it. setGridView runs
 * each request on a worker from the thread pool, parses the items into maps and appends them to
 * the shared list on the main thread. It then sends "ok", "no" or "none" to a main-thread Handler,
 * which updates the grid, the dialog or refresh state and the footer. The paging state in page and
 * currentPageNo is changed by onClick and onRefresh before each load. A failed click-load restores
 * the backup copies.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.view.MyGridView;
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

public class JiuKJBYActivity extends Activity implements OnClickListener,IXListViewListener{
	protected static final String TAG = "九块九包邮";
	private HashMap<String, Object> map;
	private MyGridViewAdapter1 adapter;
	private ArrayList<Map<String, Object>> list;
	private ArrayList<Map<String, Object>> list0=new ArrayList<Map<String, Object>>();
	private MyGridView gridView1;
	private int id=0;
	private Button back;
	private XListView listview;
	private JSONArray jsonArray;
	private LayoutInflater inflater;
	private View titileView;
	private AqProgressDialog dialog=null;
	private ExecutorService fixedThreadPool;
	private static final int TYPE_DIALOGREFRESH=0;//弹对话框加载数据
	private static final int TYPE_CLICKTOREFRESH=1;//点击view刷新加载数据
	private static final int TYPE_PULLTOREFRESH=2;//下拉刷新加载数据
	private MyGridViewAdapter0 adapter0;
	private int page=0;
	private int copyPage=0;
	private int currentPageNo = 1;
	private int copyCPN;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	private View mNoNet;
	private View footView;
	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jkjby);
		// setContentView runs before super.onCreate, and requestFeature must come before
		// setContentView or it throws.
		super.onCreate(savedInstanceState);
//		注册App全局异常捕获类
		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the process-wide default uncaught handler each time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Each activity instance owns its own pool of 8 threads, shut down in onDestroy or by the
		// back key on the loading dialog.
		fixedThreadPool = Executors.newFixedThreadPool(8);//初始化定长线程池
		list=new ArrayList<Map<String,Object>>();
		inflater=LayoutInflater.from(JiuKJBYActivity.this);
		// The header holds the goods grid, and the footer holds the click-to-load view that
		// initview looks up.
		titileView = inflater.inflate(R.layout.jkjby_gridview, null);
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);;
		initview();
		setGridView(0);
		
	}
	@Override
	protected void onDestroy() {
		// shutdown lets a request already running finish but rejects new ones.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}
//点击之前post调用setgridview()方法，点击之后传递给setgridview一个参数作为加载对话框风格形式的区分
	private void setGridView(final int type) {
		 // Created on the calling thread, which is the main thread for every caller shown, so
		 // handleMessage runs on the UI thread.
		 @SuppressLint("HandlerLeak")
		final Handler handler=new Handler(){
			    public void handleMessage(android.os.Message msg) {
			    	String s=(String) msg.obj;
			    	// The footer is hidden at start and only appears once the first load reports a
			    	// result.
			    	mClickRefresh.setVisibility(View.VISIBLE);
			    	if("ok".equals(s)){
			    		listview.setVisibility(View.VISIBLE);
			    		for (int i = 0; i <list.size(); i++) {
			    			gridView1.setOnItemClickListener(new OnItemClickListener() {
				    			public void onItemClick(AdapterView<?> parent,
				    					View view, int position, long id) {
				    				// The position indexes the shared list directly, and the
				    				// numeric id travels as a string extra.
				    				Intent i = new Intent(JiuKJBYActivity.this,CommodityDetailActivity.class);
				    				i.putExtra("id", ""+list.get(position).get("id"));
				    				startActivity(i);
				    			}
			    			});
			    		}
						adapter.notifyDataSetChanged();
						if (list.size()>0) {
							// Keeps the id of the last loaded item (only logged).
							Map map=list.get(list.size()-1);
							JiuKJBYActivity.this.id=(Integer) map.get("id");
							Log.i("id", id+"");
						}
						// Each mode ends its own loading indicator: the dialog, the pull-refresh
						// header, or (for click mode) the footer reset below.
						if (type==TYPE_DIALOGREFRESH) {
							dialog.dismiss();
						}else if (type==TYPE_PULLTOREFRESH) {
							listview.stopRefresh();
						}
						resetClickMore();
					}else if ("no".equals(s)) {
						if(type==TYPE_DIALOGREFRESH){
							mNoNet.setVisibility(View.VISIBLE);
							dialog.dismiss();
						}else if(type==TYPE_PULLTOREFRESH){
							listview.stopRefresh();
							ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						}else if(type==TYPE_CLICKTOREFRESH){
							// Undo the paging advance made in onClick, so the next footer click
							// asks for the same page again.
							page=copyPage;
							currentPageNo=copyCPN;
							ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						}
						resetClickMore();
					}else if ("none".equals(s)) {
						if(type==TYPE_DIALOGREFRESH)
							dialog.dismiss();
						else{
							if(type==TYPE_PULLTOREFRESH)
								listview.stopRefresh();
							// For click or pull loads that return an empty array, the footer is
							// disabled and reads "no more data".
							refreshNoneData();
							mClickRefresh.setVisibility(View.VISIBLE);
						}
					}
			    };
		};
//		对话框方式加载时弹加载对话框
		if (type==TYPE_DIALOGREFRESH) {
			// A new dialog is built for every dialog-mode load, and the field keeps the latest one
			// for the handler to dismiss.
			dialog=new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					 if (keyCode == KeyEvent.KEYCODE_BACK) { 
	                        if ( event.getRepeatCount()== 0) { 
	                        	// Back on the dialog stops the pool and finishes the activity.
	                        	// Returning false leaves the key event unconsumed.
	                        	fixedThreadPool.shutdown();
	                        	AppManager.getAppManager().finishActivity();
	    						dialog.dismiss();
	                        } 
	                    }
					return false;
				}
			});
			dialog.show();
		}else if (type==TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		fixedThreadPool.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				HashMap<String, Object> map=new HashMap<String, Object>();
				try {
				// page is an item offset and currentPageNo a page number, both read from the
				// fields when the task runs.
				String result=Net.getJson(Constant.getNineGoods,"page",page+"",
						"currentPageNo",currentPageNo+"");
				// Drops the first and last character of the response before parsing it as a JSON
				// object. A null or empty response throws and is reported as "no".
				result=result.substring(1, result.length()-1);
				Log.i("九块九包邮商品", result);
				JSONObject jsonobject = new JSONObject(result);
				map.put("status", jsonobject.getString("status"));
				JSONArray jsonArray = jsonobject.getJSONArray("nineGoodsList");
				// An empty item array is sent as "none", so the list keeps what it already shows.
				if(jsonArray.length()>0){
					List<Map<String, Object>> reqList=new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						map=new HashMap<String, Object>();
						JSONObject object=(JSONObject) jsonArray.opt(i);
						map.put("id", object.getInt("id"));
						map.put("scopeimg", object.getString("scopeimg"));
						map.put("amount", object.getString("amount"));
						map.put("name", object.getString("name"));
						map.put("pay_maney", object.getString("pay_maney"));
						reqList.add(map);
					}
					// Posted to the main queue before the handler message is sent, so the list is
					// already changed when handleMessage calls notifyDataSetChanged.
					runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
						@Override
						public void run() {
							// Pull refresh and dialog loads replace the list, while click loads
							// append the next page to it.
							if(type==TYPE_PULLTOREFRESH||type==TYPE_DIALOGREFRESH)
								list.clear();
							list.addAll(reqList);
						}
					});
					Message message=new Message();
					message.obj="ok";
					handler.sendMessage(message);
				}else{
					Message message=new Message();
					message.obj="none";
					handler.sendMessage(message);
				}
				} catch (NoNetException e) {
					e.printStackTrace();
					// Only the no-network failure waits 800 ms on the worker before reporting.
					SystemClock.sleep(800);
					Message message=new Message();
					message.obj="no";
					handler.sendMessage(message);
				} catch (Exception e) {
					// Other failures print the trace and are reported to the handler as a failed load.
					e.printStackTrace();
					Message message=new Message();
					message.obj="no";
					handler.sendMessage(message);
				}
			}
			
		});
		
	}

//	初始化view
	private void initview() {
		anim = AnimationUtils.loadAnimation(JiuKJBYActivity.this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		// The footer stays hidden until the first result arrives in the handler.
		mClickRefresh.setVisibility(View.GONE);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);//动画加载器（匀速）
		back=(Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);//添加大范围点击事件
		back.setOnClickListener(this);
		gridView1=(MyGridView) titileView. findViewById(R.id.gridView1);
		adapter=new MyGridViewAdapter1(JiuKJBYActivity.this, list);
		gridView1.setAdapter(adapter);
		listview = (XListView) findViewById(R.id.listview);
		listview.addHeaderView(titileView);
		listview.addFooterView(footView);
		// Loading more is done only through the footer click, so onLoadMore is left empty.
		listview.setPullLoadEnable(false);// 上拉加载更多
		listview.setPullRefreshEnable(true);// 下拉刷新
		listview.setXListViewListener(this);// 监听
		// The goods are drawn by the header grid, and the list's own rows come from list0.
		adapter0 = new MyGridViewAdapter0(JiuKJBYActivity.this,list0);
		listview.setAdapter(adapter0);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only when the network check passes. Otherwise the no-network view stays
				// visible.
				if(MyApplication.getInstance().checkNetworkState()){
					setGridView(TYPE_DIALOGREFRESH);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}

//	点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.click_view:
//			备份数据以防点击加载更多时出错时使用
			copyPage=page;
			copyCPN=currentPageNo;
			// Steps by 12, the size that resetClickMore treats as a full page. For example, the
			// first click moves page 0→12 and currentPageNo 1→2.
			page = page + 12;
			currentPageNo = currentPageNo + 1;
			setGridView(TYPE_CLICKTOREFRESH);// 点击加载更多
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onLoadMore() {
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Back to the first page. The handler clears the list when this load succeeds.
		page=0;
		currentPageNo=1;
		setGridView(TYPE_PULLTOREFRESH);// 下拉刷新
	}

//	没有数据时修改快速点击view的背景
	private void refreshNoneData() {
		// Disabling clicks stops further load-more requests until resetClickMore enables them
		// again.
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
//	开启快速点击timeview动画
	@SuppressLint("ResourceAsColor") 
	private void clickViewRunAnim() {
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if(anim!=null){//先判断动画是否初始化完毕
			mClickIV.startAnimation(anim);
		}
	}
//	还原快速点击timeview状态
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// A size that is a multiple of 12 is taken as full pages, so more may exist. For example,
		// 24 items enable the footer and 20 disable it. An empty list (0 % 12 == 0) also enables
		// it.
		if(list.size() % 12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The spinner started by clickViewRunAnim is hidden and stopped in both branches.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	/**
	 * 初始化对应listView的适配器
	 */
	class MyGridViewAdapter0 extends BaseAdapter 
	{
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;
		private Context context;
		private ArrayList<Map<String, Object>> list;
	
		public MyGridViewAdapter0(final Context context, ArrayList<Map<String, Object>> list)
		{
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}
	
		@Override
		public int getCount() 
		{
			return list.size();
		}
	
		@Override
		public Object getItem(int paramInt) 
		{
			return list.get(paramInt);
		}
	
		@Override
		public long getItemId(int paramInt) 
		{
			return paramInt;
		}
	
		@Override
		public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) 
		{
			ViewHolder holder;
	
			if (convertView == null) 
			{
				convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
	
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows come back as inflated merchandise_item1 views with no data bound to them.
			return convertView;
		}
	
	
		private class ViewHolder 
		{
		}
	}
	
	/**
	 * 九块九包邮商品网格适配器
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;
		private Context context;
		private ArrayList<Map<String, Object>> data;
	
		public MyGridViewAdapter1(final Context context, ArrayList<Map<String, Object>> data) {
			this.context = context;
			// data is the activity's own list object (passed in initview), so changes made there
			// show after notifyDataSetChanged.
			this.data = data;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}
	
		@Override
		public int getCount() {
			return data.size();
		}
	
		@Override
		public Object getItem(final int idx) {
			return data.get(idx);
		}
	
		@Override
		public long getItemId(final int idx) {
			return idx;
		}
	
		@Override
		public View getView(final int idx, View convertView, final ViewGroup parent) 
		{
			ViewHolder holder;
	
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.jkjby_item, null);
	
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled view opens the item it now
			// shows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(JiuKJBYActivity.this, CommodityDetailActivity.class);
					intent.putExtra("id", ""+list.get(idx).get("id"));
					startActivity(intent);
				}
			});
			// Inside this adapter, list refers to the activity's list, the same object as data. A
			// value that is not numeric throws NumberFormatException.
			double pay_maney=Double.parseDouble(""+list.get(idx).get("pay_maney"));
			// For example, a stored "9.9" is parsed to 9.9 and shown as "¥9.90元".
			String pay_maney_str = String.format("%.2f", pay_maney);//保留两位小数
			holder.tv_price.setText("¥"+pay_maney_str+"元");
			loader.displayImage((String)data.get(idx).get("scopeimg"), holder.iv);
			holder.tv_content.setText((String)data.get(idx).get("name"));
			holder.tv_person.setText((String)list.get(idx).get("amount")+"人付款");
			
			return convertView;
		}
	
		private class ViewHolder 
		{
			ImageView iv;
			TextView tv_content;
			TextView tv_person;
			TextView tv_price;
		}
	}

}
