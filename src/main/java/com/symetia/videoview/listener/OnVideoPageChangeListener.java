package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

/** Told the first channel of a newly selected video page. */
public interface OnVideoPageChangeListener {
    void onVideoPageChangeListener(VideoFrameType frameType, int channel);
}
