/*
 * Keeps the car tree, the search text and the loading and connecting tasks across activity
 * recreation. setRetainInstance(true) lets the fragment instance survive configuration changes, so
 * a new activity can read these values and reattach the tasks through their setActivity methods.
 */
package com.symetia.ceibaii.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symetia.ceibaii.asynctask.ConnectCarAsyncTask;
import com.symetia.ceibaii.asynctask.LoadingTreeAsyncTask;
import com.symetia.treeview.helper.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Retained fragment without a view: the tree, the search key and running tasks across rotation.
 */
public class FragmentMainData extends Fragment {

	private LoadingTreeAsyncTask mGetTreeData;
	private ConnectCarAsyncTask mConnCarData;
	/**
	 * Starts empty rather than null, so readers can iterate it before the tree has loaded.
	 */
	private List<Node> mCarTreeDatas = new ArrayList<Node>();
	private String mSearchChar = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public LoadingTreeAsyncTask getGetTreeData() { return mGetTreeData; }
	public void setGetTreeData(LoadingTreeAsyncTask t) { mGetTreeData = t; }
	public ConnectCarAsyncTask getConnCarData() { return mConnCarData; }
	public void setConnCarData(ConnectCarAsyncTask t) { mConnCarData = t; }
	public List<Node> getCarTreeDatas() { return mCarTreeDatas; }
	public void setCarTreeDatas(List<Node> d) { mCarTreeDatas = d; }
	public String getSearchChar() { return mSearchChar; }
	public void setSearchChar(String s) { mSearchChar = s; }
}
