/*
 * Diffs the requested set against the one sent last. With last {A,B} and new {B,C}, it
 * unsubscribes A, subscribes B and C and, if asked, requests their last positions.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.dvr.net.APIs;
import com.symetia.ceibaii.CeibaiiApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the GPS subscription to the SDK; ids dropped since the last run are unsubscribed.
 */
public class GPSSubscribeAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared by all tasks and guarded by the class lock, so overlapping runs do not interleave
	 * their diffs.
	 */
	private static Set<String> mLastSet = new HashSet<String>();

	private final Set<String> mSet;
	private final boolean isGetLastGPS;

	public GPSSubscribeAsyncTask(Set<String> set, boolean getLastGPS) {
		// Copied so that later changes by the caller do not alter what this run sends.
		mSet = new HashSet<String>(set);
		isGetLastGPS = getLastGPS;
	}

	@Override
	protected Void doInBackground(Void... params) {
		APIs apis = APIs.getInstance();
		int handle = CeibaiiApplication.newInstance().getmAPIsHandle();
		synchronized (GPSSubscribeAsyncTask.class) {
			mLastSet.removeAll(mSet);
			if (!mLastSet.isEmpty()) {
				apis.UnSubscribeGPS(handle, mLastSet.toArray());
			}
			if (!mSet.isEmpty()) {
				apis.SubscribeGPS(handle, mSet.toArray());
			}
			if (isGetLastGPS && !mSet.isEmpty()) {
				apis.GetLastGPS(handle, mSet.toArray());
			}
			mLastSet = mSet;
		}
		return null;
	}
}
