package com.symetia.videoview.utils;

import android.util.Log;

/** Debug log of the video library. */
public class LogManager {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
