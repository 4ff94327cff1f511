/*
 * Builds a form where the user picks a province and a city from two spinners, types a county and
 * an address, and submits them to a server. The province-to-city data comes from the bundled
 * bankcity raw resource. Choosing a province swaps in a new city adapter, and choosing a city
 * records its name and "cord" value in fields. On submit, addCbdData sends the request on a
 * three-thread pool and hands the outcome to a main-thread Handler that shows a toast; the pool is
 * shut down in onDestroy.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ProvinceAndCity;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AddCbdActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private EditText county_et;
	private EditText address_et;
	private Button back;
	private Button addCbd;
	
	/**
	 * Runs each submit request off the main thread; created in onCreate and shut down in
	 * onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	
	private HashMap<String, String> map;
	
	private Spinner provinceSpinning;
	private Spinner citySpinning;
	private List<String> provinceList = new ArrayList<String>();  //省份列表数据
	/**
	 * Maps each province name to its cities, each city a map with "city" and "cord" keys; filled
	 * by setSpinner and read by both spinner listeners and CityAdapter.
	 */
	private Map<String, List<Map<String, String>>> map1;
	
	private String province = null;   //省份数据
	private String city = null;       //市数据
	private String cord = null;       //所选城市的cord值
	
	private AqProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcbd_activity_layout);
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// initView must run first because setSpinner and setListener use the spinners it assigns;
		// an exception in any step is only printed, leaving the screen partly set up.
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			initView();
			setSpinner();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fixedThreadPool != null){
			fixedThreadPool.shutdown();
		}
	}


	private void setListener() {
		
		provinceSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// province is stored before the city adapter is replaced, so the city listener
				// looks up the list for the newly chosen province.
				province = provinceSpinning.getItemAtPosition(position).toString();
				List<Map<String, String>> list2 = map1.get(province);
				CityAdapter adapter = new CityAdapter(list2, AddCbdActivity.this);
				citySpinning.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		citySpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes the same list CityAdapter displays, since both come from
				// map1.get(province); picking the second city reads list.get(1).
				List<Map<String, String>> list = map1.get(province);
				cord = list.get(position).get("cord");
				city = list.get(position).get("city");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	
	
	private void initView() {
		county_et = (EditText) findViewById(R.id.county_et);
		address_et = (EditText) findViewById(R.id.address_et);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		addCbd = (Button) findViewById(R.id.addCbd);
		addCbd.setOnClickListener(this);
		
		provinceSpinning = (Spinner) findViewById(R.id.provinceSpinning);
		citySpinning = (Spinner) findViewById(R.id.citySpinning);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The soft keyboard is hidden before the screen is closed or the request starts.
		case R.id.back:
			//隐藏输入法窗口  
			InputMethodManager m2 = (InputMethodManager) 
			this.getSystemService(INPUT_METHOD_SERVICE);  
			m2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.addCbd:
			//隐藏输入法窗口  
			InputMethodManager m5 = (InputMethodManager) 
			this.getSystemService(INPUT_METHOD_SERVICE);  
			m5.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			addCbdData();
			break;
		}
	}
	
	// 设置省份选择框
	private void setSpinner() {
			// The whole resource is read into one string and parsed into map1; provinces appear in
			// whatever order map1's key set iterates.
			InputStreamReader inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.bankcity));
			String json = ProvinceAndCity.readTxtFile(inputStreamReader);
			map1 = ProvinceAndCity.parseJSON2Map(json);
			
			for (String key : map1.keySet()) {
				provinceList.add(key);
			}

			ProvinceAdapter adapter = new ProvinceAdapter(provinceList, AddCbdActivity.this);
			provinceSpinning.setAdapter(adapter);
	}
	
	
	private void addCbdData() {
		// The text fields are read on the UI thread into finals the worker can capture; province
		// and city are instead read from the fields when the worker runs.
		final String county = county_et.getText().toString();
		final String address = address_et.getText().toString();
		
		// A fresh map per request is written by the worker and read by the handler only after "ok"
		// is posted.
		final HashMap<String, String> map = new HashMap<String, String>();
		// Created without a Looper on the thread that called onClick, so messages are handled on
		// the main thread. "ok" means the status was parsed: "10000" toasts success and closes the
		// screen, "10005" and "10007" toast other messages, and any other status only dismisses
		// the dialog. "no" means the request or parsing threw.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if("ok".equals(str)){
					if("10000".equals(map.get("status"))){
						Toast.makeText(AddCbdActivity.this,"添加商圈成功",Toast.LENGTH_LONG).show();
						finish();
					}else if("10005".equals(map.get("status"))){
						Toast.makeText(AddCbdActivity.this,"网络问题",Toast.LENGTH_LONG).show();
					}else if("10007".equals(map.get("status"))){
						Toast.makeText(AddCbdActivity.this,"添加商圈失败,请重试",Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}else if("no".equals(str)){
					dialog.dismiss();
					Toast.makeText(AddCbdActivity.this,"连接服务器失败",Toast.LENGTH_LONG).show();
				}
			}
		};
		// Touches outside don't cancel the dialog, so it stays until the handler dismisses it.
		dialog = new AqProgressDialog(this); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A new map is made per request above; the handler reads it only after the worker
				// has filled it and posted "ok".
				String result = null;
				try {
					result = Net.getJson(Constant.addUserCbd_url,"sigen",Constant.sigen,"province",province,
							"city",city,"county",county,"address",address,"location","113.98.543784");
					// Drops the first and last characters, so a response of length n keeps
					// characters 1 to n-2; a null or too-short result throws and is reported as
					// "no".
					result = result.substring(1, result.length()-1);
					JSONObject jsonObject = new JSONObject(result);
					// getString throws when "status" or "message" is missing, which also sends
					// "no".
					map.put("status", jsonObject.getString("status"));
					map.put("message", jsonObject.getString("message"));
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
	
	// 根据省份读写城市的适配器
	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<Map<String, String>> data;

		public CityAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(AddCbdActivity.this);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled; a recycled view brings its holder
			// back through its tag, so findViewById runs once per view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(data.get(position).get("city"));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	// 省份列表适配器
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<String> data;

		public ProvinceAdapter(List<String> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(AddCbdActivity.this);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(data.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}
}
