/*
 * Builds tree nodes from JSON objects. A group gets id "g" plus its numeric id and parent id "g"
 * plus its parent. A device keeps its string id, points at "g" plus its group, and reads its
 * connection, channel and state fields. Parent ids share the "g" form, so TreeListViewAdapter can
 * link groups and devices through one string map and later set level, expansion, tick, parent and
 * children on these fields.
 */
package com.symetia.treeview.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node read from the tree JSON: a group (id "g" + group id) or a device (gId -1).
 */
public class Node {

	String mId, mpId, mName, mCarLicence, mRegisterIp, mTransmitIp, mLinkType, mDeviceUserName, mDevicePassword;
	/**
	 * mgId stays -1 for devices, which is what isLeaf tests, so a group whose JSON id is -1 would
	 * count as a leaf.
	 */
	int mgId = -1, mLevel, mOlState, mAlarmState, mChannelCount, mRegisterPort, mTransmitPort, mDeviceType;
	long mAlarmTimeMillis;
	boolean mExpand, mChecked;
	Node mParent;
	List<Node> mChildren = new ArrayList<Node>();

	/**
	 * Used for the invisible root that collects nodes with no known parent.
	 */
	Node() {
	}

	public Node(JSONObject o, boolean isGroup) throws JSONException {
		mName = o.getString("name");
		if (isGroup) {
			mgId = o.getInt("id");
			mId = "g" + mgId;
			mpId = "g" + o.getInt("parent");
			// Groups stop here, so their device fields stay null or 0; matches never reads their
			// null licence because it tests isLeaf first.
			return;
		}
		mId = o.getString("id");
		mpId = "g" + o.getInt("group");
		// optString and optInt give "" and 0 for a missing key, so only name, id and group are
		// required for a device.
		mCarLicence = o.optString("licence");
		mChannelCount = o.optInt("channels");
		mDeviceUserName = o.optString("user");
		mDevicePassword = o.optString("password");
		mLinkType = o.optString("linkType");
		mDeviceType = o.optInt("deviceType");
		mRegisterIp = o.optString("registerIp");
		mRegisterPort = o.optInt("registerPort");
		mTransmitIp = o.optString("transmitIp");
		mTransmitPort = o.optInt("transmitPort");
		mOlState = o.optInt("online");
		mAlarmState = o.optInt("alarm");
		mAlarmTimeMillis = o.optLong("alarmTime");
	}

	boolean matches(String key) {
		// key must already be lowercase; key "ab" matches a device named "CAB-1". Groups never
		// match.
		return isLeaf() && (mName.toLowerCase().contains(key) || mCarLicence.toLowerCase().contains(key));
	}

	public boolean isLeaf() { return mgId == -1; }
	public boolean isExpand() { return mExpand; }
	public boolean isChecked() { return mChecked; }
	public int getLevel() { return mLevel; }
	public String getId() { return mId; }
	public String getName() { return mName; }
	public int getgId() { return mgId; }
	public int getOlState() { return mOlState; }
	public int getAlarmState() { return mAlarmState; }
	public long getAlarmTimeMillis() { return mAlarmTimeMillis; }
	public String getCarLicence() { return mCarLicence; }
	public int getChannelCount() { return mChannelCount; }
	public String getRegisterIp() { return mRegisterIp; }
	public int getRegisterPort() { return mRegisterPort; }
	public String getTransmitIp() { return mTransmitIp; }
	public int getTransmitPort() { return mTransmitPort; }
	public String getLinkType() { return mLinkType; }
	public int getDeviceType() { return mDeviceType; }
	public String getDeviceUserName() { return mDeviceUserName; }
	public String getDevicePassword() { return mDevicePassword; }
}
