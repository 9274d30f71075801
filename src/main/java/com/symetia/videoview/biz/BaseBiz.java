package com.symetia.videoview.biz;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A shared thread pool for background work, the main thread for UI work. */
public class BaseBiz {

    private static final ExecutorService sMultiExe = Executors.newCachedThreadPool();

    public static ExecutorService getMultiExe() {
        return sMultiExe;
    }

    public static void executeSingle(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
