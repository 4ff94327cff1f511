/*
 * Runs the bank-card binding screen, which collects a card number, real name and ID number, then
 * checks them with a server before moving on. Province, city and bank lists are read from raw JSON
 * resources into three spinners. Once a city is chosen, each city or bank selection joins the
 * bank's "data" value and the city's "cord" into a key. That key is sent on a worker pool to fetch
 * branch rows, which fill a single-choice checkbox list; checking a row sets bankno. Submit
 * rereads the inputs, requires a checked branch, and posts the check; status "10000" forwards
 * everything to SureRegistActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.BankListJsonUtil;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ProvinceAndCity;
import com.calvobex.jmsht.view.InnerListView;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定银行卡页面
 */
public class BindBankCardActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText cardNumber_et;
	private EditText name_et;
	private EditText id_et;
	private Spinner provinceSpinning;
	private Spinner citySpinning;
	private Spinner bankSpinning;
	private Button submit;
	private Button login;
	private String cardNumber;
	private String name;
	private String id;
	/**
	 * phone, pwd and sigen come from the starting Intent and are only forwarded to
	 * SureRegistActivity after a successful check.
	 */
	private String phone;
	private String pwd;
	private String sigen;
	/**
	 * Rows parsed from the raw banks resource, each with "bank" and "data" keys; a bank spinner
	 * position indexes this list directly.
	 */
	private List<Map<String, String>> bankList;
	private String bankName = null;  // 银行简称
	/**
	 * Short name of the bank picked in the spinner, forwarded as the "bank" extra.
	 */
	private String bank = null; 
	/**
	 * Taken from the checked branch row's "name" and sent to the check endpoint as bankname.
	 */
	private String opBankName = null;// 银行全称
	/**
	 * Holds the checked branch row's "card" value. It is reset to "" on every list rebuild and
	 * checkbox click, and submit refuses while it is empty.
	 */
	private String bankno = null;
	private String province = null;
	private String city = null;
	/**
	 * Stays null until the first city selection, and that null is what keeps bank selections from
	 * starting a lookup.
	 */
	private String cord = null;//代号
	private String data = null;
	private Button back;
	private InnerListView listView;
	/**
	 * Holds at most one row, the currently checked branch; it is cleared on each rebuild and each
	 * checkbox click.
	 */
	private List beSelectedData = new ArrayList();// 存放选中的条目
	/**
	 * Maps each list position to its checked flag; it is rebuilt by initList with an entry for
	 * every row, and at most one entry is true.
	 */
	private Map<Integer, Boolean> isSelected;
	private ListAdapter adapter;
	/**
	 * Rows currently shown in the branch list; its identity also tells a lookup's handler whether
	 * a newer lookup has started.
	 */
	private List<Map<String, String>> backBankList;
	private ScrollView scrollView;
	/**
	 * Last check response, holding "status" and "message" strings.
	 */
	private HashMap<String, Object> map2;
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * Province name mapped to its city rows, each with "city" and "cord" keys; provinceList is
	 * filled from its keys in iteration order.
	 */
	private Map<String, List<Map<String, String>>> map1 = new HashMap<String, List<Map<String, String>>>();
	/**
	 * Both network calls run on these three workers; results come back to the UI thread through
	 * per-call Handlers.
	 */
	private ExecutorService fixedThreadPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bindbankcard_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the default uncaught-exception handler for every thread in the process,
		// including the pool workers.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// The pool must exist before setListener, because the spinner listeners submit lookups
			// to it. Any exception in this chain skips the remaining steps and is only printed.
			fixedThreadPool =Executors.newFixedThreadPool(3);
			getIntentData();
			initView();
			// Reads the inputs at startup; onClick rereads them before any request, so these
			// values are never sent.
			getData();
			setSpinner();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets queued lookups finish but accepts no new tasks, so their handlers may
		// still post results afterwards.
		if(fixedThreadPool != null)
		fixedThreadPool.shutdown();
	}

	/**
	 * 获取用户输入的银行卡信息
	 */
	private void getData() {
		cardNumber = cardNumber_et.getText().toString();
		name = name_et.getText().toString();
		id = id_et.getText().toString();
	}
	/**
	 * 初始化相应组件
	 */
	private void initView() {
		cardNumber_et = (EditText) findViewById(R.id.cardNumber);
		name_et = (EditText) findViewById(R.id.name_et);
		id_et = (EditText) findViewById(R.id.id_et);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		listView = (InnerListView) findViewById(R.id.listView);
		listView.setParentScrollView(scrollView);
		provinceSpinning = (Spinner) findViewById(R.id.provinceSpinning);
		citySpinning = (Spinner) findViewById(R.id.citySpinning);
		bankSpinning = (Spinner) findViewById(R.id.bankSpinning);
	}

	/**
	 * 加载省份与银行数据到下拉框
	 */
	private void setSpinner() {
		// The raw bankcity resource is parsed into map1; the province spinner order is map1's key
		// iteration order.
		InputStreamReader isr1 = new InputStreamReader(getResources()
				.openRawResource(R.raw.bankcity));
		String jsonStringArea = ProvinceAndCity.readTxtFile(isr1);
		map1 = ProvinceAndCity.parseJSON2Map(jsonStringArea);
		Iterator<String> iter = map1.keySet().iterator();
		while (iter.hasNext()) {
			provinceList.add(iter.next());

		}
		ProvinceAdapter pa = new ProvinceAdapter(provinceList, this);
		provinceSpinning.setAdapter(pa);

		InputStreamReader isr2 = new InputStreamReader(getResources()
				.openRawResource(R.raw.banks));
		// The bank spinner shows bankList in its own order, so a spinner position is a direct
		// bankList index.
		String jsonString = BankListJsonUtil.readTxtFile(isr2);
		bankList = BankListJsonUtil.parseJSON2Map(jsonString);
		BankAdapter ba = new BankAdapter(bankList, this);
		bankSpinning.setAdapter(ba);
	}

	/**
	 * 选项监听
	 */
	private void setListener() {
		provinceSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				province = provinceSpinning.getItemAtPosition(position).toString();
				// province always comes from map1's keys, so this finds the city list that the new
				// CityAdapter then shows.
				List<Map<String, String>> list2 = map1.get(province);
				CityAdapter ca = new CityAdapter(list2, BindBankCardActivity.this);
				citySpinning.setAdapter(ca);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		citySpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				city = citySpinning.getItemAtPosition(position).toString();
				// The position indexes the selected province's list, which is the same list the
				// city adapter displays.
				List<Map<String, String>> list2 = map1.get(province);
				cord = list2.get(position).get("cord");
				// The lookup key is the bank's data value followed by the city's cord, for example
				// "B" + "17" gives "B17".
				getBankMessage(data + cord);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		bankSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				// The position indexes bankList because BankAdapter shows that list row for row.
				bank = bankList.get(position).get("bank");
				data = bankList.get(position).get("data");
				// Before any city is chosen, cord is null and no lookup runs; after that, changing
				// the bank repeats the lookup for the same city.
				if (cord != null) {
					getBankMessage(data + cord);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 获取选择区域的银行网点
	 */
	private void getBankMessage(final String s) {
		// A fresh list is assigned before the worker starts; the worker fills its own rows, which
		// the handler makes current on the UI thread before initList reads them.
		final List<Map<String, String>> pending = new ArrayList<Map<String, String>>();
		backBankList = pending;
		// Filled only by the worker; it becomes visible on the UI thread once the handler receives
		// "ok".
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) { // handlers are tied to a
				// thread message queue
				String s = (String) msg.obj;
				// Only the latest lookup may replace the list; an older one that finishes late is dropped.
				if (backBankList != pending) {
					return;
				}
				if ("ok".equals(s)) {
					backBankList = rows;
					initList();
				} else if ("no".equals(s)) {
					// On failure backBankList stays the empty pending list, so initList shows the
					// empty-data toast and clears the old rows.
					initList();
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String result = Net.getJson(
							Constant.queryBankNo_url, "bankcardno", s);
					// Drops the first and last character of the response before JSON parsing. A
					// response shorter than two characters throws here and a failure is posted.
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					// Each element needs "bank", "name" and "card" strings; a missing key throws,
					// a failure is posted, and any rows already collected are dropped.
					JSONArray array = jsonObject.getJSONArray("banklist");
					for (int i = 0; i < array.length(); i++) {
						Map<String, String> bankmap = new HashMap<String, String>();
						JSONObject j = (JSONObject) array.opt(i);
						bankmap.put("bank", j.getString("bank"));
						bankmap.put("name", j.getString("name"));
						bankmap.put("card", j.getString("card"));
						rows.add(bankmap);
					}
					Message msg = new Message();
					msg.obj = "ok";
					// The Handler was created on the UI thread, where the spinner listeners call
					// getBankMessage, so handleMessage and initList run there.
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
	 * 获取到的银行数据填入列表
	 */
	void initList() {
		// An empty result only raises a toast; the method still goes on to install the empty list,
		// which removes the previous branches.
		if (backBankList == null || backBankList.size() == 0) {
			Toast.makeText(getApplicationContext(), "银行数据为空,请重新选择", Toast.LENGTH_LONG).show();
		}
		if (isSelected != null) {
			isSelected = null;
		}
		// ListAdapter unboxes isSelected.get(position) for every shown row, so every position
		// needs an entry here.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < backBankList.size(); i++) {
			isSelected.put(i, false); // 设置默认所有的都不选中
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}
		// Clearing bankno forces the user to check a branch again after every reload before submit
		// is accepted.
		bankno = "";
		adapter = new ListAdapter(this, backBankList);
		listView.setAdapter(adapter);
		scrollView.scrollTo(0, 0);
		// 设置单选模式
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter.notifyDataSetChanged();// 重新加载
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getIntentData() {
		Intent it = getIntent();
		// getStringExtra gives null for a missing extra, and that null is forwarded as is later.
		phone = it.getStringExtra("phone");
		pwd = it.getStringExtra("pwd");
		sigen = it.getStringExtra("sigen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:
			// Inputs are reread here because the values read in onCreate are from before the user
			// typed.
			cardNumber = cardNumber_et.getText().toString();
			name = name_et.getText().toString();
			id = id_et.getText().toString();
			// A null or empty bankno means no branch checkbox is checked, so the check is not
			// sent.
			if("".equals(cardNumber)||"".equals(name)||"".equals(id)||bankno == null||"".equals(bankno)){
				Toast.makeText(getApplicationContext(), "请完善您的信息!", Toast.LENGTH_LONG).show();
			}else{
				checkoutCard();
			}
			break;
		case R.id.login:
			startActivity(new Intent(BindBankCardActivity.this,LoginActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验银行卡
	 */
	private void checkoutCard() {
		// Written by the worker and read only by the handler after "ok", so it is complete when
		// read.
		final HashMap<String, Object> checkMap = new HashMap<String, Object>();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) { // handlers are tied to a
				// thread message queue
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					map2 = checkMap;
					// Only status "10000" moves on to SureRegistActivity; the other listed codes
					// show a toast, and an unlisted status shows nothing.
					if ("10000".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "可以绑定", Toast.LENGTH_LONG).show();
						Intent i = new Intent(BindBankCardActivity.this,SureRegistActivity.class);
						i.putExtra("name", name);
						i.putExtra("phone", phone);
						i.putExtra("id", id);
						i.putExtra("cardNumber", cardNumber);
						i.putExtra("opBankName", opBankName);
						i.putExtra("sigen", sigen);
						i.putExtra("pwd", pwd);
						i.putExtra("bank", bank);
						i.putExtra("bankno", bankno);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else if ("10001".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "已绑定", Toast.LENGTH_LONG).show();
					} else if ("10002".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "银行卡校验系统关闭", Toast.LENGTH_LONG).show();
					} else if ("10003".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "姓名与身份证不匹配", Toast.LENGTH_LONG).show();
					} else if ("10004".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "银行卡信息不匹配", Toast.LENGTH_LONG).show();
					} else if ("10005".equals(map2.get("status"))) {
						Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
					}
				} else if ("no".equals(s)) {
					// Any worker exception posts "no", including a missing "status" or "message"
					// in a reply that did arrive.
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// Arguments after the URL are key/value pairs: card number, branch full name,
					// branch card code, real name and ID number.
					String result = Net.getJson(
							Constant.checkBankcard_url, "bankcardno",
							cardNumber, "bankname", opBankName, "bankno",
							bankno, "realname", name, "identity", id);
					// As in the branch lookup, the first and last characters are trimmed before
					// JSON parsing.
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					checkMap.put("status", jsonObject.getString("status"));
					checkMap.put("message", jsonObject.getString("message"));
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

	/*
	 * 省份 适配器
	 */
	class ProvinceAdapter extends BaseAdapter {
		private Context context;
		private List<String> data;
		private LayoutInflater inflater;

		public ProvinceAdapter(List<String> data, Context context) {
			this.context = context;
			this.data = data;
			// 获得一个LayoutInflater，这个是专门用来加载XML布局文件的
			inflater = LayoutInflater.from(BindBankCardActivity.this);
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
			// Every row reports id 0; the selection code works with positions, never ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// Inflated without a parent; recycled views reuse the holder stored in the tag and
				// skip the findViewById lookup.
				convertView = inflater.inflate(R.layout.text_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.text);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(data.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/*
	 * 城市 适配器
	 */
	class CityAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;
		private LayoutInflater inflater;

		public CityAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			// 获得一个LayoutInflater，这个是专门用来加载XML布局文件的
			inflater = LayoutInflater.from(BindBankCardActivity.this);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the whole row map; the city listener calls toString on this object to fill
			// city.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.text);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Shows only the "city" value; "cord" is read separately by the city listener using
			// the same position.
			viewHolder.text.setText(data.get(position).get("city"));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/*
	 * 银行 适配器
	 */
	class BankAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;
		private LayoutInflater inflater;

		public BankAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			// 获得一个LayoutInflater，这个是专门用来加载XML布局文件的
			inflater = LayoutInflater.from(BindBankCardActivity.this);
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.text);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Shows the short "bank" name; the matching "data" value is read in the bank listener.
			viewHolder.text.setText(data.get(position).get("bank"));
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Row views for ListAdapter; the spinner adapters use their own nested holders of the same
	 * name.
	 */
	class ViewHolder {
		TextView bankName;
		CheckBox checkBox;
	}

	/**
	 * Shows branch rows by their "name" value; checking a row copies its card, bank and name into
	 * the activity fields.
	 */
	class ListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;
		private LayoutInflater inflater;
		public ListAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
			initLayoutInflater();
		}

		void initLayoutInflater() {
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bank_item, null);
				holder = new ViewHolder();

				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.bankName = (TextView) convertView
						.findViewById(R.id.bankName);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is attached again on each call because a recycled view may now show
			// another position, and the captured position must match.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean chi = false;
					// 再次点击后是选中还是不选中
					if (isSelected.get(position)) {
						chi = false;
					} else {
						chi = true;
					}

					// Every flag is cleared before the clicked one is set, so at most one row
					// stays checked. For example, clicking an already checked row sets chi false
					// and leaves none checked.
					for (Integer p : isSelected.keySet()) {
						isSelected.put(p, false);
					}

					isSelected.put(position, chi); // 当字典中含有将要存入的值时，返回旧值，字典将替换为存入的新值
					notifyDataSetChanged();

					beSelectedData.clear();
					// bankno is cleared first and only refilled when the click checked a row, so
					// unchecking leaves submit blocked.
					bankno="";
					if (chi) {
						beSelectedData.add(data.get(position));
						bankno=data.get(position).get("card");
						bankName=data.get(position).get("bank");
						opBankName=data.get(position).get("name");
					}
				}
			});
			String text = data.get(position).get("name");
			// 根据bool 值判断是否选中该条目
			holder.bankName.setText(text);
			// The checked state is taken from isSelected rather than the recycled view, so
			// scrolling cannot show a stale check.
			holder.checkBox.setChecked(isSelected.get(position));
			return convertView;
		}

	}

}
