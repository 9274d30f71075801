/*
 * Plain holder for the connected car. With id D1, name Bus, mask 5 and count 4, toString gives "D1
 * Bus channel=5/4", where mask 5 means channels 0 and 2 are open.
 */
package com.symetia.ceibaii.entity;

/**
 * The connected car: id, name, bit mask of open channels, channel count.
 */
public class ConnectedCarInfoEntity {

	private String mId;
	private String mName;
	private int mChannel;
	private int mChannelCount;

	public String getId() { return mId; }
	public void setId(String id) { mId = id; }
	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
	public int getChannel() { return mChannel; }
	public void setChannel(int channel) { mChannel = channel; }
	public int getChannelCount() { return mChannelCount; }
	public void setChannelCount(int channelCount) { mChannelCount = channelCount; }

	@Override
	public String toString() {
		return mId + " " + mName + " channel=" + mChannel + "/" + mChannelCount;
	}
}
