/*
 * Shows the goods that match a search word, loaded page by page from a JSON endpoint into a
 * pull-to-refresh list whose footer loads further pages on click. Each load runs on a three-thread
 * pool. A worker sends the word and the page counter flag, parses list_goods into maps, queues the
 * list change on the main thread, then sends a handler message that updates views according to the
 * shared status field. A new search, a pull refresh or an ended countdown reset flag to 1 and
 * replace the list, while a footer click increments flag and appends. Searches are saved
 * newest-first in shared preferences.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.DefaultCountDownTimer;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the back and search views and as XListView listener. onRefresh drives
 * the pull refresh, and onLoadMore stays empty because paging goes through the footer view
 * instead.
 */
public class SearchResultActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TextView back;
	private EditText searchEt;
	/**
	 * Status code of the latest response. It is written by worker threads and read by the
	 * handlers, where 10000, 10002 and 10005 each select a different view update.
	 */
	private String status;
	private String message;
	private int pages = 1;
	private XListView searchGrid;
	private LayoutInflater inflater;
	private JSONArray jsonArray;
	/**
	 * Shared by reference with the adapter and only changed on the main thread through
	 * runOnUiThread, so getView never reads it while rows are being added.
	 */
	private ArrayList<Map<String, Object>> list;
	private SearchGridAdapter adapter;
	/**
	 * Used both as the preferences file name and as the key of the comma-joined history string.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	private int m=1;
	private int j=0;
	private TextView text;
	private Animation anim;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private View footView;
	private ImageView mClickIV;
	private TextView cancle;
	private View mNoNet;
	/**
	 * Page number sent as the flag parameter. It starts at 1, goes up before each footer load and
	 * back down when that load fails, so a retry asks for the same page again.
	 */
	private int flag=1;
	/**
	 * Created in onCreate and shut down in onDestroy, or earlier when the back key closes the
	 * loading dialog.
	 */
	private ExecutorService fixedThreadPool;
	private String word;
	private AqProgressDialog dialog;
	/**
	 * Passed to setSearch: the dialog and pull types make the new rows replace the list, and any
	 * other value appends them.
	 */
	private static final int TYPE_DIALOGREFRESH = 0, TYPE_CLICKTOREFRESH = 1,
			TYPE_PULLTOREFRESH = 2;
	/**
	 * Lets only the first countdown that ends trigger a reload. That timer sets it false, and
	 * setGridView's handler sets it true again once the reload's result arrives.
	 */
	private boolean CLOCKFINISH_FLAG=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult_activity_layout);
		// Adds this activity to AppManager, whose finishActivity the back paths call to close it,
		// and installs the app-wide uncaught-exception handler.
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// The pool and word must exist before initView, which writes the word into the search box,
		// and before setGridView, which uses both the views and the pool. Any exception here is
		// only logged.
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			word = getIntent().getStringExtra("word");
			Constant.words=word;
			inflater = LayoutInflater.from(this);
			// Inflated here so initView can look up the load-more views inside the footer.
			footView = inflater.inflate(R.layout.merchantdetail_footview, null);
			initView();
			initListener();
			setGridView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a new search when the keyboard sends its search action or Enter. A blank word only
	 * shows a toast. Otherwise the keyboard is hidden, paging restarts at 1, the word is saved to
	 * history and setGridView reloads the list.
	 */
	private void initListener() {
		// 搜索框按回车键监听
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_SEARCH  
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
                	 // Hides the no-network panel so the new result can take its place.
                	 if(mNoNet.getVisibility() == View.VISIBLE){
                		 mNoNet.setVisibility(View.GONE);
  				 	 }
                	word = searchEt.getText().toString().trim();
    				if ("".equals(word)) {
    					Toast.makeText(getApplicationContext(), "搜索内容不能为空哦，亲", Toast.LENGTH_SHORT)
    							.show();
    				}else{
    					InputMethodManager imm = (InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE);  
    					//隐藏输入法  
    					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
    					flag=1;
    					text.setVisibility(View.GONE);
    					searchGrid.setVisibility(View.VISIBLE);
        			if (!"".equals(word)) {
        				Constant.word=word;
        				saveSearchHistory(word);
        				setGridView();
        			}} 
                }  
                // Returns true in every case, so the editor never processes the action itself.
                return true;  
            }  
        });
		
	}

	/**
	 * Cancels both timers of every row the adapter has built; this reaches all of them because
	 * each row stays in lmap. Then it stops the pool so no queued load starts after the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			for (View row : adapter.lmap.values()) {
				SearchGridAdapter.ViewHolder h = (SearchGridAdapter.ViewHolder) row.getTag();
				if (h.mc != null) h.mc.cancel();
				if (h.mc1 != null) h.mc1.cancel();
			}
		}
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Main load behind a modal progress dialog. The worker fetches page flag with setSearch(0),
	 * which replaces the list. The handler then shows the rows, the empty text or the no-network
	 * panel according to the result, and dismisses the dialog.
	 */
	private void setGridView() {
		// The handler binds to the looper of the thread that calls setGridView, so that must be
		// the main thread, because handleMessage changes views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    // Re-arms the countdown-finish reload on every outcome, before anything else is
			    // handled.
			    CLOCKFINISH_FLAG=true;			   
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					searchGrid.setVisibility(View.VISIBLE);
					// 10000 is success. An empty list swaps the grid for the no-result text, and
					// the footer is reset from the new list size before the list scrolls back to
					// the top.
					if ("10000".equals(status)) {
						if (list.size() == 0) {
							text.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.INVISIBLE);
						}
						resetClickMore();
						adapter.notifyDataSetChanged();
						searchGrid.setSelection(0);
					}
					
					// 10002 shows the no-result text in place of the grid, and 10005 only shows a
					// toast.
					if ("10002".equals(status)) {
						text.setVisibility(View.VISIBLE);
						searchGrid.setVisibility(View.GONE);
					} else if ("10005".equals(status)) {
						ToastUtil.showToast(getApplicationContext(), "系统问题,请联系客服");
					}
				} else if ("no".equals(s)) {
					mNoNet.setVisibility(View.VISIBLE);
					searchGrid.setVisibility(View.GONE);
				}
				dialog.dismiss();
			}
		};
		dialog=new AqProgressDialog(SearchResultActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		// A back press while loading is handled once, because repeats are skipped: it shuts the
		// pool, finishes the activity and closes the dialog. Returning false still lets the dialog
		// handle the key itself.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					fixedThreadPool.shutdown();
					AppManager.getAppManager().finishActivity();
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty word skips the request but still reports ok, so the handler acts on
					// whatever status the last response left.
					if (!"".equals(word)) {
						setSearch(0);
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms before reporting no network, which keeps the dialog up at least
					// that long after the failure.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * Pull-refresh version of setGridView without a dialog. setSearch(2) replaces the list, and
	 * stopRefresh collapses the header on success, on no network and on other failures.
	 */
	private void pullToRefresh() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					if ("10000".equals(status)) {
						if (list.size() == 0) {
							text.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.INVISIBLE);
						}
						resetClickMore();
						adapter.notifyDataSetChanged();
						searchGrid.stopRefresh();
					}
					
					if ("10002".equals(status)) {
						text.setVisibility(View.VISIBLE);
						searchGrid.setVisibility(View.GONE);
					} else if ("10005".equals(status)) {
						ToastUtil.showToast(getApplicationContext(), "系统问题,请联系客服");
					}
				} else if ("no".equals(s)) {
					// With no network, this path only shows a toast and keeps the current rows on
					// screen.
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					searchGrid.stopRefresh();
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!"".equals(word)) {
						setSearch(2);
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Other failures post stopRefresh through the handler, because the list view
					// may only be touched on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							searchGrid.stopRefresh();
						}
					});
				}
			}
		});
	}

	/**
	 * Loads page flag, which the footer click has already incremented, and appends it to the list.
	 * The request of setSearch is written out here so the method can stop early: an empty
	 * list_goods sends "none", which marks the footer as having no more data and leaves the list
	 * unchanged.
	 */
	private void clickRefresh() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					resetClickMore();
					if ("10000".equals(status)) {
						if (list.size() == 0) {
							text.setVisibility(View.VISIBLE);
							searchGrid.setVisibility(View.INVISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					
					
					if ("10002".equals(status)) {
						text.setVisibility(View.VISIBLE);
						searchGrid.setVisibility(View.GONE);
					} else if ("10005".equals(status)) {
						ToastUtil.showToast(getApplicationContext(), "系统问题,请联系客服");
					}
				} else if ("no".equals(s)) {
					// Undoes the increment from the footer click, so the next click asks for the
					// same page again.
					flag--;
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					resetClickMore();
				}else if("none".equals(s)){
					mClickRefresh.setClickable(false);
					mClickTV.setText("暂无更多数据");
					mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
					mClickIV.setVisibility(View.INVISIBLE);
					mClickIV.clearAnimation();
				}
			}
		};
		// Shows the loading text and the spinning icon in the footer before the request starts.
		clickViewRunAnim();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!"".equals(word)) {
						String result = Net.getJson(Constant.newgetGoods__url, "word", word,
								"flag", "" + flag);
						// Drops the first and last character of the body before parsing. A body
						// shorter than two characters throws and goes to the generic failure path.
						result = result.substring(1, result.length() - 1);
						Log.i("搜索出来的数据", result);
						JSONObject jsonObject = new JSONObject(result);
						Map<String, Object> map1 = new HashMap<String, Object>();
						status = jsonObject.getString("status");
						map1.put("status", jsonObject.getString("status"));
						message = jsonObject.getString("message");
						map1.put("message", message);
						jsonArray = jsonObject.getJSONArray("list_goods");
						// Returns before the ok message, so resetClickMore does not run and the
						// footer keeps the no-more-data state that the none branch sets.
						if(jsonArray.length()==0){
							Message msg = new Message();
							msg.obj = "none";
							handler.sendMessage(msg);
							return;
						}
						ArrayList<Map<String, Object>> reqlist = new ArrayList<Map<String, Object>>();
						// Copies only the fields the adapter reads. The time fields are read only
						// for good_type "1", the rows that get a countdown. A missing key makes
						// getString throw, which fails the whole page.
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							map.put("scopeimg", jsonObject2.getString("scopeimg"));
							map.put("name", jsonObject2.getString("name"));
							map.put("account", jsonObject2.getString("account"));
							map.put("amount", jsonObject2.getString("amount"));
							map.put("pay_integer", jsonObject2.getString("pay_integer"));
							map.put("pay_maney", jsonObject2.getString("pay_maney"));
							map.put("status", jsonObject2.getString("status"));
							map.put("id", jsonObject2.getString("id"));
							map.put("good_type", jsonObject2.getString("good_type"));
							if("1".equals(jsonObject2.getString("good_type"))){
								map.put("start_time_str", jsonObject2.getString("start_time_str"));
								map.put("end_time_str", jsonObject2.getString("end_time_str"));
								map.put("current_time_stamp", jsonObject2.getString("current_time_stamp"));
							}
							reqlist.add(map);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								list.addAll(reqlist);
							}
						});
					}
					// Sent after the list change was queued on the main thread, so both run there
					// in that order and resetClickMore counts the new rows.
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The decrement and the footer reset run on the main thread, because
					// resetClickMore changes views.
					handler.post(new Runnable() {
						@Override
						public void run() {
							flag--;
							resetClickMore();
						}
					});
				}
			}
		});
	}

	/**
	 * Fetches page flag for word and stores the response's status and message in fields for the
	 * calling handler to read. type decides, on the main thread, whether the rows replace or
	 * extend list. Network and parse errors propagate, and the caller's catch blocks choose the
	 * message. For example, a pull refresh that returns 12 items leaves exactly those 12 rows, and
	 * the footer then offers more.
	 */
	private void setSearch(int type) throws Exception {
			String result = Net.getJson(Constant.newgetGoods__url, "word", word, "flag",
					""+flag);
			result = result.substring(1, result.length() - 1);
			Log.i("搜索出来的数据", result);
			JSONObject jsonObject = new JSONObject(result);
			Map<String, Object> map1 = new HashMap<String, Object>();
			status = jsonObject.getString("status");
			map1.put("status", jsonObject.getString("status"));
			message = jsonObject.getString("message");
			map1.put("message", message);
			jsonArray = jsonObject.getJSONArray("list_goods");
			ArrayList<Map<String, Object>> reqlist = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				map.put("scopeimg", jsonObject2.getString("scopeimg"));
				map.put("name", jsonObject2.getString("name"));
				map.put("account", jsonObject2.getString("account"));
				map.put("amount", jsonObject2.getString("amount"));
				map.put("pay_integer", jsonObject2.getString("pay_integer"));
				map.put("pay_maney", jsonObject2.getString("pay_maney"));
				map.put("status", jsonObject2.getString("status"));
				map.put("good_type", jsonObject2.getString("good_type"));
				if("1".equals(jsonObject2.getString("good_type"))){
					map.put("start_time_str", jsonObject2.getString("start_time_str"));
					map.put("end_time_str", jsonObject2.getString("end_time_str"));
					map.put("current_time_stamp", jsonObject2.getString("current_time_stamp"));
				}
				map.put("id", jsonObject2.getString("id"));
				reqlist.add(map);
			}
			runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
				@Override
				public void run() {
					if(type==TYPE_DIALOGREFRESH||type==TYPE_PULLTOREFRESH){
						list.clear();
					}
					list.addAll(reqlist);
				}
			});
	}

	/**
	 * Binds the views and listeners. It must run before setGridView, which uses list, adapter,
	 * footer and dialog views.
	 */
	private void initView() {
		back = (TextView) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		searchEt = (EditText) findViewById(R.id.searchEt);
		searchEt.setText(word);
		searchEt.setSelection(searchEt.length());
		searchGrid = (XListView) findViewById(R.id.searchGrid);
		// The footer is added before setAdapter, which older Android list views require.
		searchGrid.addFooterView(footView);
		// The list's own load-more is turned off, so further pages load only from the footer's
		// click view.
		searchGrid.setPullLoadEnable(false);
		searchGrid.setPullRefreshEnable(true);
		searchGrid.setXListViewListener(this);
		text = (TextView) findViewById(R.id.text);
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);// 加载动画
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		// Stays hidden until a first result arrives, when the handlers make it visible.
		mClickRefresh.setVisibility(View.GONE);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		// This listener replaces the activity that was set just above, so footer clicks never
		// reach onClick. It blocks further clicks, moves to the next page and loads it.
		mClickRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickRefresh.setClickable(false);
				flag++;
				clickRefresh();
			}
		});
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		list = new ArrayList<Map<String, Object>>();
		adapter = new SearchGridAdapter(this, list);
		searchGrid.setAdapter(adapter);

		mNoNet = findViewById(R.id.nonet);
		// Retry on the no-network panel reloads only when the network check passes; otherwise the
		// click does nothing.
		findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					setGridView();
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
			Constant.mmmm = "5";
			break;
		// cancle works as the search button. It repeats the keyboard-search steps and also hides
		// the footer until the new result arrives.
		case R.id.cancle:
			if(mNoNet.getVisibility() == View.VISIBLE){
				mNoNet.setVisibility(View.GONE);
			}	
			mClickRefresh.setVisibility(View.GONE);
			word = searchEt.getText().toString().trim();
			if ("".equals(word)) {
				ToastUtil.showToast(getApplicationContext(), "搜索内容不能为空哦，亲");
			}else{
				flag=1;
				text.setVisibility(View.GONE);
				searchGrid.setVisibility(View.VISIBLE);
			if (!"".equals(word)) {
				Constant.word=word;
				saveSearchHistory(word);
				setGridView();
			}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Keeps the history as one comma-joined string with the newest word first. The first entry
	 * equal to the word is removed and the word is inserted at index 0. For example, stored "b,a,"
	 * and keyword "a" split into [b, a], become [a, b] and are written back as "a,b,". Empty words
	 * are ignored.
	 */
	private void saveSearchHistory(String keyword) {
		if (keyword.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, 0);
			String longhistory = sp.getString(SEARCH_HISTORY, "");
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				int i = 0;
				for (; i < history.size(); i++) {
					if (keyword.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, keyword);
			}
			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				// commit writes synchronously on the calling thread, which is the main thread
				// here.
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, keyword + ",").commit();
			}
		}
	}
	/**
	 * A pull-down restarts paging at page 1 before pullToRefresh replaces the list.
	 */
	@Override
	public void onRefresh() {
		flag=1;
		j=0;
		m=1;
		pullToRefresh();
	}
	/**
	 * Left empty because pull-load is disabled in initView.
	 */
	@Override
	public void onLoadMore() {
	}
	/**
	 * Sets the same no-more-data footer state that clickRefresh's none branch sets inline.
	 */
	private void refreshNoneData(){
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	/**
	 * Starts the rotate animation loaded in initView. resetClickMore and the none branch stop it
	 * again.
	 */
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
		if(list.size()%12==0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	/**
	 * Builds one row per position and keeps it in lmap for the adapter's lifetime instead of
	 * reusing convertView. Each row's holder therefore keeps its own timers, and onDestroy can
	 * reach all of them.
	 */
	class SearchGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;
		@SuppressLint("UseSparseArrays")
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public SearchGridAdapter(Context context,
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View v;
			// convertView is ignored. A cached row is reused only when it was built for this same
			// position.
			if (lmap.get(position) == null) {
				v = layoutInflater.inflate(R.layout.morecjfsp_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) v.findViewById(R.id.iv);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
				holder.time = (TextView) v.findViewById(R.id.time);
				holder.account = (TextView) v.findViewById(R.id.account);
				holder.hour = (TextView) v.findViewById(R.id.hour);
				holder.min = (TextView) v.findViewById(R.id.min);
				holder.sec = (TextView) v.findViewById(R.id.sec);
				v.setTag(holder);
				lmap.put(position, v);
			} else {
				v = lmap.get(position);
				holder = (ViewHolder) v.getTag();
			}
			// Opens the detail screen with the row's id as a string extra.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SearchResultActivity.this,
							CommodityDetailActivity.class);
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);
				}
			});
			loader.displayImage((String) list.get(position).get("scopeimg"),
					holder.iv);
			holder.tv_content.setText(list.get(position).get("name") + "");
			
			if("null".equals(""+list.get(position).get("pay_maney"))){
				Log.i("BBBBB", list.get(position).get("id")+"...");
			}
			// A literal "null" money value counts as 0 before both amounts are formatted to two
			// decimals.
			double pay_maney = "null".equals("" + list.get(position).get("pay_maney")) ? 0 : Double
					.parseDouble(list.get(position).get("pay_maney") + "");
			String pay_maney1 = String.format("%.2f", pay_maney);

			double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
			String pay_integer1 = String.format("%.2f", pay_integer);

			// For example, pay_maney "0" and pay_integer "150" give 150.00积分, "12.5" and "0" give
			// ¥12.50, and "12.5" with "30" give ¥12.50 + 30.00积分.
			if ("0.00".equals(pay_maney1)) {
				holder.tv_price.setText(pay_integer1 + "积分");
			} else if ("0.00".equals(pay_integer1)) {
				holder.tv_price.setText("¥" + pay_maney1);
			} else {
				holder.tv_price.setText("¥" + pay_maney1 + " + " + pay_integer1 + "积分");
			}
			holder.account.setText(list.get(position).get("amount")
					+ "人付款");

			// Timers from the row's previous binding are cancelled first, because a cached row is
			// bound again on every scroll and every notifyDataSetChanged.
			holder.time.setVisibility(View.GONE);
			if(holder.mc != null)holder.mc.cancel();
			if(holder.mc1 != null)holder.mc1.cancel();
			// 限时抢购倒计时
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The current time is formatted and parsed back with the same pattern, so both ends of
			// each difference are whole seconds.
			final String time = df.format(new Date());
			// good_type 0, 3 and 4 show no countdown. Type 1 counts down to start_time_str while
			// the item's status is "0", and to end_time_str for any other status. Any other type
			// leaves the time row hidden.
			if(list.get(position).get("good_type").equals("0") || list.get(position).get("good_type").equals("3") || list.get(position).get("good_type").equals("4")){
				holder.time.setVisibility(View.GONE);
			}else if(list.get(position).get("good_type").equals("1") && list.get(position).get("status").equals("0")){
				holder.time.setVisibility(View.VISIBLE);
				// Any parse error is caught below and dropped, leaving the time row visible
				// without a running timer.
				try {
					Date d1 = df.parse("" + list.get(position).get("start_time_str"));
					Date d3 = df.parse(time);
					// Example: a start of 12:00:00 and a current time of 11:59:30 give diff 30000
					// ms, a 30-second timer ticking every 1000 ms. A start already passed gives a
					// diff at or below 0, so the row shows 00 for every field and no timer starts.
					long diff = d1.getTime() - d3.getTime();
					if(holder.mc != null)holder.mc.cancel();
					final ViewHolder holder1=holder;
					holder.mc = new DefaultCountDownTimer(diff, 1000, new DefaultCountDownTimer.Finish() {
						@Override
						public void onFinish() {
							if(!isFinishing()){
							holder1.hour.setText("00");
							holder1.min.setText("00");
							holder1.sec.setText("00");
							}
							// isFinishing keeps a timer that ends while the activity closes from
							// changing views or starting a reload.
							if(!isFinishing() && CLOCKFINISH_FLAG){
								CLOCKFINISH_FLAG=false;
								flag=1;
								setGridView();
							}
						}
					});
					holder.mc.setTextView(holder.hour, holder.min, holder.sec);
					if (diff > 0) {
						holder.mc.start();
					} else {
						holder.hour.setText("00");
						holder.min.setText("00");
						holder.sec.setText("00");
					}
				} catch (Exception e) {
					
				}
			}else if(list.get(position).get("good_type").equals("1")){
				holder.time.setVisibility(View.VISIBLE);
				try {
					// Same steps as the start branch, but counting down to end_time_str with the
					// second timer field.
					Date d2 = df.parse("" + list.get(position).get("end_time_str"));
					Date d3 = df.parse(time);
					long diff = d2.getTime() - d3.getTime();
					if(holder.mc1 != null)holder.mc1.cancel();
					final ViewHolder holder1=holder;
					holder.mc1 = new DefaultCountDownTimer(diff, 1000, new DefaultCountDownTimer.Finish() {
						@Override
						public void onFinish() {
							if(!isFinishing()){
							holder1.hour.setText("00");
							holder1.min.setText("00");
							holder1.sec.setText("00");
							}
							if(!isFinishing() && CLOCKFINISH_FLAG){
								CLOCKFINISH_FLAG=false;
								flag=1;
								setGridView();
							}
						}
					});
					holder.mc1.setTextView(holder.hour, holder.min, holder.sec);
					if (diff > 0) {
						holder.mc1.start();
					} else {
						holder.hour.setText("00");
						holder.min.setText("00");
						holder.sec.setText("00");
					}
				} catch (Exception e) {
					
				}
			}
			return v;
		}
		
		/**
		 * Holds the row's views plus its two timers: mc for the countdown to start and mc1 for the
		 * countdown to end. They can then be cancelled on rebind and in onDestroy.
		 */
		private class ViewHolder {
			ImageView iv;
			TextView tv_content;
			TextView tv_price;
			TextView time;
			TextView account;
			public TextView hour, min, sec;
			DefaultCountDownTimer mc;
			DefaultCountDownTimer mc1;
		}
		

	}
	
	/**
	 * Countdown that writes the time left into one TextView, as hours, minutes and seconds
	 * followed by a stop suffix, and a stopped message when it finishes.
	 */
	class MyCountDownTimer extends CountDownTimer {

		private TextView time;

		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * SECONDS;
		private long first = 0l;
		private long twice = 0l;
		private long third = 0l;
		private long mtmp = 0l;
		private long mtmp2 = 0l;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
		}

		@Override
		public void onFinish() {
			time.setText("已停止抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * Splits the whole seconds left into hours, minutes and seconds, zero-padding each to two
		 * digits. For example, 3725000 ms gives first 3725, so twice is 125 and mtmp is 1 hour,
		 * then third is 5 and mtmp2 is 2 minutes, shown as 01:02:05 with the suffix. Hours above
		 * 99 print in full.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			first = millisUntilFinished / 1000;
			if (first < 60) {
				time.setText("00:00:" + (first < 10 ? "0" + first : first)
						+ "后停止");
			} else if (first < 60 * 60) { //不足一小时
				twice = first % 60;	//秒
				mtmp = first / 60;	//分钟
				if(twice==0){	//如果剩余秒数等于0
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":00" + "后停止");
				}else{
					time.setText("00:"
							+ (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice)
							+ "后停止");
				}
				
			} else {
				twice = first % 3600;	//不足一小时的秒数
				mtmp = first / 3600;		//小时
				
				if(twice == 0){
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:00后停止");
				}else if(twice < 60){
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:"
							+ (twice < 10 ? "0" + twice : twice) + "后停止");
				}else {

					third = twice % 60;	//秒
					mtmp2 = twice / 60;	//分钟
					
					if(third == 0){		//如果秒数为0
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":00" + "后停止");
					}else {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":"
								+ (third < 10 ? "0" + third : third) + "后停止");
					}
				}
			}
		}
	}
	
	/**
	 * Same formatting as MyCountDownTimer, but with a start suffix on each tick and a started
	 * message on finish.
	 */
	class MyCountDownTimer1 extends CountDownTimer {

		private TextView time;

		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * SECONDS;
		private long first = 0l;
		private long twice = 0l;
		private long third = 0l;
		private long mtmp = 0l;
		private long mtmp2 = 0l;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer1(long millisInFuture, long countDownInterval, TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
		}

		@Override
		public void onFinish() {
			time.setText("已开始抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * Example: 59000 ms gives first 59, which is below 60 and shown as 00:00:59, while 3600000
		 * ms gives twice 0 and shows 01:00:00, each with the start suffix.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			first = millisUntilFinished / 1000;
			if (first < 60) {
				time.setText("00:00:" + (first < 10 ? "0" + first : first)
						+ "后开始");
			} else if (first < 60 * 60) { //不足一小时
				twice = first % 60;	//秒
				mtmp = first / 60;	//分钟
				if(twice==0){	//如果剩余秒数等于0
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":00" + "后开始");
				}else{
					time.setText("00:"
							+ (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice)
							+ "后开始");
				}
				
			} else {
				twice = first % 3600;	//不足一小时的秒数
				mtmp = first / 3600;		//小时
				
				if(twice == 0){
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:00后开始");
				}else if(twice < 60){
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:"
							+ (twice < 10 ? "0" + twice : twice) + "后开始");
				}else {

					third = twice % 60;	//秒
					mtmp2 = twice / 60;	//分钟
					
					if(third == 0){		//如果秒数为0
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":00" + "后开始");
					}else {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":"
								+ (third < 10 ? "0" + third : third) + "后开始");
					}
				}
				
			}
		}
	}
}
