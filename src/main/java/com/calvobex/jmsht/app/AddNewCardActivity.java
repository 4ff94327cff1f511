/*
 * Lists banks read from the bundled banklist_no_card raw resource and opens StorageCardActivity
 * for the tapped bank. The bank's name and number are passed along with the "money" and "orderno"
 * extras this screen received. onCreate reads the extras, then builds views, loads the list and
 * installs the click listener in that order. getBankData reads the resource through readTxtFile
 * and turns its "banklist" array into maps, which the adapter shows with an icon chosen by each
 * entry's number.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新添加存储卡
 */
public class AddNewCardActivity extends Activity implements View.OnClickListener{
	
	private Button back;
	private ListView bankListView;
	private ExecutorService fixedThreadPool;
	
	/**
	 * Copied from the launching Intent and passed unchanged to the next screen; null when the
	 * extra was not supplied.
	 */
	private String money;
	private String orderno;
	private List<Map<String, String>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_new_card);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);

		// The click listener is installed only after getBankData succeeds, so a read or parse
		// error leaves the list without one; the error is only printed.
		try {
			Intent i = getIntent();
			money = i.getStringExtra("money");
			orderno = i.getStringExtra("orderno");
			initView();
			getBankData();
			setLinstener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setLinstener() {
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly because the adapter wraps the same list object.
				Intent i = new Intent(AddNewCardActivity.this, StorageCardActivity.class);
				i.putExtra("bankName",list.get(position).get("bankName"));
				i.putExtra("number",list.get(position).get("number"));
				i.putExtra("money",money);
				i.putExtra("orderno",orderno);
				startActivity(i);
			}
		});
	}
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		bankListView = (ListView) findViewById(R.id.bankListView);
	}
	/**
	 * Expects an object with a "banklist" array whose entries hold "number" and "name", the latter
	 * stored under "bankName"; a missing key throws and aborts the whole load.
	 */
	private void getBankData() throws Exception {
		list = new ArrayList<Map<String,String>>();
		InputStreamReader inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.banklist_no_card));
		String json = readTxtFile(inputStreamReader);
		// readTxtFile doesn't close the reader, so it is closed here after the text is fully read.
		inputStreamReader.close();
		JSONArray jsonArray = new JSONObject(json).getJSONArray("banklist");
		for(int i = 0; i < jsonArray.length(); i++){
			Map<String,String> bankmap = new HashMap<String, String>();
			JSONObject json2 = (JSONObject) jsonArray.opt(i);
			bankmap.put("number",json2.getString("number"));
			bankmap.put("bankName", json2.getString("name"));
			list.add(bankmap);
		}
		MyBankListAdapter adapter = new MyBankListAdapter(AddNewCardActivity.this, list);
		bankListView.setAdapter(adapter);
	}

	// 银行卡列表适配器
	private class MyBankListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;
		
		private Context context;
		
		private List<Map<String, String>> data;

		public MyBankListAdapter(Context context, List<Map<String, String>> data) {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; otherwise the holder stored in
			// the view's tag is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.addbankcard_item, null);
				holder = new ViewHolder();
				holder.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);
				holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is picked by exact match on the entry's number; a number matching none of
			// these strings leaves the image view as the layout or its previous row left it.
			if("307584007998".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.pabank);
			}else if("310290000013".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.pfbank);
			}else if("403100000004".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.yzcxbank);
			}else if("308584000013".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.zsbank);
			}else if("105100000017".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.jsbank);
			}else if("104100000004".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.zgbank);
			}else if("103100000026".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.nybank);
			}else if("302100011000".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.zxbank);
			}else if("309391000011".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.xybank);
			}else if("102100099996".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.gsbank);
			}else if("306581000003".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.gfbank);
			}else if("305100000013".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.msbank);
			}else if("301290000007".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.jtbank);
			}else if("304100040000".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.hxbank);
			}else if("303100000006".equals(data.get(position).get("number"))){
				holder.cardImg.setImageResource(R.drawable.gdbank);
			}
			holder.bankName.setText(data.get(position).get("bankName"));
			return convertView;
		}

		class ViewHolder {
			ImageView cardImg;
			TextView  bankName;
		}
	}
	
	/**
	 * 读取txt文件数据
	 */
	public  String readTxtFile(InputStreamReader inputReader){
		// Joins lines with no separator, so the lines "{" and "}" become "{}"; a read error is
		// printed and whatever was read so far is returned.
		StringBuffer sb = new StringBuffer();
		try {
			String lineTxt = null;
			BufferedReader bufReader = new BufferedReader(inputReader);
			while ((lineTxt = bufReader.readLine()) != null) {
				sb.append(lineTxt);
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		return sb.toString();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes this screen through AppManager, the same way the other screens do.
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
}
