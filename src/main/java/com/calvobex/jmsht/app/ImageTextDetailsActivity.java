/*
 * Shows a goods detail screen: the HTML description passed in the launching Intent is rendered in
 * a WebView that sits as the header of a pull-to-refresh list, while a background task fetches
 * merchant and goods data for the given id. The worker thread fills shared fields (logo,
 * storename, address, list7) and then posts "ok" or "no" to a main-thread Handler, which sets the
 * price label and dismisses the loading dialog. The buy button reads those same fields, so it goes
 * on to the payment screen only once list7 holds a goods entry. Pulling to refresh repeats the
 * fetch, and after each page load injected script widens the images.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageTextDetailsActivity extends BaseFragmentActivity 
	implements View.OnClickListener,XListView.IXListViewListener{
	private XListView listview;
	/**
	 * list0 backs the list adapter; list7 holds the goods entries parsed from the detail response
	 * and is read by the buy button.
	 */
	private ArrayList<Map<String, Object>> list, list0, list3, list5, list7;
	private HashMap<String, Object> map, map1, map3, map5;
	private MyGridViewAdapter0 adapter0;
	private TextView pice1,nowbuy;
	private Button back;
	private String account;
	private String integral;
	private String pice;
	private LayoutInflater inflater;
	private View titileView;
	private String id;
	private WebView webView;
	private String note;
	private String name;
	private String youji;
	private AqProgressDialog dialog = null;
	private String logo,address,storename;
	/**
	 * Three-thread pool created in onCreate and shut down in onDestroy; setImg submits its fetch
	 * here.
	 */
	private ExecutorService fixedThreadPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imagetextdetail);
		// Created before initView because the adapter is built around this list.
		list0 = new ArrayList<Map<String, Object>>();
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Any exception during setup is only printed, so the activity stays open with whatever
		// views were already wired.
		try {
			
			// The pool must exist before setImg submits its task below.
			fixedThreadPool=Executors.newFixedThreadPool(3);
			Intent intent = getIntent();
			note = intent.getStringExtra("note");
			name = intent.getStringExtra("name");
			youji = intent.getStringExtra("youji");
			id = intent.getStringExtra("id");
			pice = intent.getStringExtra("pice");
			integral = intent.getStringExtra("integral");
			account = intent.getStringExtra("account");
			
			inflater = LayoutInflater.from(this);
			// The header is inflated without a parent; initView looks up the WebView inside it, so
			// this must come first.
			titileView = inflater.inflate(
					R.layout.imagetextdetails_activity_layout, null);
			// initView must run before setImg and setWebView because both use pice1, dialog
			// targets and webView set up there.
			initView();
			setImg();
			setWebView(note);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		if (fixedThreadPool != null) {
			// shutdown lets a fetch that is already running finish but rejects new tasks.
			fixedThreadPool.shutdown();
		}
	}

	private void setImg() {
		// Fresh lists on every call, so a refresh never appends to the previous goods entries.
		list = new ArrayList<Map<String, Object>>();
		list7 = new ArrayList<Map<String, Object>>();
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(android.os.Message msg) {
				String state = (String) msg.obj;
				
				// Only "ok" and "no" are handled; any other value would leave the dialog showing.
				if ("ok".equals(state)) {
					new AsyncLoader(ImageTextDetailsActivity.this);
					// Exact string compares pick the label: integral "0.00", pice "12.50" gives
					// "￥12.50"; pice "0.00", integral "300" gives "300 积分"; both non-zero gives
					// "￥12.50 + 300 积分".
					if ("0.00".equals(integral)) {
						pice1.setText("￥" + pice);
					} else if ("0.00".equals(pice)) {
						pice1.setText(integral + " 积分");
					} else {
						pice1.setText("￥" + pice + " + " + integral + " 积分");
					}
					dialog.dismiss();// 销毁loading对话框对象
				} else if ("no".equals(state)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Shown before the task is submitted; onRefresh uses isShowing to tell whether a fetch is
		// still in progress.
		dialog = new AqProgressDialog(this);// 第一步构建loading对话框对象
		dialog.setCanceledOnTouchOutside(false);// 控制对话框外不可点击使得对话框不消失
		dialog.show();// 开启这个对话框
		//list请求service，获得的返回值
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map = new HashMap<String, Object>();
				map3 = new HashMap<String, Object>();
				try {			
					String json = Net.getJson(Constant.getMerchantsGoodsDetails,"id", id);
					
					// Drops the first and last character of the response, e.g. "[{...}]" becomes
					// "{...}"; a response shorter than two characters throws and is reported as
					// "no".
					json = json.substring(1, json.length() - 1);
					Log.i("图文详情页数据", json);
					JSONObject jsonObject = new JSONObject(json);
					// A wrong JSON type here fails the cast, which the catch below turns into
					// "no".
					JSONObject mapp = (JSONObject)jsonObject.get("merchants_map");
					logo = (String) mapp.get("logo");
					storename = (String) mapp.get("storename");
					address = (String) mapp.get("address");
					JSONArray jsonArray3=jsonObject.getJSONArray("list_goods");
					// Each element of list_goods becomes one map; the buy button uses only the
					// first.
					for (int i = 0; i < jsonArray3.length(); i++) {
						map3 = new HashMap<String, Object>();
						JSONObject jsonObject3=(JSONObject) jsonArray3.opt(i);
						map3.put("name", jsonObject3.getString("name"));
						map3.put("stock", jsonObject3.getString("stock"));
						map3.put("scopeimg", jsonObject3.getString("scopeimg"));
						list7.add(map3);
					}

					// Sent only after every field is set, so the handler and later clicks see the
					// parsed values.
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

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(String note) {
		
		Log.i("BBBBB", note);
		// The HTML is loaded with an about:blank base URL, so relative links in it have no site to
		// resolve against.
		webView.loadDataWithBaseURL("about:blank", note, "text/html",
				"utf-8", null);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		// The client runs imgReset after each page finishes, which needs the JavaScript setting
		// above.
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadDataWithBaseURL("about:blank", note, "text/html",
				"utf-8", null); 
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		pice1 = (TextView) findViewById(R.id.pice1);

		// The WebView lives in the header view, not in the activity layout, so it is looked up
		// there.
		webView = (WebView) titileView.findViewById(R.id.webView1);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		nowbuy = (TextView) findViewById(R.id.nowbuy);
		nowbuy.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		// The header is added before setAdapter; older Android versions throw if a header is added
		// after the adapter.
		listview.addHeaderView(titileView);
		// Only pull-to-refresh is enabled, which is why onLoadMore does nothing.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		adapter0 = new MyGridViewAdapter0(this, list0);
		listview.setAdapter(adapter0);
 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.nowbuy://兑换
			// An empty sigen sends the user to the login screen instead of the payment screen.
			if ("".equals(Constant.sigen)) {
				Intent i5 = new Intent();
				i5.setClass(ImageTextDetailsActivity.this, LoginActivity.class);
				startActivity(i5);
			} else if (list7 != null && !list7.isEmpty()) {
				Intent ii = new Intent();
				ii.setClass(ImageTextDetailsActivity.this,
						SurePayIntegralActivity.class);
				ii.putExtra("logo1", logo);
				ii.putExtra("storename1", storename);
				ii.putExtra("id", id);
				ii.putExtra("address1", address);
				// Concatenating with "" turns the stored Object into the String the extra needs.
				ii.putExtra("stock1", list7.get(0).get("stock") + "");
				ii.putExtra("name1", list7.get(0).get("name") + "");
				ii.putExtra("pay_integral1", integral);
				ii.putExtra("pay_maney1", pice);
				ii.putExtra("custom", "9");
				ii.putExtra("iiii", "9");
				startActivity(ii);
			}
			break;
		default:
			break;
		}

	}
    //创建GridViewdhapter适配器
	class MyGridViewAdapter0 extends BaseAdapter {

		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private Context context;
		private AsyncLoader loader;

		public MyGridViewAdapter0(Context mcontext,
				ArrayList<Map<String, Object>> mlist) {
			this.context = mcontext;
			this.list = mlist;
			layoutInflater = (LayoutInflater) this.context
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
			// Every row reports id 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups happen once per row view.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView name;
			TextView tv_person;	
			TextView tv_price;
		}
	}

	@Override
	public void onRefresh() {
		// The pull indicator is stopped at once; the loading dialog shows progress instead.
		listview.stopRefresh();
		// While the dialog is showing a fetch is still running, so the refresh is ignored rather
		// than starting a second task that writes the same fields.
		if (!dialog.isShowing()) {
			if (list7 != null && list7.size() > 0) {
				list7.clear();
			}
			setImg();
		}
	}

	@Override
	public void onLoadMore() {
	}
	/**
	 * Keeps followed links inside this WebView instead of handing them to another app.
	 */
	private class MyWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.loadUrl(url);  
            // Returning true after loadUrl tells the WebView the URL was handled here.
            return true;  
        }  
  
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);  
            // Runs after every finished load, including followed links, so images are resized on
            // each page.
            imgReset();
        }  
  
    } 
	/**
	 * 直接在网页中给图片修改width为100%。仅用1行代码，
	 * 这一段JS代码的意思为：首先获取到html页面的所有类型为img的元素，接着循环遍历每一个img，设置图片的宽度为程控件的100%，高度自适应。 
	 */
    private void imgReset() {  
        String jsCode = "javascript:(function(){" + 
                "var objs = document.getElementsByTagName('img'); " + 
                "for(var i=0;i<objs.length;i++) " +   
                " {var img = objs[i]; " +   
                      "      img.style.width = '100%'; " +
                      "      img.style.height = 'auto'; " +  
                  "  }" + 
                "})()";  
  
        // A javascript: URL runs the script in the current page, which works only because
        // setWebView enabled JavaScript.
        webView.loadUrl(jsCode); 
    }  
}
