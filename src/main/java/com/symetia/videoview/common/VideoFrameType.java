package com.symetia.videoview.common;

/** One channel a page or four a page. */
public enum VideoFrameType {
    SINGLE(1), GROUP(4);

    private final int mValue;

    VideoFrameType(int value) {
        mValue = value;
    }

    /** The int kept in Account, also the number of frames a page holds. */
    public int get() {
        return mValue;
    }
}
