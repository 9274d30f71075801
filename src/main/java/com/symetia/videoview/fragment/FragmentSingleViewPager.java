package com.symetia.videoview.fragment;

import android.view.View;

import com.symetia.videoview.common.VideoFrameType;

/** One channel a page. */
public class FragmentSingleViewPager extends VideoPagerFragment {

    public FragmentSingleViewPager() {
        super(VideoFrameType.SINGLE);
    }

    /** Opens on channel's page; recordingChannel is a bit mask (devName comes with each state). */
    public static FragmentSingleViewPager newInstance(String devName, int channelCount, int channel, int recordingChannel) {
        return withArgs(new FragmentSingleViewPager(), channelCount, channel, recordingChannel);
    }

    @Override
    View createPage(int first, int count) {
        return newView(first);
    }

    /** Whether a swipe may change the page. */
    public void setGesture(boolean gesture) {
        mGesture = gesture;
    }

    public void setPager(int channel) {
        mPage = channel;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(channel);
        }
    }
}
