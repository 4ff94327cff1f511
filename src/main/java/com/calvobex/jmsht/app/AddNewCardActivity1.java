/*
 * Shows a list of banks read from a bundled raw JSON resource. When one is tapped, it opens
 * XinYongCardPayActivity with that bank's name and number, plus the money and orderno extras this
 * screen was started with. onCreate reads the extras, binds the views, parses the resource into
 * list, attaches MyBankListAdapter, then sets the item listener. list is the single source for
 * both the adapter rows and the click handler, so a tapped position maps straight to its map
 * entry. The back button hands finishing to AppManager.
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
 * 信用卡支付银行选择界面
 * 
 */
public class AddNewCardActivity1 extends Activity implements View.OnClickListener {

	/**
	 * Together with money, this is taken from the starting Intent in onCreate and forwarded as-is
	 * on item click; either is null when the caller left that extra out.
	 */
	private String orderno;
	private ExecutorService fixedThreadPool;
	private String money;
	private Button back;
	/**
	 * Each entry holds the keys number and bankName; it is filled once by getBankData and read by
	 * position in both the adapter and the click listener.
	 */
	private List<Map<String, String>> list;
	private ListView bankListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // 得到实例并将该Activity加入.除去标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_new_card);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 捕获Activity中的未捕捉异常
				Thread.setDefaultUncaughtExceptionHandler(AppException
						.getAppExceptionHandler());
		// Registers this screen with AppManager, whose finishActivity is what the back button
		// calls.
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		// initView must run before getBankData, which sets the adapter on bankListView. Any
		// exception from reading or parsing the resource is only printed, and setLinstener is then
		// never reached, so the list gets no click handling.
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
		//银行列表设置点击事件
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, which holds because the adapter is built over
				// this same list with no filtering or header rows.
				Intent i = new Intent(AddNewCardActivity1.this,
						XinYongCardPayActivity.class);
				i.putExtra("bankName", list.get(position).get("bankName"));
				i.putExtra("number", list.get(position).get("number"));
				i.putExtra("money", money);
				i.putExtra("orderno", orderno);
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
	 * 获取银行卡
	 * 
	 * @throws Exception
	 */
	private void getBankData() throws Exception {
		list = new ArrayList<Map<String, String>>();
		InputStreamReader inputStreamReader = new InputStreamReader(
				getResources().openRawResource(R.raw.banklist_no_card));
		// readTxtFile catches its own read errors, so a failed read yields only the text read so
		// far, often empty, and the JSONObject constructor below then throws into onCreate's
		// catch.
		String json = readTxtFile(inputStreamReader);
		inputStreamReader.close();

		JSONObject main_obj = new JSONObject(json);
		JSONArray jsonArray = main_obj.getJSONArray("banklist");
		// Every element needs string fields number and name; a missing key makes getString throw,
		// which ends the whole load before the adapter is set, so one bad entry leaves the list
		// empty.
		for(int i=0;i<jsonArray.length();i++){
			Map<String,String> bankmap = new HashMap<String,String>();
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			bankmap.put("number", jsonObject.getString("number"));
			bankmap.put("bankName", jsonObject.getString("name"));
			list.add(bankmap);
		}
		MyBankListAdapter adapter = new MyBankListAdapter(AddNewCardActivity1.this, list);
		bankListView.setAdapter(adapter);
	}
	
	/** 
     * 读取txt文件的内容 
     *  
     * @param inputReader 
     *            想要读取的输入流 
     * @return 返回文件内容 
     */  
	public String readTxtFile(InputStreamReader inputReader) {
		// Lines are joined without their terminators, e.g. the lines {"a": and 1} become {"a":1},
		// which keeps JSON valid but would merge words split across lines in plain text. The
		// caller owns and closes the reader.
		StringBuffer sb = new StringBuffer();
		String lineTxt = null;
		try {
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
		// Only the back button is registered with this listener, so the default branch does
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
	}
	
	// 自定义ListView适配器
		private class MyBankListAdapter extends BaseAdapter {
			private Context context;
			/** 列表数据 */
			private List<Map<String, String>> data;
			/** 界面组件 */
			private LayoutInflater inflater = null;

			/**
			 * 构造函数
			 * 
			 * @param context
			 * @param data
			 */
			public MyBankListAdapter(Context context,
					List<Map<String, String>> data) {
				this.context = context;
				this.data = data;
				this.inflater = LayoutInflater.from(this.context);
			}

			/** 列表数据数目 */
			@Override
			public int getCount() {
				return this.data.size();
			}

			@Override
			public Object getItem(int position) {
				return this.data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;

				// Rows are recycled: a row is inflated only when no old view is offered, and its
				// children are cached in a ViewHolder tag so later calls skip findViewById.
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.addbankcard_item,
							null);

					holder = new ViewHolder();			
					holder.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);					
					holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
				
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}			
				// The row's number string is compared against a fixed set of values to pick a
				// drawable. When none matches, no image is set, so the ImageView keeps what it
				// already showed, from the layout or from an earlier row that used this recycled
				// view.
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
				
				
				// The name is set on every call, unlike the image, so a recycled row always shows
				// its own bank name.
				holder.bankName.setText(data.get(position).get("bankName"));

				return convertView;
			}

			class ViewHolder {
				ImageView cardImg;
				TextView bankName;
			}

		}
}
