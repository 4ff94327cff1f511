/*
 * Loads a merchant list from the server on a background thread and shows each merchant's logo,
 * name, category, note and distance from the current position. getData shows a progress dialog,
 * fetches and parses JSON on the thread pool into list, then posts "ok" or "no" to a main-thread
 * Handler. That Handler either attaches AddrListAdapter or shows a failure toast, and both paths
 * dismiss the dialog. Tapping a row opens MerchantDetailActivity with that merchant's id.
 * Distances come from Constant.nowJwd and Constant.JWDList, which the adapter reads by row
 * position, so that list has to follow the same order as the merchants.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家地址列表界面
 * 
 */
public class AddressListActivity extends Activity implements View.OnClickListener {

	private Button back;
	private ExecutorService fixedThreadPool;
	/**
	 * Each map has id as an Integer and name, coordinates, img, type and note as strings. It is
	 * filled on a worker thread and read on the main thread only after the ok message arrives.
	 */
	private ArrayList<Map<String, Object>> list;
	private ListView addrListView;
	/**
	 * Created and shown in getData, and dismissed by the Handler on either result.
	 */
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到实例并将该Activity加入.除去标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addresslist_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// 捕获Activity中的未捕捉异常
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		initView();
		getData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// shutdown refuses new tasks but lets a running fetch finish, so its message can still
		// reach the Handler after this screen is gone.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	private void setListener() {
		addrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id was stored from getInt, so the cast to Integer holds; it is sent as a
				// string, e.g. 42 becomes "42".
				int mid = (Integer) list.get(position).get("id");
				Intent i = new Intent(AddressListActivity.this,
						MerchantDetailActivity.class);
				i.putExtra("id", "" + mid);
				startActivity(i);
			}
		});
	}

	private void getData() {
		list = new ArrayList<Map<String, Object>>();
		// Built on the main thread during onCreate, this Handler runs handleMessage there, so the
		// adapter, dialog and toast work happens on the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					AddrListAdapter adapter = new AddrListAdapter(
							getApplicationContext(), list);
					addrListView.setAdapter(adapter);
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// Touches outside the dialog do not close it, so it stays until the Handler receives ok or
		// no.
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Sends page=100 and flag=1 as request parameters; any failure here, including
					// a null response, falls to the catch and sends no.
					String json = Net.getJson(Constant.merchantList_url,
							"page", "100", "flag", "1");
					// Drops the first and last character so the rest parses as a JSON object, e.g.
					// [{"list_merchant":[]}] becomes {"list_merchant":[]}. A response shorter than
					// two characters makes substring throw, which ends in the no path.
					json = json.substring(1, json.length() - 1);
					Log.i("返回2", json);
					JSONObject jsonObject1 = new JSONObject(json);
					JSONArray jsonArray = jsonObject1
							.getJSONArray("list_merchant");
					Log.i("返回长度", String.valueOf(jsonArray.length()));
					String[] imgs = new String[jsonArray.length()];
					// Every element needs id, storename, coordinates, logo, tid and note. One
					// missing key aborts the loop with list only partly filled, the no message is
					// sent, and no adapter is set.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.opt(i);
						imgs[i] = object.getString("logo");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", object.getInt("id"));
						map.put("name", object.getString("storename"));
						map.put("coordinates", object.getString("coordinates"));
						map.put("img", object.getString("logo"));
						map.put("type", object.getString("tid"));
						map.put("note", object.getString("note"));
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

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		addrListView = (ListView) findViewById(R.id.addrListview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * 从网络地址获取图片对象
	 * 
	 * @param url
	 *            图片地址
	 * @return Bitmap对象
	 */
	public Bitmap getBitmap(String url) {
		// 定义图片对象
		Bitmap bitmap = null;
		// Decodes with RGB_565, two bytes per pixel instead of four for ARGB_8888. Returns null
		// when the URL, the connection or the decode fails, and the finally closes the stream even
		// when decoding throws.
		try {
			URL fileUrl = new URL(url);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 设置图像的格式
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// 提示系统回收
			opt.inInputShareable = true;
			// 设置图片可以被回收
			opt.inPurgeable = true;
			// 根据图片的URL获取到一个流
			InputStream is = fileUrl.openStream();
			try {
				// 把流变成Bitmap对象
				bitmap = BitmapFactory.decodeStream(is, null, opt);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 根据经纬度计算距离
	 * @param latLng1
	 * @param latLng2
	 * @return
	 */
	public double distance(LatLng latLng1, LatLng latLng2) {
		// The adapter rounds this result and labels it with the metre unit, so callers treat it as
		// metres.
		double distance = DistanceUtil.getDistance(latLng1, latLng2);
		return distance;
	}

	// 自定义ListView适配器
	private class AddrListAdapter extends BaseAdapter {

		private Context context;// 上下文对象
		private List<Map<String, Object>> data;// 列表数据
		private AsyncLoader loader;
		private LayoutInflater inflater;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param data
		 */
		public AddrListAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The loader keeps the context given here; getView hands it each logo URL with its
			// target ImageView.
			loader = new AsyncLoader(context);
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
			// Any exception, such as JWDList holding fewer entries than data, is caught and
			// printed, and the row is returned with only the fields set before the failure.
			try {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.address_item, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.type = (TextView) convertView.findViewById(R.id.type);
					holder.distance = (TextView) convertView
							.findViewById(R.id.distance);
					holder.detail = (TextView) convertView
							.findViewById(R.id.detail);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				loader.displayImage((String) data.get(position).get("img"),
						holder.img);
				holder.name.setText((String) data.get(position).get("name"));
				holder.type.setText("行业类别:" + data.get(position).get("type"));
				holder.distance
						.setText((String) data.get(position).get("distance"));

				holder.detail.setText((String) data.get(position).get("note")
						);
				// 计算当前位置到商家的距离
				long juli = Math.round(distance(Constant.nowJwd, Constant.JWDList.get(position)));
				// juli is the rounded distance, e.g. 1234.6 becomes 1235 and is shown as 约1235米,
				// replacing the distance text set just above.
				holder.distance.setText("约" + juli + "米");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView img;
			TextView name;
			TextView type;
			TextView distance;
			TextView detail;
		}
	}

}
