/*
 * Shows a progress dialog from the constructor. In the background it then disconnects the device,
 * logs out with the current handle and clears the handle, the user and the connected car in the
 * application.
 */
package com.symetia.ceibaii.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dvr.net.APIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

/**
 * Stops the device connection, logs out of the SDK and forgets the login.
 */
public class LogoutWorkAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "LogoutWorkAsyncTask";

	private final ProgressDialog mDialog;

	public LogoutWorkAsyncTask(MainActivity activity, String msg) {
		mDialog = ProgressDialog.show(activity, null, msg);
	}

	@Override
	protected Void doInBackground(Void... params) {
		CeibaiiApplication app = CeibaiiApplication.newInstance();
		APIs.getInstance().DisconnectDevice();
		LogManager.d(TAG, "Logout -> " + APIs.getInstance().Logout(app.getmAPIsHandle()));
		// Reset only after Logout has used the handle.
		app.setmAPIsHandle(0);
		app.setmLoginUserEntity(null);
		app.setmConnectedCarInfoEntity(null);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			mDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogManager.e(TAG, "activity gone: " + e);
		}
	}
}
