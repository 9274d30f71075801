/*
 * Connects the SDK callbacks to the app for as long as the service lives. Creating it installs a
 * callback on the APIs singleton. Online-state and alarm callbacks are posted to the main thread
 * and passed to whichever MainActivity was attached through setmMainActivity. GPS reports go out
 * as local broadcasts with ACTION_GPS, and binding returns a LocalBinder that hands back this
 * service.
 */
package com.symetia.ceibaii;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dvr.net.APIs;
import com.dvr.net.SimpleGPSInfo;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's listener: online states and alarms go to MainActivity, GPS reports out as local broadcasts.
 */
public class CeibaiiLocalService extends Service {

	/**
	 * Action of the local GPS broadcast; its extras are devId, latitude, longitude, speed and
	 * time.
	 */
	public static final String ACTION_GPS = "com.symetia.ceibaii.GPS";

	private MainActivity mMainActivity;

	public class LocalBinder extends Binder {
		public CeibaiiLocalService getService() {
			return CeibaiiLocalService.this;
		}
	}

	public void setmMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		APIs.getInstance().setCallback(new APIs.Callback() {
			@Override
			public void onOLStatus(Map<String, Integer> status) {
				toActivity(status, null);
			}

			@Override
			public void onAlarmStatus(Set<String> alarmed) {
				toActivity(null, alarmed);
			}

			@Override
			public void onGPS(SimpleGPSInfo info) {
				LocalBroadcastManager.getInstance(CeibaiiLocalService.this).sendBroadcast(new Intent(ACTION_GPS)
						.putExtra("devId", info.devId).putExtra("latitude", info.latitude)
						.putExtra("longitude", info.longitude).putExtra("speed", info.speed).putExtra("time", info.time));
			}
		});
	}

	/** On the UI thread, to the activity if there is one. */
	private void toActivity(final Map<String, Integer> status, final Set<String> alarmed) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// mMainActivity is read when the runnable runs, not when it was posted, so an
				// activity detached in between gets nothing. A non-null status takes precedence;
				// each caller passes exactly one of the two.
				if (mMainActivity != null && status != null) {
					mMainActivity.updateTreeOLStatus(status);
				} else if (mMainActivity != null) {
					mMainActivity.updateTreeAlarmStatus(alarmed);
				}
			}
		});
	}
}
