// Stand-in for the AMap location SDK: reports one fix (the last known position, else 0,0) on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * provider, minTime and minDistance are ignored in this stub, which reports once; the AMap SDK
	 * keeps sending updates until they are removed.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable report = () -> {
			requests.remove(listener);
			AMapLocation location = new AMapLocation(lastKnown());
			Bundle extras = new Bundle();
			extras.putString("desc", location.getLatitude() + "," + location.getLongitude());
			location.setExtras(extras);
			listener.onLocationChanged(location);
		};
		removeUpdates(listener);
		requests.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = requests.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	public void destory() {
		for (Runnable report : requests.values()) {
			handler.removeCallbacks(report);
		}
		requests.clear();
	}

	private Location lastKnown() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null) {
					return l;
				}
			}
		} catch (Exception e) {
			// no permission or no location service: report 0,0
		}
		return new Location("lbs");
	}
}
