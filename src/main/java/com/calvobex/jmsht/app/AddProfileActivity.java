/*
 * Collects a new delivery address and submits it. Province and city come from two linked spinners
 * built from the bankcity raw resource; county and street are typed in. On submit the fields are
 * checked, then request runs on a pool of three threads and the bracket-wrapped JSON reply is
 * unwrapped into map. A Handler created on the UI thread shows the server message and calls saved
 * when status is 10000. layout, request and saved can be overridden, so the edit screen reuses
 * this whole flow.
 */
package com.calvobex.jmsht.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ProvinceAndCity;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 新增收货地址。省、市取自 raw/bankcity，区县和详细地址手填；"count" 为已有地址数，为 "0" 时新地址即默认地址。
 */
public class AddProfileActivity extends BaseFragmentActivity implements View.OnClickListener {
	protected EditText name_et, phone_et, county_et, address_et;
	protected Spinner provinceSpinning, citySpinning;
	protected ToggleButton mTogBtn;
	/**
	 * Maps each province to a list of entries, each holding its name under the "city" key.
	 */
	protected Map<String, List<Map<String, String>>> map1;
	protected List<String> provinceList = new ArrayList<String>();
	/**
	 * These track the current spinner choices. city stays null until the city spinner reports a
	 * selection, and submit is refused while it is null.
	 */
	protected String province, city;
	protected ExecutorService fixedThreadPool;
	/**
	 * Written by the worker thread and read by the handler. The handler runs only after the
	 * message is sent, which happens after both puts.
	 */
	private HashMap<String, String> map;
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		initView();
		// Must follow initView, because it sets adapters and listeners on the spinners that
		// initView looks up.
		setSpinner();
		if ("0".equals(getIntent().getStringExtra("count"))) {
			// 第一条地址只能是默认地址
			mTogBtn.setChecked(true);
			mTogBtn.setEnabled(false);
		}
	}

	protected int layout() {
		return R.layout.addprofile_activity_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null) {
			// Stops the pool from accepting new work. A submit already running is allowed to
			// finish.
			fixedThreadPool.shutdown();
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((Button) findViewById(R.id.submit)).setOnClickListener(this);
		name_et = (EditText) findViewById(R.id.name_et);
		phone_et = (EditText) findViewById(R.id.phonenum_ed);
		county_et = (EditText) findViewById(R.id.county_et);
		address_et = (EditText) findViewById(R.id.address_et);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		provinceSpinning = (Spinner) findViewById(R.id.provinceSpinning);
		citySpinning = (Spinner) findViewById(R.id.citySpinning);
	}

	// 省市联动
	private void setSpinner() {
		InputStreamReader inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.bankcity));
		map1 = ProvinceAndCity.parseJSON2Map(ProvinceAndCity.readTxtFile(inputStreamReader));
		// The province spinner follows the key order of the map that parseJSON2Map returns.
		provinceList.addAll(map1.keySet());
		provinceSpinning.setAdapter(new ArrayAdapter<String>(this, R.layout.text_item1, R.id.text, provinceList));
		provinceSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				province = provinceList.get(position);
				List<String> cities = new ArrayList<String>();
				// province comes from the key set, so this lookup finds a list.
				for (Map<String, String> c : map1.get(province)) {
					cities.add(c.get("city"));
				}
				citySpinning.setAdapter(new ArrayAdapter<String>(AddProfileActivity.this, R.layout.text_item1, R.id.text, cities));
				// Keeps an already chosen city if the new list contains it, for example a city
				// preset by the edit screen. When it is absent, indexOf returns -1 and max turns
				// that into the first entry.
				citySpinning.setSelection(Math.max(0, cities.indexOf(city)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the label back from the adapter, so city always holds a name from the
				// current province's list.
				city = (String) citySpinning.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:
			final String name = name_et.getText().toString().trim();
			final String phone = phone_et.getText().toString().trim();
			final String county = county_et.getText().toString().trim();
			final String address = address_et.getText().toString().trim();
			// Empty fields are tested after trimming, so input made only of spaces counts as
			// missing.
			if ("".equals(name) || "".equals(phone) || "".equals(county) || "".equals(address) || city == null) {
				ToastUtil.showToast(getApplicationContext(), "请完善您的信息!");
			} else if (!phone.matches("1\\d{10}")) {
				ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
			} else {
				// The toggle is sent as "1" for the default address and "0" otherwise.
				save(name, phone, county, address, mTogBtn.isChecked() ? "1" : "0");
			}
			break;
		default:
			break;
		}
	}

	/** 提交地址：新增时发 newaddUserAddress_url，修改时由子类加上地址 id */
	protected String request(String name, String phone, String county, String address, String defaultstate) throws Exception {
		return Net.getJson(Constant.newaddUserAddress_url, "sigen", Constant.sigen, "name", name, "phone", phone,
				"province", province, "city", city, "county", county, "address", address, "defaultstate", defaultstate);
	}

	/** 保存成功：关闭本页 */
	protected void saved() {
		finish();
	}

	private void save(final String name, final String phone, final String county, final String address, final String defaultstate) {
		// Created here on the UI thread that handles the click, so handleMessage runs on that
		// thread and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog closes on both success and failure.
				dialog.dismiss();
				if ("ok".equals(msg.obj)) {
					ToastUtil.showToast(getApplicationContext(), map.get("message"));
					// Only status 10000 closes the page. Any other status shows the server message
					// and leaves the form open for correction.
					if ("10000".equals(map.get("status"))) {
						saved();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "连接服务器失败...");
				}
			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map = new HashMap<String, String>();
				Message msg = new Message();
				try {
					String result = request(name, phone, county, address, defaultstate);
					// Removes the first and last character, so "[{...}]" becomes "{...}". A reply
					// shorter than two characters throws and ends in the catch.
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					map.put("status", jsonObject.getString("status"));
					map.put("message", jsonObject.getString("message"));
					msg.obj = "ok";
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, parse or a missing key, is reported as "no",
					// and the handler then shows the connection error.
					msg.obj = "no";
				}
				handler.sendMessage(msg);
			}
		});
	}
}
