/*
 * Shows a goods item's picture-and-text description as HTML in a scrollable web view. The item id
 * and an initial HTML text come from Constant when the view is created. setImg then fetches the
 * item's details by id on a three-thread pool and hands the result to a main-thread Handler. The
 * Handler renders the fetched note or, on failure, swaps the web view for a no-network panel with
 * a retry button. After each page load a script stretches every image to the view's width. An up
 * arrow appears once the reader has scrolled far enough and jumps back to the top.
 */
package com.calvobex.jmsht.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.TouchWebView;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDetailFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener {

	private TouchWebView webView;
	private ExecutorService fixedThreadPool;
	private LayoutInflater inflater;
	private ImageView mUP;
    private AqProgressDialog dialog=null;
	/**
	 * Item id read from Constant when the view is created and sent with each detail request.
	 */
	private String id;
	/**
	 * HTML shown in the web view; it starts as Constant.note and is overwritten by the worker with
	 * the fetched note before "ok" is posted.
	 */
	private String note;
    private Button back;
    private TextView nowbuy,pice1;
    private View mNoNet;
    private ArrayList<Map<String,Object>> list0=new ArrayList<Map<String,Object>>();
    
    /**
     * Request kinds for setImg; only TYPE_PULLTOREFRESH changes behaviour there, by showing and
     * later dismissing the progress dialog.
     */
    private static final int TYPE_DIALOGREFRESH=0;
    private static final int TYPE_CLICKTOREFRESH=1;
    private static final int TYPE_PULLTOREFRESH=2;
    
    private ArrayList<Map<String,Object>> list;
    private ArrayList<Map<String,Object>> list7;
	private ArrayList<Map<String,Object>> list5;
	private ArrayList<Map<String,Object>> list3;
	
	private HashMap<String,Object> map;
	private HashMap<String,Object> map1;
	private HashMap<String,Object> map5;
	private HashMap<String,Object> map3;
	
	private String address;
	private String name;
	private String logo;
	private String youji;
	private String integral;
	private String storename;
	private String account;
	private String pice;
	
	private XListView listview;
	private MyGridViewAdapter0 adapter0;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view=inflater.inflate(R.layout.imagetextdetails_activity_layout,null);
		id=Constant.id;
		note=Constant.note;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pool is created here and shut down in onDestroyView, so setImg can only queue work
		// between those two callbacks.
		fixedThreadPool=Executors.newFixedThreadPool(3);
		inflater=LayoutInflater.from(getActivity());
		initView(view);
        setImg(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (fixedThreadPool != null) {
			// shutdown lets a request that is already running finish but rejects new ones.
			fixedThreadPool.shutdown();
		}
	}
	/**
	 * 初始化控件
	 * @param rootView 
	 */
	private void initView(View rootView){
		mUP = (ImageView) rootView.findViewById(R.id.up);
         mUP.setOnClickListener(this);
		webView = (TouchWebView) rootView.findViewById(R.id.webView1);
		webView.setOnScrollChangeListener(new TouchWebView.ScrollInterface() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The arrow is shown once the page is scrolled down by at least 1330 pixels and
				// hidden again above that.
				if (330 + 1000 <= webView.getScrollY()) {
					mUP.setVisibility(View.VISIBLE);
				} else {
					mUP.setVisibility(View.GONE);
				}
			}
		});
		mNoNet = rootView.findViewById(R.id.nonet);
		rootView.findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry does nothing while the network check fails, so the no-network panel stays
				// up.
				if (MyApplication.getInstance().checkNetworkState()) {
					webView.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
					setImg(0);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		  case R.id.up:
			webView.scrollTo(0, 0);
			break;
		}
	}

	/**
	 * Renders the HTML string directly rather than fetching a URL. JavaScript must stay enabled
	 * because imgReset runs an injected script, and the client set here is what calls imgReset
	 * after each load.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(String note){
		webView.loadDataWithBaseURL("about:blank", note, "text/html", "utf-8", null);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setSupportZoom(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadDataWithBaseURL("about:blank", note, "text/html", "utf-8", null);
	}
	
	/**
	 * Sets every img element to full width with automatic height, so images fit the view and keep
	 * their aspect ratio.
	 */
	private void imgReset() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "var img = objs[i]; "
				+ "      img.style.width = '100%'; "
				+ "      img.style.height = 'auto';  " + "}" + "})()");
	}

	
	
	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		
		
	}
	
	/**
	 * 获取图文详情数据
	 */
	private void setImg(final int type){
		list=new ArrayList<Map<String,Object>>();
		list7=new ArrayList<Map<String,Object>>();
		/*
		 * 
		 * 创建Handler对象，调用sendMessage(msg)方法将数据传递给它。
		 * 
		 * 然后这个handler将会对这些数据进行处理
		 */
        
        final Handler handler=new Handler(){
			// Handles the worker's "ok" or "no" on the main thread; a fetched note replaces
			// whatever HTML was showing.
			public void handleMessage(Message msg){
			String s=(String) msg.obj;
			if("ok".equals(s)){
				setWebView(note);
				if (type == TYPE_PULLTOREFRESH) {
					dialog.dismiss();
				}
			}else if ("no".equals(s)) {
				if (type == TYPE_PULLTOREFRESH) {
					dialog.dismiss();
				}
				webView.setVisibility(View.GONE);
				mNoNet.setVisibility(View.VISIBLE);
			}
			}
		};
		
		// A dialog is created on every call but only shown for TYPE_PULLTOREFRESH, and the Handler
		// dismisses it only for that type, so the two checks must stay matched.
		dialog = new AqProgressDialog(getActivity());
		if (type == TYPE_PULLTOREFRESH) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				map=new HashMap<String,Object>();
				map3=new HashMap<String,Object>();
				try {
					String result=Net.getJson(Constant.getMerchantsGoodsDetails,"id",id);
					// Strips the first and last character of the reply so the rest parses as one
					// JSON object.
					result=result.substring(1,result.length()-1);
					Log.i("图文详情页数据",result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray3=jsonObject.getJSONArray("list_goods");
					int jsoncount3=jsonArray3.length();
					// When list_goods holds several entries, the last entry's note wins. When it
					// is empty, note keeps its previous value and "ok" still renders it.
					for(int i1=0;i1<jsoncount3;i1++){
						JSONObject jsonObject3=(JSONObject) jsonArray3.opt(i1);
						note = jsonObject3.getString("note");
					}
					Message msg=new Message();
					msg.obj="ok";
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					Message msg=new Message();
					msg.obj="no";
					handler.sendMessage(msg);
				}
			}
		});
		
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Resizing must wait until the page has loaded, since the script only sees img elements
		 * already in the document.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			imgReset();
		}

		/**
		 * Returning true after loading the URL into the same view keeps link navigation inside
		 * this web view.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	
	
	
	/**
     * 适配器
     *
     */
    class MyGridViewAdapter0 extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater; 
		private ArrayList<Map<String, Object>> list;
		private AsyncLoader loader;
       
		public MyGridViewAdapter0(Context context,ArrayList<Map<String, Object>> list){
			this.context=context;
			this.list=list;
			this.layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader=new AsyncLoader(context);
			
		}
		

		@Override
		public int getCount(){
			return list.size();
		}
		@Override
		public Object getItem(int position){
			return list.get(position);
		} 
		@Override
		public long getItemId(int position) {  
			// Every row reports the id 0.
			return 0;  
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ViewHolder holder = null;
			 if (convertView == null) {
				 convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
				 holder = new ViewHolder();
				 holder.iv = (ImageView)convertView.findViewById(R.id.iv);
				 holder.name = (TextView)convertView.findViewById(R.id.name);
				 holder.tv_person = (TextView)convertView.findViewById(R.id.tv_person);
				 holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				 convertView.setTag(holder);
			 }
			 else {  
		        holder = (ViewHolder) convertView.getTag();  
		      
			 }  
			 return convertView;  
		}
		private class ViewHolder {  
			ImageView iv;  
			TextView name;  
			TextView tv_price;
			TextView tv_person;
		} 
    }

}
