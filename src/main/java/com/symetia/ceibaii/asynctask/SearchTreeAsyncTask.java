package com.symetia.ceibaii.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Shows the "searching" dialog while MainActivity filters the tree right after starting it.
 */
public class SearchTreeAsyncTask extends AsyncTask<Void, Void, Void> {

	private final ProgressDialog mDialog;

	public SearchTreeAsyncTask(Context activity, String msg) {
		mDialog = ProgressDialog.show(activity, null, msg);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mDialog.dismiss();
	}
}
