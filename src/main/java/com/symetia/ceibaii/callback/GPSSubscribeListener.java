/*
 * Updates pushed to the GPS page: a selected device, subscription additions or removals, the
 * alarm-center switch, and online states either replaced or merged.
 */
package com.symetia.ceibaii.callback;

import java.util.Map;
import java.util.Set;

/**
 * What MainActivity tells the GPS page.
 */
public interface GPSSubscribeListener {

	void onSelectedDevId(String devId);

	void onChangeGPSSubscribe(Set<String> set, boolean isChecked);

	void onChangeAlarmCenter(boolean isAlarmCenter);

	void setOLStatus(Map<String, Integer> olMap);

	void setGPSSubscribe(Set<String> set);

	void onChangeOLStatus(Map<String, Integer> olMap);
}
