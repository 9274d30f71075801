/*
 * Keeps the GPS-subscribed device ids and the alarm-centre switch in one private preferences file,
 * through a single shared instance that fetches the preferences on each call.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetia.ceibaii.CeibaiiApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings kept across starts: GPS subscription and alarm centre.
 */
public class SharedPreferencesUtil {

	private static final SharedPreferencesUtil mInstance = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance() {
		return mInstance;
	}

	private SharedPreferences prefs() {
		return CeibaiiApplication.newInstance().getSharedPreferences("ceibaii", Context.MODE_PRIVATE);
	}

	/** Subscribed device ids (a new set, never null). */
	public Set<String> getGPSSubscribe() {
		// The set from getStringSet must not be changed in place, so callers get a copy they may
		// edit.
		return new HashSet<String>(prefs().getStringSet("gps", new HashSet<String>()));
	}

	public void putGPSSubscribe(Set<String> set) {
		// Stored as a copy, so later changes to the caller's set do not alter the saved value;
		// apply writes in the background.
		prefs().edit().putStringSet("gps", new HashSet<String>(set)).apply();
	}

	public boolean isAlarmCenter() {
		return prefs().getBoolean("alarmcenter", false);
	}

	public void putAlarmCenter(boolean on) {
		prefs().edit().putBoolean("alarmcenter", on).apply();
	}
}
