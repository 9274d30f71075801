/*
 * Fetches the device tree JSON in the background and turns its groups array, then its devices
 * array, into Nodes flagged as group or device. The list is kept until an activity is attached,
 * then handed over once: the parsed-tree callback runs before the loading-complete callback.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.treeview.helper.Node;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the group/device tree from the SDK and hands its Nodes to the activity (kept until one is set).
 */
public class LoadingTreeAsyncTask extends AsyncTask<Void, Void, List<Node>> {

	private static final String TAG = "LoadingTreeAsyncTask";

	private MainActivity mActivity;
	private List<Node> mResult;

	public LoadingTreeAsyncTask(CeibaiiLocalService service, MainActivity activity, boolean isRefresh) {
		mActivity = activity;
		LogManager.d(TAG, "isRefresh=" + isRefresh);
	}

	@Override
	protected List<Node> doInBackground(Void... params) {
		CeibaiiApplication app = CeibaiiApplication.newInstance();
		List<Node> list = new ArrayList<Node>();
		try {
			JSONObject tree = new JSONObject(app.getmAPIs().GetDeviceTree(app.getmAPIsHandle()));
			for (String key : new String[] { "groups", "devices" }) {
				JSONArray array = tree.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					list.add(new Node(array.getJSONObject(i), key.equals("groups")));
				}
			}
		} catch (Exception e) {
			LogManager.e(TAG, "no tree: " + e);
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<Node> result) {
		mResult = result;
		setActivity(mActivity);
	}

	/** Null while rotating; a finished result goes to the activity set. */
	public void setActivity(MainActivity activity) {
		mActivity = activity;
		if (mActivity != null && mResult != null) {
			List<Node> result = mResult;
			// Cleared before delivery so a second setActivity does not hand the list over again.
			mResult = null;
			mActivity.onParseTreeInfoTaskCompleted(result);
			mActivity.onLoadingTreeTaskCompleted();
		}
	}
}
