package com.symetia.videoview.utils;

import com.symetia.videoview.view.VideoView.LittleBitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The still picture of each channel, shown while it has no live frame. */
public class BitmapCache {

    private static final Map<Integer, LittleBitmap> sCache = new ConcurrentHashMap<>();

    public static void wirteBitmap(int channel, LittleBitmap bitmap) {
        sCache.put(channel, bitmap);
    }

    public static LittleBitmap readBitmap(int channel) {
        return sCache.get(channel);
    }
}
