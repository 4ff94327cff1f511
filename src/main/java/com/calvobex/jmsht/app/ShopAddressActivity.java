/*
 * Shows one merchant's address and its position on a Baidu map, next to the device's own location.
 * onCreate reads the merchant id from the intent, starts a background request for the merchant
 * record and sets up the map and location client. The request thread fills the address fields and
 * posts "ok" or "no" to a main-thread Handler, which shows the text and places a marker from the
 * coordinates. A location listener keeps the device position on the map, centres on the first fix
 * and publishes it with the marker list through Constant. Pause, resume and destroy are forwarded
 * to the MapView.
 */
package com.calvobex.jmsht.app;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 商家地址页
 */
public class ShopAddressActivity extends BaseFragmentActivity implements OnClickListener {
	private Button back;
	private TextView shopaddress;
	private String logo, address, id;
	private String province, city,county, coordinates;
	private AqProgressDialog dialog = null;
	/**
	 * Marker positions appended by addInfosOverlay; this same list object is published as
	 * Constant.JWDList on the first location fix.
	 */
	private List<LatLng> jwdList = new ArrayList<LatLng>();
	private ArrayList<Map<String, Object>> list;
	private BaiduMap mBaiduMap;
	private LatLng latLng, ll;
	private String jwd;
	private BitmapDescriptor mIconMaker;
	private InfoWindow mInfoWindow;
	private MapView mMapView = null;
	private LocationClient mLocationClient;
	private MyLocationListenner myListener;
	/**
	 * Three-thread pool that runs the merchant request; shut down in onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	// 标示当前的定位模式
	private LocationMode mCurrentMode;
	// 标示是否是第一次定位
	private volatile boolean isFristLocation = true;

	public MyLocationListenner mMyLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The Baidu SDK must be initialised before the layout holding the MapView is inflated, so
		// this precedes setContentView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_shopaddress);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		mCurrentMode = LocationMode.NORMAL;
		try {
			this.fixedThreadPool = Executors.newFixedThreadPool(3);
			myListener = new MyLocationListenner();
			id = getIntent().getStringExtra("id");
			// getData runs before setMap, but its Handler uses mBaiduMap only when the main thread
			// processes the message after onCreate returns, by which time setMap has assigned it.
			initView();
			getData();
			setMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得商家位置
	 */
	private void getJWD() {
		// 获得商家位置。判断商家经纬度存不存在
		jwd = coordinates;
		// The "".equals check is null-safe, so null or empty coordinates simply leave the map
		// without a merchant marker.
		if (!"".equals(jwd) && jwd != null) {
			jwd = jwd.replace(" ", "");
			// Example: "116.40, 39.91" becomes "116.40,39.91", giving longitude 116.40 and
			// latitude 39.91.
			String[] str = jwd.split(",");
			// A single value such as "116.40" yields one part and returns without a marker; parts
			// beyond the second are ignored.
			if (str.length < 2) {
				return;
			}
			String jd = str[0]; //经度
			String wd = str[1];//纬度
			double jdd, wdd;
			try {
				jdd = Double.parseDouble(jd);
				wdd = Double.parseDouble(wd);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			Log.i("商家经纬度", wdd + "" + jdd);
			addInfosOverlay(jdd, wdd, 0);
		}
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		list = new ArrayList<Map<String, Object>>();
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views;
		// msg.obj is "ok" or "no", and other values are ignored.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					shopaddress.setText("店铺地址:" + province + city + county+ address);
					getJWD();
					mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
						/**
						 * 地图 Marker 覆盖物点击事件监听函数
						 * @param marker 被点击的 marker
						 */
						public boolean onMarkerClick(final Marker marker) {
							return false;
						}

					});
					Toast.makeText(getApplicationContext(), "商家数据加载完成", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			};
		};
		//----获取服务端数据-----
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Net.getJson(Constant.getMerchantsAddress, "mid", id);
					// Drops the first and last character before parsing; for a 10-character
					// response this keeps characters 1 to 8.
					result = result.substring(1, result.length() - 1);
					Log.i("店铺地址", result);
					JSONObject json = new JSONObject(result);
					// A missing key makes get throw JSONException and a non-string value fails the
					// cast; both reach the catch below and post "no".
					JSONObject special_str = (JSONObject) json.get("merchants_map");
					logo = (String) special_str.get("logo"); 
					address = (String) special_str.get("address");
					province = (String) special_str.get("province");
					city = (String) special_str.get("city");
					county= (String) special_str.get("county");
					coordinates = (String) special_str.get("coordinates");
					// All fields are assigned before the message is sent, so the handler reads the
					// finished values.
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
	 * 地图初始化
	 */
	private void setMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13)); // 设置缩放级别。
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll matches the map's coordinate system; the 5000 ms scan span requests a new fix
		// about every five seconds, each delivered to onReceiveLocation.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity暂停时，也需要同时将其暂停。。
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时，也需要同时将其恢复。
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时，也需要同时将其销毁。
		mMapView.onDestroy();
		// With mMapView null, any location callback arriving after destruction returns early in
		// onReceiveLocation.
		mMapView = null;
		//关闭线程池
		if(this.fixedThreadPool!=null){
			// shutdown refuses new tasks but lets a request already running finish.
			this.fixedThreadPool.shutdown();
		}
		super.onDestroy();
	}

	/*
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips null fixes and callbacks after onDestroy has cleared the map view.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix centres the map and is published to Constant; later fixes just
			// move the location marker.
			if (isFristLocation) {
				isFristLocation = false;
				Log.i("经纬度", ""+String.valueOf(jwdList));
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				Constant.nowJwd = ll;
				// Stores the list reference, so markers added after this point also appear in
				// Constant.JWDList.
				Constant.JWDList = jwdList;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * 声明view
	 */
	private void initView() {
		shopaddress = (TextView) findViewById(R.id.shopaddress);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加标注
	 */
	public void addInfosOverlay(double longitude, double latitude, int id) {
		try {
			// LatLng takes latitude first, the reverse of this method's parameters;
			// addInfosOverlay(116.40, 39.91, 0) builds LatLng(39.91, 116.40).
			latLng = new LatLng(latitude, longitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_red1);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().icon(bitmap).position(latLng);
			Marker marker = (Marker) (mBaiduMap.addOverlay(option));
			// The bundle attached to the marker carries its id and coordinates so a click handler
			// can read them back from the marker.
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", id);
			jwdList.add(latLng);
			Log.i("经纬度", longitude + "---longitude---" + latitude);
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			marker.setExtraInfo(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取定位经纬度地址
	 */
	private String getLocationAddress(double latitude, double longitude) {
		String add = "";
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
			Address address = addresses.get(0);
			int maxLine = address.getMaxAddressLineIndex();
			if (maxLine >= 2) {
				add = address.getAddressLine(1) + address.getAddressLine(2);
			} else {
				add = address.getAddressLine(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return add;
	}

}
