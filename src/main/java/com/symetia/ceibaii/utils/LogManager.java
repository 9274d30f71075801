/*
 * Passes debug and error messages straight to android.util.Log under the given tag.
 */
package com.symetia.ceibaii.utils;

import android.util.Log;

/**
 * App logging.
 */
public class LogManager {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
