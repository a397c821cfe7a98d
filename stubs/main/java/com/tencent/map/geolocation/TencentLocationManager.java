/*
 * Stand-in for Tencent's location SDK (a device service). The device's position comes from the
 * system property "location.fix" = "latitude,longitude,address"; without it every attempt
 * reports ERROR_UNKNOWN. Fixes go to the listener on the main thread, at once and then every
 * interval, until removeUpdates.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(this, request.interval);
				String setting = System.getProperty("location.fix");
				if (setting == null) {
					listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location fix");
					return;
				}
				final String[] f = setting.split(",", 3);
				listener.onLocationChanged(new TencentLocation() {
					public double getLatitude() {
						return Double.parseDouble(f[0].trim());
					}

					public double getLongitude() {
						return Double.parseDouble(f[1].trim());
					}

					public String getAddress() {
						return f.length > 2 ? f[2] : "";
					}
				}, TencentLocation.ERROR_OK, "OK");
			}
		};
		updates.put(listener, fix);
		handler.post(fix);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		Runnable fix = updates.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}
}
