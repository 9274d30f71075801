/*
 * Holds one log record's terminal id, time, type, message and source as plain fields; UploadLog
 * reads each through its getter into a JSON object keyed terid, time, type, msg and source.
 */
package com.symetia.ceibaii.webservice;

/**
 * One log record sent by {@link WebService#UploadLog}.
 */
public class DataEntity {

	private String mTerid;
	private String mTime;
	private String mType;
	private String mMsg;
	/**
	 * Sent as a JSON number; the other fields are strings.
	 */
	private int mSource;

	public String getTerid() {
		return mTerid;
	}

	public void setTerid(String terid) {
		mTerid = terid;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	public int getSource() {
		return mSource;
	}

	public void setSource(int source) {
		mSource = source;
	}
}
