/*
 * Shows the user's refund and return orders in a pull-to-refresh list that pages in groups of 12
 * rows. setData sends the request on a three-thread pool and parses the "exchangelist" array into
 * one map per row. It applies the rows to the shared list on the UI thread, then sends "ok" or
 * "no" to a Handler that updates visibility, stops the active loading indicator and sets up the
 * "load more" footer. Paging depends on three fields kept in step: j (pages past the first), id
 * (last row id of a full page) and exchange_id (the cursor sent to the server). The inner adapter
 * renders each map and opens detail screens chosen by status.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.PreferencesHelper;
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

public class ReturnMoneyOrder extends Activity implements IXListViewListener,OnClickListener{

	protected static final String TAG = "退货订单";
	/**
	 * Three worker threads shared by setData and sendRequire, created in onCreate and shut down in
	 * onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * The same object is handed to AllListAdapter, so rows added here show up after
	 * notifyDataSetChanged; it is only mutated on the UI thread.
	 */
	private List<Map<String,Object>> list;
	private HashMap<String,Object> map,map2;
	private ProgressDialog dialog;
	private XListView exchangeList;//例表
	private AllListAdapter adapter;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private Animation anim;
	private View mNoNet;
	private ImageView mClickIV;
	private Handler mHandler;
	/**
	 * exchange_id is the paging cursor sent with each request: empty asks for the first page,
	 * onClick sets it from id, onRefresh clears it.
	 */
	private String sigen,exchange_id = "";
	/**
	 * Id of the last row, recorded only when the list exactly fills j + 1 pages of 12.
	 */
	private int id=0;
	private int j =0;//已点击加载的页数
	private PreferencesHelper ph;
	private Button back;
	private JSONArray jsonArray;
	private TextView text;
	private HashMap<String,Object> map1;
	private ArrayList<Map<String,Object>> list1;
	
	 // 对listView这个条目状态标记
    private static final int TYPE_DIALOGREFRESH = 0;
    /**
     * setData uses these to choose which loading indicator to start and stop; onCreate passes the
     * literal 0, which is TYPE_DIALOGREFRESH.
     */
    private static final int TYPE_CLICKTOREFRESH = 1;
    private static final int TYPE_PULLTOREFRESH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_returnmoneyorder);
		// 设置透明状态栏  
        MyApplication.getInstance().setTop(this.getApplicationContext());
        // 程序异常记录
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		// 获取线程池实例
		fixedThreadPool = Executors.newFixedThreadPool(3);
			
		ph = new PreferencesHelper(this,"anziDate");
		
		sigen = Constant.sigen;
		initView();
		// Runs after initView because setData needs list, adapter and the views that initView
		// creates.
		setData(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * type picks the loading indicator and whether the result replaces the list (dialog and pull
	 * refresh) or is appended to it (click to load).
	 */
	private void setData(final int type) {		
		// 创建Handler，将数据填充到ListView上
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if(("ok").equals(s)){
					exchangeList.setVisibility(View.VISIBLE);
					// An empty result shows the placeholder text and hides the list, and no scroll
					// listener is installed.
					if (list.size() == 0) {
						text.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
					}else{
						adapter.notifyDataSetChanged();
						if (list.size() > 0) {
							// 数据刚好满页时记录最后一条的id，用于加载下一页
							if (list.size() == (j + 1) * 12) {
								// Example: with j = 1 and 24 rows the 24th row's id becomes the
								// next cursor; with 17 rows id keeps its old value.
								Map<String, Object> map = ReturnMoneyOrder.this.list.get(list.size() - 1);
								id = Integer.parseInt(map.get("id")+"");
								Log.i("id", ""+id);
							}
						}
						// 加入滑动监听，主要是判断是不是滑动到最底部
						exchangeList.setOnScrollListener(new OnScrollListener() {
							public void onScrollStateChanged(AbsListView view, int state) {
								switch (state) {
								case SCROLL_STATE_IDLE:
									// 判断listview的最后一条可见条目是不是adapter的最后一条
									if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
										mClickRefresh.setVisibility(View.VISIBLE);
									} else {
										mClickRefresh.setVisibility(View.GONE);
									}
									break;
								default:
									break;
								}
							}
				
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							}
						});
					}
					// The dialog exists only for type 0 because it is created just below, so only
					// that type dismisses it.
					if(type == TYPE_DIALOGREFRESH){
						dialog.dismiss();
					}else if(type == TYPE_PULLTOREFRESH){
						exchangeList.stopRefresh();//停止刷新
					}else if(type == TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// Runs before the empty-page check so that refreshNoneData can override the
					// "load more" state it sets.
					resetClickMore();
					// 点击加载返回空页时，页数还原并显示没有更多数据
					if (type == TYPE_CLICKTOREFRESH && list.size() == j * 12) {
						// Example: j was 1 and the page came back empty, so the list still has 12
						// rows, 12 == 1 × 12, j goes back to 0, and the footer switches to "no
						// more data" even though resetClickMore had just made it clickable because
						// 12 % 12 == 0.
						j--;
						refreshNoneData();
					}
					// listView长度小于3时，点击区域消失
					if (list.size() < 3) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				}else if(("no").equals(s)){
					if(type == TYPE_DIALOGREFRESH){
						mNoNet.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
						dialog.dismiss();
					}else if(type == TYPE_PULLTOREFRESH){
						exchangeList.stopRefresh();//停止刷新
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}else if(type == TYPE_CLICKTOREFRESH){
						// Undoes the j++ from onClick so the same page can be asked for again.
						j--;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}
				
			}
		};
		
		// The dialog is created only in this branch, which is why only the dialog type dismisses
		// it in the handler.
		if(type == TYPE_DIALOGREFRESH){
			dialog = new AqProgressDialog(ReturnMoneyOrder.this);
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.show(); //启动dialog
		}else if(type == TYPE_CLICKTOREFRESH){
			clickViewRunAnim();
		}
		
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String status="";
					map1 = new HashMap<String,Object>();
					// status is always sent empty; exchange_id is read when the worker runs, not
					// when setData is called.
					String result = com.calvobex.jmsht.util.Net.getJson(Constant.RefundOrders,"sigen",sigen,"status",status,"exchange_id",exchange_id);
					// Drops the first and last characters before parsing; a response shorter than
					// two characters throws here and is reported as "no".
					result = result.substring(1, result.length()-1);
					Log.i("退款订单请求数据：", result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("exchangelist"); // 获取数据
			    	// A click-to-load request that returns no rows leaves the list untouched, but
			    	// the other types still go on, so an empty refresh clears the screen.
			    	if (jsonArray.length() > 0 || type != TYPE_CLICKTOREFRESH) {
			    		List<Map<String,Object>> reqList = new ArrayList<Map<String,Object>>();
				    	for (int i=0 ; i< jsonArray.length(); i++) {
						   JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);      //这里的opt返回JSONArray对应的Object
						   HashMap<String,Object> map2 = new HashMap<String,Object>();
						   map2.put("scopeimg", jsonObject2.getString("scopeimg"));//大图片
						   map2.put("paymoney", jsonObject2.getString("paymoney"));  //支付金额
						   map2.put("payintegral", jsonObject2.getString("payintegral"));    //支付积分
						   map2.put("number", jsonObject2.getString("number"));//购买数量
						   map2.put("totalfreight", jsonObject2.getString("totalfreight"));  //运费
						   map2.put("gid", jsonObject2.getString("gid"));  //商品id
						   map2.put("mid", jsonObject2.getString("mid")); //商家id
						   map2.put("name", jsonObject2.getString("name")); //产品名称
						   map2.put("logo", jsonObject2.getString("logo")); //商家logo图片
						   map2.put("id", jsonObject2.getString("id")); //订单id
						   map2.put("orderno", jsonObject2.getString("orderno")); //订单编号
						   map2.put("status", jsonObject2.getString("status")); //退货退款状态
						   map2.put("storename", jsonObject2.getString("storename")); //商家名称
						   // A JSON null comes back from getString as the text "null", which is
						   // replaced by "0.00" so the adapter can parse it as a number.
						   if("null".equals(jsonObject2.getString("pay_maney"))){
							   map2.put("pay_maney","0.00");
						   }else{
							   map2.put("pay_maney", jsonObject2.getString("pay_maney")); 
						   }
						   if("null".equals(jsonObject2.getString("pay_integer"))){
							   map2.put("pay_integer", "0.00");
						   }else{
							   map2.put("pay_integer", jsonObject2.getString("pay_integer")); 
						   }
						   // Stored under "attr", the key that getView reads.
						   map2.put("attr", jsonObject2.getString("attribute_str"));
						   reqList.add(map2);
					    } 
				    	// This runnable and handler.sendMessage both go to the main thread's queue
				    	// in that order, so the list is updated before handleMessage reads
				    	// list.size(); clearing here keeps the old rows on screen until the new
				    	// ones arrive.
				    	runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
				    		@Override
				    		public void run() {
						    	if(type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH){
						    		ReturnMoneyOrder.this.list.clear();
						    		j = 0;
						    	}
						    	ReturnMoneyOrder.this.list.addAll(reqList);
				    		}
				    	});
				    }
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms on the worker thread, not the UI thread, before reporting the
					// failure.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
				 catch (Exception e) {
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
		super.onDestroy();
		if (fixedThreadPool != null) {
			// shutdown lets tasks already queued run to the end but rejects new ones.
			fixedThreadPool.shutdown();
		}
	}
				
	private void initView() {
		// 加载动画
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		// 初始化点击刷新控件
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);	
		// A linear interpolator makes the footer icon spin at a steady speed.
		LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
		anim.setInterpolator(lin);
		
		// Created before the adapter so that both hold the same list instance.
		list = new ArrayList<Map<String,Object>>();
		text = (TextView) findViewById(R.id.text);
		//获取例表
		exchangeList = (XListView)findViewById(R.id.exchangeList);
		exchangeList.setPullLoadEnable(true);// 设置是否可以加载
		exchangeList.setPullRefreshEnable(true);// 设置是否可以刷新
		exchangeList.setXListViewListener(this);// 设置ListView的监听器
		adapter = new AllListAdapter(this,list);
		exchangeList.setAdapter(adapter);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		// 获取没网提示，重新加载按钮
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					// Reloads only when the network check passes; otherwise the no-network view
					// stays up.
					if (MyApplication.getInstance().checkNetworkState()) {
						setData(TYPE_DIALOGREFRESH);
						mNoNet.setVisibility(View.GONE);
					}
				}
			});	
	}
	
	//确认收货请求
	private void sendRequire(String orderno) {
		// Replaced on every call; the worker adds exactly one map before sending "ok", which is
		// what handler1 reads as element 0.
		list1 = new ArrayList<Map<String,Object>>();
		final Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if(("ok").equals(s)){
					String status = (String) list1.get(0).get("status");
					String s1 = (String) list1.get(0).get("message");
					// Status codes other than these three show nothing, and a "no" message is
					// ignored.
					if(("10000").equals(status)){
						Toast.makeText(getApplicationContext(), "确认收货成功", Toast.LENGTH_LONG).show();
					}else if(("10005").equals(status)){
						Toast.makeText(getApplicationContext(), "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
					}else if(("10007").equals(status)){
						Toast.makeText(getApplicationContext(), "验签值错误！", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		final String ordernos=orderno;
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				map = new HashMap<String, Object>();
				try {
					String result1 = com.calvobex.jmsht.util.Net.getJson(Constant.surereceipt_url,"sigen",sigen,"orderno",ordernos);
					// Same stripping of the outer characters as in setData.
					result1 = result1.substring(1, result1.length()-1);
					Log.i("交易数据",result1);
					JSONObject jsonObject1 = new JSONObject(result1);
					map.put("status", jsonObject1.getString("status"));//操作状态
					map.put("message",jsonObject1.getString("message"));//操作提示信息
					list1.add(map);
					Message msg = new Message();
					msg.obj = "ok";
					handler1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler1.sendMessage(msg);
				}			
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// An empty cursor asks for the first page; setData(TYPE_PULLTOREFRESH) then clears the
		// list and sets j back to 0.
		exchange_id ="";
		setData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {
	}
	
	private void onLoad() {
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.click_view:
			// j is raised before the request and lowered again in the handler if the request
			// fails or returns no rows, so it always counts pages actually loaded.
			j++;
			// Blocks further taps while the request runs; resetClickMore or refreshNoneData
			// decides clickability again afterwards.
			mClickRefresh.setClickable(false);
			// id was last recorded when the list filled a whole page, which is also when
			// resetClickMore leaves the footer clickable.
			exchange_id = id+"";
			setData(TYPE_CLICKTOREFRESH);
			break;
	  default:
		break;
	}
	}
	//数据没有可加载时
	private void refreshNoneData() {
		// Leaves the footer unclickable and stops the spinner; called after resetClickMore when a
		// page comes back empty.
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	// 加载更多数据时转动图标
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		// Makes the footer visible, because it may have been hidden by the scroll listener or by a
		// short list.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}
	// 重置点击加载更多view状态
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// 数据长度为12的整数倍时认为可能还有更多数据
		if (list.size() % 12 == 0) { 
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The spinner is hidden and stopped on both branches, success or not.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean f = false;
        // Key code 4 is KEYCODE_BACK, and that key never reaches super.onKeyDown.
        if (keyCode == 4){
        	// When Constant.jjjj is "6", back opens HomeTabActivity with op "5" instead of
        	// finishing this screen.
        	if(Constant.jjjj.equals("6")){
        		Intent i = new Intent();
            	i.setClass(this, HomeTabActivity.class);
            	i.putExtra("op", "5");
            	startActivity(i);
        	}else{
        		AppManager.getAppManager().finishActivity();
        	}
        }else {
            f = super.onKeyDown(keyCode, event);
        }
        return f;
    } 
	 
	// 自定义的ListView界面
	class AllListAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		/**
		 * The activity's list instance, so getCount follows rows added by setData.
		 */
		private List<Map<String,Object>> list;
		private AsyncLoader loader;

		public AllListAdapter(Context context,List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(ReturnMoneyOrder.this);
		}
	
		public int getCount() {
			return list.size();
		}
	
		public Object getItem(int position) {
			return list.get(position);
		}
	
		public long getItemId(int position) {
			// The position doubles as the row id; the order id is kept in the row map under "id".
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			// Views are inflated only when no recycled view is given; otherwise the holder stored
			// in the tag is reused.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.returnmoneyorder_item, null);
				holder = new ViewHolder();
				holder.mPro = (TextView) convertView.findViewById(R.id.shop_pro);//属性
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);//大图片
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);//商家logo
				holder.shopName = (TextView) convertView.findViewById(R.id.shopName);//商家名称
				holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.pay = (TextView) convertView.findViewById(R.id.pay);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may have mPro hidden or filled in, so it is reset before the attr
			// check below.
			holder.mPro.setVisibility(View.VISIBLE);
			holder.mPro.setText("");
			// Both listeners are set on every call because they capture position, and a recycled
			// view may now show a different row.
			holder.rl2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Status "4", "6" and "3" each open their own detail screen with the same four
					// extras; other statuses do nothing on click.
					if(("4").equals(""+list.get(position).get("status"))){
						Intent kk = new Intent();
						kk.setClass(ReturnMoneyOrder.this, ReturnMoneyingActivity1.class);
						kk.putExtra("storename", ""+list.get(position).get("storename"));
						kk.putExtra("orderno", ""+list.get(position).get("orderno"));
						kk.putExtra("logo", ""+list.get(position).get("logo"));
						kk.putExtra("status", ""+list.get(position).get("status"));
						startActivity(kk);
					}else if(("6").equals(""+list.get(position).get("status"))){
						Intent kk = new Intent();
						kk.setClass(ReturnMoneyOrder.this, ReturnMoneyingActivity.class);
						kk.putExtra("storename", ""+list.get(position).get("storename"));
						kk.putExtra("orderno", ""+list.get(position).get("orderno"));
						kk.putExtra("logo", ""+list.get(position).get("logo"));
						kk.putExtra("status", ""+list.get(position).get("status"));
						startActivity(kk);
					}else if(("3").equals(""+list.get(position).get("status"))){
						Intent kk = new Intent();
						kk.setClass(ReturnMoneyOrder.this, ReturnMoneyingActivity2.class);
						kk.putExtra("storename", ""+list.get(position).get("storename"));
						kk.putExtra("orderno", ""+list.get(position).get("orderno"));
						kk.putExtra("logo", ""+list.get(position).get("logo"));
						kk.putExtra("status", ""+list.get(position).get("status"));
						startActivity(kk);
					}
				}
			});
			holder.rl1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReturnMoneyOrder.this,MerchantDetailActivity.class);
					intent.putExtra("id", list.get(position).get("mid")+"");
					startActivity(intent);
				}
			});
			holder.shopName.setText((CharSequence) list.get(position).get("storename"));//商家名称
			holder.message.setText((CharSequence) list.get(position).get("name"));//信息
			// Row values are stored as strings and parsed here; a value that is not a number
			// throws from getView.
			double paymoney = Double.parseDouble(list.get(position).get("paymoney")+"");//支付金额
			String paymoney_str =String.format("%.2f", paymoney);
			double payintegral = Double.parseDouble(list.get(position).get("payintegral")+"");//支付积分
			String payintegral_str = String.format("%.2f", payintegral);
			double pay_maney = Double.parseDouble(list.get(position).get("pay_maney")+"");//抵扣余额
			String pay_maney_str =String.format("%.2f", pay_maney);
			double pay_integer = Double.parseDouble(list.get(position).get("pay_integer")+"");//抵扣积分
			String pay_integer_str =String.format("%.2f", pay_integer);
			// Example: pay_maney 12.5 and pay_integer 0 give "12.50" and "0.00", so the second
			// branch shows "¥ 12.50"; if both are zero, the first branch shows "0.00 积分".
			if(("0.00").equals(pay_maney_str)){
				holder.price.setText(pay_integer_str+" 积分");
			}else if(("0.00").equals(pay_integer_str)){
				holder.price.setText("¥ "+pay_maney_str);
			}else{
				holder.price.setText("¥ "+pay_maney_str+" + "+pay_integer_str+" 积分");
			}
			holder.num.setText("x "+list.get(position).get("number"));//数量
			holder.count.setText("共"+list.get(position).get("number")+"件商品");
			int as = Integer.valueOf((String) list.get(position).get("number"));
			double totalfreight = Double.parseDouble(list.get(position).get("totalfreight")+"");//运费
			String totalfreight11 =String.format("%.2f", totalfreight);
			holder.yunfei.setText("(含运费¥"+totalfreight11+")");
			
			// Same rule as the price above: only points, only money, or both joined with "+".
			if(("0.00").equals(paymoney_str)){
				holder.pay.setText(payintegral_str+" 积分");
			}else if(("0.00").equals(payintegral_str)){
				holder.pay.setText("¥ "+paymoney_str);
			}else{
				holder.pay.setText("¥ "+paymoney_str+" + "+payintegral_str+" 积分");
			}
			//大图片//商家logo图片
			loader.displayImage((String) list.get(position).get("scopeimg"), holder.pic);
			loader.displayImage((String) list.get(position).get("logo"), holder.imageView1);
			
			// Labels follow the same status codes as the click handler above.
			if(("4").equals(""+list.get(position).get("status"))){
				holder.type.setText("退款退货中");
			}else if(("6").equals(""+list.get(position).get("status"))){
				holder.type.setText("退款中");
			}else if(("3").equals(""+list.get(position).get("status"))){
				holder.type.setText("已退款");
			}
			
			// An empty attribute makes mPro INVISIBLE, which keeps its space in the layout.
			if(("").equals(""+list.get(position).get("attr"))){
				holder.mPro.setVisibility(View.INVISIBLE);
			}else{
				holder.mPro.setText(""+list.get(position).get("attr"));
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so that findViewById runs only once per inflated row.
		 */
		private class ViewHolder {
			TextView mPro;//属性
			TextView shopName;//商家名称
			RelativeLayout rl2;
			ImageView pic;
			TextView message;//信息
			TextView price;//价格
			TextView num;//数量
			TextView yunfei;//运费
			RelativeLayout rl1;
			TextView count;//总件数
			TextView pay;//支付金额
			ImageView imageView1;//商家logo
			TextView type;
		}
	}


}
