/*
 * Runs the online-status task's flow against the alarm API: param 1 subscribes, any other value
 * unsubscribes.
 */
package com.symetia.ceibaii.asynctask;

import com.dvr.net.APIs;

/**
 * Alarm subscription: param 1 subscribe, 2 unsubscribe.
 */
public class AlarmStatusAsyncTask extends OLStatusAsyncTask {

	@Override
	protected int call(APIs apis, int handle, boolean subscribe) {
		return subscribe ? apis.SubscribeAlarm(handle) : apis.UnSubscribeAlarm(handle);
	}
}
