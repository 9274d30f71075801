/*
 * Subscribes or unsubscribes on the SDK with the stored handle and logs the return code; call is
 * the hook a subclass overrides to target another API.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.dvr.net.APIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

/**
 * Online status subscription: param 1 subscribe, 2 unsubscribe.
 */
public class OLStatusAsyncTask extends AsyncTask<Integer, Void, Void> {

	private static final String TAG = "OLStatusAsyncTask";

	@Override
	protected Void doInBackground(Integer... params) {
		int handle = CeibaiiApplication.newInstance().getmAPIsHandle();
		// Only 1 subscribes; 2 or any other value unsubscribes.
		LogManager.d(TAG, params[0] + " -> " + call(APIs.getInstance(), handle, params[0] == 1));
		return null;
	}

	protected int call(APIs apis, int handle, boolean subscribe) {
		return subscribe ? apis.SubscribeOLStatus(handle) : apis.UnSubscribeOLStatus(handle);
	}
}
