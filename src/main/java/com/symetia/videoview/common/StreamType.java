package com.symetia.videoview.common;

/** The stream asked of the device; the SDK's streamType int is the ordinal. */
public enum StreamType {
    MAIN_STREAM_TYPE, PHONE_STREAM_TYPE
}
