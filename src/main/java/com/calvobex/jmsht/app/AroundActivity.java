/*
 * Shows a Baidu map centred on the device and opens the nearby-shop list from a button. Two
 * location sources run side by side. Android's LocationManager, preferring GPS over network, fills
 * the latitude and longitude fields that the aroundshop click passes on to AroundShopActivity.
 * Baidu's LocationClient, in bd09ll coordinates every 5 s, feeds the map's my-location layer; its
 * first fix also centres the map and publishes the point to Constant. onDestroy stops both sources
 * and the map view.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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
import com.calvobex.jmsht.view.AqProgressDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AroundActivity extends BaseFragmentActivity implements OnClickListener{
	private Button back;
	private LatLng latLng;
	
	private TextView aroundshop;
	private TextView locationInfoTextView = null;
	//经纬度集合点
    private List<LatLng> jwdList = new ArrayList<LatLng>();
	
	// 定位相关
	private LocationClient mLocationClient;
	public MyLocationListenner mMyLocationListener;
	private MyLocationListenner myListener;
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	// UI相关
	private InfoWindow mInfoWindow;
	
	/**
	 * Lets only the first Baidu fix recentre the map and write Constant; later fixes only move the
	 * location dot.
	 */
	private volatile boolean isFristLocation = true;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mIconMaker;
	private ArrayList<Map<String, Object>> list;
	private String logo;
	private AqProgressDialog dialog = null;
	private ExecutorService fixedThreadPool;
	private String locationProvider;
	/**
	 * Written only by LocationManager (onCreate and onLocationChanged); 0.0 for both means no fix
	 * yet, which onClick checks.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private LatLng ll;
	private static int LOCATION_COUTNS = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.around_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		// Shut down in onDestroy.
		fixedThreadPool = Executors.newFixedThreadPool(3);
		
		myListener = new MyLocationListenner();
		initView();
		//获取位置服务  
		LocationManager mLM = (LocationManager) getSystemService(LOCATION_SERVICE);  
		// Passing true returns only the providers that are currently enabled.
		List<String> providers = mLM.getProviders(true);
		  
        //优先使用GPS，其次网络定位  
        //如果两者都没开，直接提示用户 "获取位置失败"  
        if (providers.contains(LocationManager.GPS_PROVIDER)) {  
            locationProvider = LocationManager.GPS_PROVIDER; 
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {  
            locationProvider = LocationManager.NETWORK_PROVIDER;  
        } else {  
            Toast.makeText(getApplicationContext(), "当前位置获取失败，请先开启定位",  
                    Toast.LENGTH_SHORT).show();  
            // Returning here skips setMap, so mMapView, mBaiduMap and mLocationClient stay null;
            // the null checks in onPause, onResume and onDestroy cover this path.
            return ;  
        }
        
        // May return null when the provider has no cached fix; the fields then stay 0.0 until
        // onLocationChanged runs.
        Location location = mLM.getLastKnownLocation(locationProvider);  
        if (location != null) {  
            //获取当前位置，这里只用到了经纬度  
            latitude = location.getLatitude();  
            longitude = location.getLongitude(); 
        } 
        /** 
	     * 监视地理位置变化 
	     */  
        mLM.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
		// Reached only when a provider is enabled, so the map and Baidu client exist only on this
		// path.
		setMap();
	}
	/**
	 * Binds the MapView, enables its location layer at zoom 15, then builds a LocationClient with
	 * repeating fixes (scan span 5000 ms, network first). The listener is registered before
	 * start() so the first fix is not missed.
	 */
	private void setMap() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        mLocationClient = new LocationClient(getApplicationContext());

        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        option.setPriority(LocationClientOption.NetWorkFirst);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
       
    }

	 @Override
	    protected void onPause() {
	        super.onPause();
	        // activity 暂停时同时暂停地图控件
	        if (mMapView != null)
	            mMapView.onPause();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // activity 恢复时同时恢复地图控件
	        if (mMapView != null)
	            mMapView.onResume();

	    }

	    /**
	     * Stops the Baidu client before disabling the layer and destroying the view. Each step is
	     * null-guarded because onCreate may return before setMap.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // 退出时停止定位
	        if (mLocationClient != null) {
	            mLocationClient.stop();
	        }
	        // 退出时关闭定位图层
	        if (mBaiduMap != null) {
	            mBaiduMap.setMyLocationEnabled(false);
	        }
	        if (mMapView != null) {
	            // activity 销毁时同时销毁地图控件
	            mMapView.onDestroy();
	        }

	        // With mMapView null, any Baidu callback arriving afterwards returns early in
	        // onReceiveLocation instead of touching the destroyed map.
	        mMapView = null;
	        if(fixedThreadPool!=null){
	        	fixedThreadPool.shutdown();
	        }
	        LocationManager mLM = (LocationManager) getSystemService(LOCATION_SERVICE);
	        // Unregisters the listener added in onCreate so LocationManager stops calling into
	        // this finished activity.
	        mLM.removeUpdates(locationListener);
	    }

	private String jwd;

	private void initView() {
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		aroundshop = (TextView) findViewById(R.id.aroundshop);
		aroundshop.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both back views finish through AppManager.
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.aroundshop:
			
			// These values come from LocationManager, not from the bd09ll LocationClient. They
			// stay 0.0 until a fix arrives; until then nothing is searched.
			if (latitude == 0.0 && longitude == 0.0) {
				Toast.makeText(getApplicationContext(), "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Sent as strings, for example 30.5 and 114.3 become "30.5" and "114.3";
			// AroundShopActivity joins them as "longitude,latitude".
			String latitude_str=String.valueOf(latitude);
			String longitude_str=String.valueOf(longitude);
			
			Intent i=new Intent();
			i.setClass(this, AroundShopActivity.class);
			i.putExtra("latitude_str", latitude_str);
			i.putExtra("longitude_str", longitude_str);
			startActivity(i);
			break;

		}
	}

	/**
	 * Takes longitude first but builds LatLng(latitude, longitude). It adds a red pin marker with
	 * an empty Bundle as extra info and appends the point to jwdList. Any exception, such as a
	 * null mBaiduMap when setMap never ran, is printed and swallowed.
	 */
	public void addInfosOverlay(double longitude2,double latitude2) {
		try {
			latLng = new LatLng(latitude2, longitude2);

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_red1);
			// 在地图上添加Marker，并显示
			MarkerOptions markerOptions = new MarkerOptions().icon(bitmap).position(latLng);
			Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
			Bundle bundle = new Bundle();
			jwdList.add(latLng);
			marker.setExtraInfo(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 由经纬度获取详细地址
	 */
	private String getLocationAddress(double latitude, double longitude) {
		String add = "";
		Geocoder geoCoder = new Geocoder(this.getBaseContext(), Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
			Address address = (Address) addresses.get(0);
			if (address.getMaxAddressLineIndex() >= 2) {
				add = address.getAddressLine(1) + address.getAddressLine(2);
			} else {
				add = address.getAddressLine(1);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return add;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs for every Baidu fix; a destroyed map (mMapView nulled in onDestroy) ends it
			// here.
			if (location == null || mMapView == null)
				return;

			// Accuracy comes from the fix radius; direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();// 设置定位数据
			
			mBaiduMap.setMyLocationData(locData);// 设置定位数据
			if (isFristLocation) {
				isFristLocation = false;
				// 移动到某经纬度
              Log.i("经纬度", ""+String.valueOf(jwdList));
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				Log.i("qqqqq", ""+location.getLatitude()+"............"+location.getLongitude());
				
				// The published point is in bd09ll, the coordinate type set in setMap, not the
				// LocationManager values.
				Constant.nowJwd =ll;
				
				Constant.JWDList = jwdList;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	// 设置定位的监听器
    LocationListener locationListener = new LocationListener() {  
        @Override  
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override  
        public void onProviderEnabled(String provider) {  
            // Provider被enable时触发此函数，比如GPS被打开  
        }  

        @Override  
        public void onProviderDisabled(String provider) {  
            // Provider被disable时触发此函数，比如GPS被关闭  
        }  

        // Overwrites the fields onClick reads. Updates were requested from the main thread without
        // a Looper, so this runs on the main looper.
        @Override  
        public void onLocationChanged(Location location) {  
            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发  
            //获取当前位置，这里只用到了经纬度  
            latitude = location.getLatitude();  
            longitude = location.getLongitude();

        }  
    };

  
}
