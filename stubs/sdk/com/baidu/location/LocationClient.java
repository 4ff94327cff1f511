// Stand-in for the Baidu Location SDK's LocationClient: reports Android's last known location (as is, not converted to bd09ll) to the listeners, every scanSpan ms while started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation fix = lastKnown();
			if (fix != null)
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		List<String> order = new ArrayList<String>();
		if (option.priority == LocationClientOption.NetWorkFirst)
			order.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps)
			order.add(LocationManager.GPS_PROVIDER);
		if (!order.contains(LocationManager.NETWORK_PROVIDER))
			order.add(LocationManager.NETWORK_PROVIDER);
		for (String provider : order) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy());
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: try the next one
			}
		}
		return null;
	}
}
