/*
 * Shows a non-cancelable progress dialog, records the current car as the previous one and calls
 * ConnectDevice with the ten string params. The return code and the request details are packed
 * into a result map for MainActivity.onConnectCarCompleted. The activity can be swapped while the
 * task runs: the dialog follows it, and the result waits until an activity is attached.
 */
package com.symetia.ceibaii.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects a device. Params: register ip, register port, transmit ip, transmit port, link type,
 * device id, user, password, name, channel count.
 */
public class ConnectCarAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

	private static final String TAG = "ConnectCarAsyncTask";

	private MainActivity mActivity;
	private final String mMsg;
	private final boolean mOpenVideo;
	private final boolean mChangeConnDev;
	private ProgressDialog mDialog;
	/** A result waiting for an activity. */
	private Map<String, Object> mResult;

	public ConnectCarAsyncTask(MainActivity activity, String msg, boolean openVideo, boolean changeConnDev) {
		mActivity = activity;
		mMsg = msg;
		mOpenVideo = openVideo;
		mChangeConnDev = changeConnDev;
	}

	@Override
	protected void onPreExecute() {
		mDialog = ProgressDialog.show(mActivity, null, mMsg, true, false);
	}

	@Override
	protected Map<String, Object> doInBackground(String... p) {
		CeibaiiApplication app = CeibaiiApplication.newInstance();
		app.setmConnectedCarInfoEntity_copy(app.getmConnectedCarInfoEntity());
		// Ports p[1] and p[3] must be numeric; the channel count p[9] is passed on as a string.
		int code = app.getmAPIs().ConnectDevice(p[0], Integer.parseInt(p[1]), p[2], Integer.parseInt(p[3]), p[4], p[5],
				p[6], p[7]);
		LogManager.d(TAG, "ConnectDevice(" + p[5] + ")=" + code);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorcode", code);
		map.put("channelcount", p[9]);
		map.put("failid", p[5]);
		map.put("failname", p[8]);
		map.put("openvideo", mOpenVideo);
		map.put("changeconndev", mChangeConnDev);
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		dismiss();
		mResult = result;
		deliver();
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	/** Attaches the task to an activity (null while it is recreated). */
	public void setActivity(MainActivity activity) {
		// The old dialog belongs to the old activity's window, so it is dismissed first.
		dismiss();
		mActivity = activity;
		// The dialog is shown again on the new activity only while the connect is still running
		// and its result has not been delivered.
		if (activity != null && mResult == null && getStatus() == Status.RUNNING) {
			onPreExecute();
		}
		deliver();
	}

	private void deliver() {
		if (mActivity != null && mResult != null) {
			Map<String, Object> result = mResult;
			// Cleared before the callback so a later setActivity cannot deliver the same result
			// twice.
			mResult = null;
			mActivity.onConnectCarCompleted(result);
		}
	}

	private void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
