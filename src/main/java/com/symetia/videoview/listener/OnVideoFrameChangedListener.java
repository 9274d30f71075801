package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

/** Told when the video area switches between single and group frames. */
public interface OnVideoFrameChangedListener {
    void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType);
}
