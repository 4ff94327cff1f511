/*
 * Shows the user's bound bank cards for a payment and forwards the picked card's details to
 * StorageCardActivity. onCreate reads money and orderno from the launching Intent, binds the
 * views, then getData shows a progress dialog and runs the card query on a pooled worker thread.
 * The worker fills the shared list and status fields and posts "ok" or "no" to a Handler, which on
 * the main thread either reveals the add button or attaches the adapter. Item clicks read the same
 * list by position, and rows only become clickable once the adapter is set after the list is
 * filled.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择银行卡
 *
 */
public class SelectCardActivity extends Activity implements View.OnClickListener {

	private Button back;
	private Button add;
	private ProgressDialog dialog;
	/**
	 * Created in onCreate, used once by getData and shut down in onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * Written on the worker thread and read by the Handler only after the "ok" message, to choose
	 * between the add button and the card list.
	 */
	private String status;
	
	/**
	 * Row maps shared by the worker that fills them, the adapter that shows them and the click
	 * listener, so list index equals list position.
	 */
	private List<Map<String, String>> list;
	
	private String message;
	private ListView bankListView;
	/**
	 * Taken from the launching Intent and passed on unchanged to the next screen together with
	 * orderno.
	 */
	private String money;
	private String orderno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_card);

		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the default handler for every thread in the process, including the query
		// worker.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		
		Intent i = getIntent();
		money = i.getStringExtra("money");
		orderno = i.getStringExtra("orderno");
		
		// initView must come first because the Handler and setListener use the views it binds.
		initView();
		
		getData();
		
		setListener();
    }        
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets a running query finish but accepts no new tasks; the Handler may still deliver its
		// result afterwards.
		fixedThreadPool.shutdown();
	}

	/**
	 * 监听
	 */
	private void setListener() {
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "number" extra carries the row's bankno, and money and orderno come from
				// this screen's own Intent rather than from the row.
				Intent i = new Intent(SelectCardActivity.this,StorageCardActivity.class);
				i.putExtra("cardNum", list.get(position).get("cardno"));
				i.putExtra("bankName", list.get(position).get("bankname"));
				i.putExtra("cardTypeName", list.get(position).get("cardtypename"));
				i.putExtra("cardType", list.get(position).get("type"));
				i.putExtra("identity", list.get(position).get("identity"));
				i.putExtra("realname", list.get(position).get("realname"));
				i.putExtra("orderno", orderno);
				i.putExtra("money", money);
				i.putExtra("number", list.get(position).get("bankno"));
				startActivity(i);
			}
		});
		
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// A fresh list on each call; the worker appends to this same instance, which the adapter
		// later holds without copying.
		list = new ArrayList<Map<String,String>>();
		// Created on the main thread during onCreate, so handleMessage runs on the main thread and
		// may touch the views.
		final Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			String s = (String) msg.obj;
    			if ("ok".equals(s)) {
    				// With status "10002" the add button is shown and no adapter is set, so the
    				// list stays empty and nothing is clickable.
    				if ("10002".equals(status)) {
    					add.setVisibility(View.VISIBLE);
					}else {
						MyBankListAdapter adapter = new MyBankListAdapter(SelectCardActivity.this, list);
						bankListView.setAdapter(adapter);
					}
    				dialog.dismiss();
				}else if ("no".equals(s)) {
					// Any failure of the query or parsing ends here, and the dialog still closes.
					Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
    				dialog.dismiss();
				}
    		}
    	};
		// Indeterminate and cancelable, so the back key can close the dialog while the query keeps
		// running in the background.
		dialog = ProgressDialog.show(this, null, "正在加载……请稍后", true, true);
		dialog.setCanceledOnTouchOutside(false);
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String result;
				try {
					result = Net.getJson(Constant.pay_query_bind_bankcard_mob,
							"sigen", Constant.sigen);
					Log.i("查询结果", String.valueOf(result.length()));
					// Drops the first and last character so that the rest parses as one JSON
					// object; a response shorter than two characters makes substring throw, which
					// is reported as "no".
					result = result.substring(1, result.length()-1);
					JSONObject jsonObject = new JSONObject(result);
					// getString throws if status, message or resultList is missing, and that also
					// ends in the "no" branch.
					status = jsonObject.getString("status");
					message = jsonObject.getString("message");
					JSONArray jsonArray = jsonObject.getJSONArray("resultList");
					Map<String, String> map ;
					// Each element's seven string fields are copied into a new map; if any element
					// lacks one of them, the loop stops and "no" is sent.
					for(int i = 0;i<jsonArray.length();i++){
						map = new HashMap<String, String>();
						// A non-object element fails the cast and a missing one gives null, and
						// either way the catch below handles it.
						JSONObject json = (JSONObject) jsonArray.opt(i);
						map.put("identity", json.getString("identity"));
						map.put("bankno", json.getString("bankno"));
						map.put("bankname", json.getString("bankname"));
						map.put("cardno", json.getString("cardno"));
						map.put("realname", json.getString("realname"));
						map.put("type", json.getString("type"));
						map.put("cardtypename", json.getString("cardtypename"));
						list.add(map);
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
		});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);
		
		bankListView = (ListView) findViewById(R.id.bankListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closing is delegated to AppManager, with which onCreate registered this activity.
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.add:
			// Opens the add-card screen and then closes this one through AppManager, so returning
			// does not land back on this list.
			Intent intent = new Intent(this,AddBankCardActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Renders the shared list without copying it, so getCount reflects whatever the worker had
	 * added when the adapter was set.
	 */
	private class MyBankListAdapter extends BaseAdapter {  
		private  LayoutInflater inflater = null;
		private Context context;
		
		private List<Map<String, String>> data;
	    public MyBankListAdapter(Context context,List<Map<String, String>> data) {  
	        this.context = context;
	        this.data = data;
	        inflater = LayoutInflater.from(context);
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
			// Every row reports id 0, and the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;              
	        // Inflates only when there is no recycled row and caches the child views in the tag,
	        // so reused rows skip findViewById.
	        if (convertView == null) {              
	            //获得convertView  
	            convertView = inflater.inflate(R.layout.selectbankcard_item, null);  
	            //创建一个ViewHolder  
	            holder = new ViewHolder();                    
	            holder.cardImg= (ImageView) convertView.findViewById(R.id.cardImg);  
	            holder.type = (TextView) convertView.findViewById(R.id.type);
	            holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
	            holder.cardNum = (TextView) convertView.findViewById(R.id.cardNum);
	            //设置tag  
	            convertView.setTag(holder);  
	        }else {  
	            holder = (ViewHolder)convertView.getTag();  
	        }
	        //根据银行行号设置银行图标
	        if("307584007998".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.pabank);
	        }else if("310290000013".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.pfbank);
	        }else if("403100000004".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.yzcxbank);
	        }else if("308584000013".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.zsbank);
	        }else if("105100000017".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.jsbank);
	        }else if("104100000004".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.zgbank);
	        }else if("103100000026".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.nybank);
	        }else if("302100011000".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.zxbank);
	        }else if("309391000011".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.xybank);
	        }else if("102100099996".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.gsbank);
	        }else if("306581000003".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.gfbank);
	        }else if("305100000013".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.msbank);
	        }else if("301290000007".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.jtbank);
	        }else if("304100040000".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.hxbank);
	        }else if("303100000006".equals(data.get(position).get("bankno"))){
	        	holder.cardImg.setImageResource(R.drawable.gdbank);
	        }else {
	        	// A bankno matching none of the fifteen codes above, or a null one, clears the
	        	// icon, so a recycled row never keeps the previous row's image.
	        	holder.cardImg.setImageDrawable(null);
	        }
	        // Text is reset on every call because the row view may have shown a different card
	        // before.
	        holder.type.setText(data.get(position).get("cardtypename"));
	        holder.bankName.setText(data.get(position).get("bankname"));
	        holder.cardNum.setText(data.get(position).get("cardno"));
	        
	        return convertView;
			
		}
		
		class ViewHolder{
			ImageView cardImg;
			TextView type;
			TextView bankName;
			TextView cardNum;
		}  

	}
}
