/*
 * Edits a saved business-area address: the launching intent supplies the address, the county and
 * detail fields are prefilled, and a province spinner drives a city spinner loaded from a raw JSON
 * resource. Choosing a province rebuilds the city list, and choosing a city updates the shared
 * city and cord fields. The save button posts the address on a pool thread. A Handler on the UI
 * thread then reads the shared result map, reports the outcome and closes the screen when the
 * status is "10000".
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 修改常用商圈界面
 */
public class ChangeCbdActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/** 返回按钮 */
	private Button back;
	/** 返回 字 */
	private TextView backTv;

	/**
	 * Three-thread pool created in onCreate that runs the save request; onDestroy shuts it down so
	 * it takes no new tasks.
	 */
	private ExecutorService fixedThreadPool;
	/** 商户地址 所有ID */
	private String id;
	/** 市 */
	private String city;
	/** 省 */
	private String province;
	/** 县区 */
	private String county;
	/** 详细地址 */
	private String address;
	/** 地址 */
	private String location;
	/** 县区输入框 */
	private EditText county_et;
	/** 详细地址输入框 */
	private EditText address_et;
	
	/** 省spinner */
	private Spinner provinceSpinning;
	/** 市spinner */
	private Spinner citySpinning;
	/** 保存服务器返回的结果 */
	private HashMap<String, String> map;
	/** 省份数据 */
	private List<String> provinceList = new ArrayList<String>();
	/** 省对应的市数据 */
	private Map<String, List<Map<String, String>>> map1;
	/** 保存修改按钮 */
	private Button changeCbd;
	/** 坐标 */
	private String cord = null;
	/** 进度条 */
	private AqProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.changecbd_activity_layout);
		// 注册捕获全局异常
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		// Registering with AppManager lets its finishActivity calls in onClick and the handler
		// close this screen.
		AppManager.getAppManager().addActivity(this);
		try {
			
			// The order matters: initView fills the edit fields from county and address, so
			// getIntentData must run first, and setSpinner needs the spinners that initView looks
			// up.
			fixedThreadPool = Executors.newFixedThreadPool(3);// 设置固定线程数
			getIntentData();
			initView();
			setSpinner();
			setListener();
		} catch (Exception e) {
			// A failure anywhere in setup is only printed, and the activity stays open with
			// whatever was set up before the failure.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool may be null if onCreate failed before creating it.
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}

	/** 得到上页跳转数据 */
	private void getIntentData() {
		// Each extra is null when the caller did not put it; location and id are later sent
		// unchanged.
		Intent i = getIntent();
		id = i.getStringExtra("id");
		province = i.getStringExtra("province");
		city = i.getStringExtra("city");
		county = i.getStringExtra("county");
		address = i.getStringExtra("address");
		location = i.getStringExtra("location");
	}

	private void initView() {
		backTv = (TextView) findViewById(R.id.backTv);
		backTv.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		changeCbd = (Button) findViewById(R.id.changeCbd);
		changeCbd.setOnClickListener(this);
		county_et = (EditText) findViewById(R.id.county_et);
		county_et.setText(county);
		address_et = (EditText) findViewById(R.id.address_et);
		address_et.setText(address);
		
		
		provinceSpinning = (Spinner) findViewById(R.id.provinceSpinning);
		citySpinning = (Spinner) findViewById(R.id.citySpinning);
	}

	/** 设置省市spinner */
	private void setSpinner() {
		// 省市联动baseAdapter设置
		InputStreamReader inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.bankcity));
		String json = ProvinceAndCity.readTxtFile(inputStreamReader);
		// The result maps each province name to its city entries, and each entry carries "city"
		// and "cord" keys, which the listeners read.
		map1 = ProvinceAndCity.parseJSON2Map(json);
		// The spinner lists provinces in the key order of the returned map.
		Iterator<String> iterator = map1.keySet().iterator();
		while (iterator.hasNext()) {
			provinceList.add(iterator.next());
		}
		// Setting an adapter makes the spinner select position 0; the area's own province is
		// selected instead, and the province listener then selects its city.
		ProvinceAdapter adapter = new ProvinceAdapter(provinceList, this);
		provinceSpinning.setAdapter(adapter);
		// indexOf gives -1 when the intent's province is null or not in the list, and Math.max
		// turns that into position 0, the first province.
		provinceSpinning.setSelection(Math.max(0, provinceList.indexOf(province)));
	}

	/** 设置控件监听器 */
	private void setListener() {
		provinceSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Overwrites the province field, so the save sends the spinner's province rather
				// than the one from the intent.
				province = provinceSpinning.getItemAtPosition(arg2).toString();
				List<Map<String, String>> cities = map1.get(province);
				// The new city adapter selects the area's city if this province has it, else its
				// first city, which fires the city listener and refreshes cord and city.
				CityAdapter adapter = new CityAdapter(cities, ChangeCbdActivity.this);
				citySpinning.setAdapter(adapter);
				// No break, so if several entries match, the last one is selected. With no match,
				// or a null city, the adapter's default position 0 stays selected. Example: city
				// at index 2 gives setSelection(2).
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).get("city").equals(city)) {
						citySpinning.setSelection(i);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		citySpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Looks up the same province list that the province listener just gave the
				// adapter, so arg2 indexes the entry that is shown.
				List<Map<String, String>> list = map1.get(province);
				cord = list.get(arg2).get("cord");
				city = list.get(arg2).get("city");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back: // 返回退出
			AppManager.getAppManager().finishActivity();
			break;
		// 修改
		case R.id.changeCbd:
			// Only exactly empty text is refused; nothing is trimmed, so a field holding a single
			// space passes.
			if(!"".equals(county_et.getText().toString()) && !"".equals(address_et.getText().toString())){
				changeCbd();
			}else{
				Toast.makeText(ChangeCbdActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.backTv:// 返回退出
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
	/**保存修改后的地址*/
	private void changeCbd(){
		// The field text is read here on the UI thread and captured as finals for the worker.
		final String newCounty = county_et.getText().toString();
		final String newAddress = address_et.getText().toString();
		
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so the toasts and the dialog dismissal run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String a = (String) msg.obj;
				if ("ok".equals(a)) {
					// "10000" is the status this code treats as success; any other status takes
					// the failure toast.
					if("10000".equals(map.get("status"))){
						Toast.makeText(ChangeCbdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(ChangeCbdActivity.this, "修改失败,请重试", Toast.LENGTH_LONG).show();
					}
					// Dismissed on both ok outcomes, before the screen may close.
					dialog.dismiss();
					// The screen closes once the reply reports success.
					if("10000".equals(map.get("status"))){
						AppManager.getAppManager().finishActivity(ChangeCbdActivity.class);
					}
				} else if ("no".equals(a)) {
					dialog.dismiss();
					Toast.makeText(ChangeCbdActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		dialog = new AqProgressDialog(ChangeCbdActivity.this);
		// Outside touches do not close the dialog, so it normally stays up until the handler
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A fresh map for each request; the handler reads it only after the "ok" message.
				map = new HashMap<String, String>();
				try {
					// 得到JSON包
					String js = Net.getJson(Constant.updateUserCbd_url,
							"sigen", Constant.sigen, "province", province,
							"city", city, "county", newCounty, "address", newAddress, "location",location,"id", id);
					// Drops the first and last character of the reply, e.g. "[{...}]" becomes
					// "{...}". A reply shorter than two characters throws and takes the "no" path.
					js	= js.substring(1, js.length() - 1);
					
			
					// 解析JASON包
					JSONObject jsonObject = new JSONObject(js);
					// getString throws if a key is missing, which also ends in the "no" message.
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
	/** 设置省级适配器 */
	class ProvinceAdapter extends BaseAdapter {
		private List<String> data;
		private LayoutInflater inflater;
		private Context context;

		public ProvinceAdapter(List<String> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(ChangeCbdActivity.this);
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
			// Item ids are all 0; the spinner uses positions, not ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated only when none is recycled. The ViewHolder stored as its tag
			// saves the findViewById call when the view is reused.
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

	/** 设置市级适配器 */
	class CityAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;
		private LayoutInflater inflater;

		/**
		 * data is the city list of one province, replaced by a new adapter on each province
		 * change.
		 */
		public CityAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(ChangeCbdActivity.this);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the whole entry map, not just the city name.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the "city" value is shown; the "cord" value is read by the city listener.
			holder.text.setText(data.get(position).get("city"));

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}
}
