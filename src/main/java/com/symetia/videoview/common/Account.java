/*
 * Carries a device's name, channel count, shown-channel mask, current channel and frame type as
 * one Parcelable, so it can travel in a Bundle or Intent. writeToParcel and CREATOR must use the
 * same field order: name, channel count, shown channels, current channel, frame type. The
 * constructor takes its parameters in that order, so createFromParcel can pass the reads straight
 * in.
 */
package com.symetia.videoview.common;

import android.os.Parcel;
import android.os.Parcelable;

/** The device a FragmentVideoView shows; showChannel is a bit mask, frameType a VideoFrameType.get(). */
public class Account implements Parcelable {

    private String mDevName;
    private int mChannelCount;
    /**
     * Bit i set means channel i is shown; 0b0101 shows channels 0 and 2.
     */
    private int mShowChannel;
    private int mCurChannel;
    /**
     * 1 for one channel a page, 4 for four.
     */
    private int mFrameType;

    public Account(String devName, int channelCount, int showChannel, int curChannel, int frameType) {
        mDevName = devName;
        mChannelCount = channelCount;
        mShowChannel = showChannel;
        mCurChannel = curChannel;
        mFrameType = frameType;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the written order.
            return new Account(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDevName);
        dest.writeInt(mChannelCount);
        dest.writeInt(mShowChannel);
        dest.writeInt(mCurChannel);
        dest.writeInt(mFrameType);
    }

    public String getDevName() {
        return mDevName;
    }

    public void setDevName(String devName) {
        mDevName = devName;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    public int getShowChannel() {
        return mShowChannel;
    }

    public void setShowChannel(int showChannel) {
        mShowChannel = showChannel;
    }

    public int getCurChannel() {
        return mCurChannel;
    }

    public void setCurChannel(int curChannel) {
        mCurChannel = curChannel;
    }

    public int getFrameType() {
        return mFrameType;
    }

    public void setFrameType(int frameType) {
        mFrameType = frameType;
    }
}
