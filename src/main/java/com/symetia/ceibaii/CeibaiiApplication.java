/*
 * Holds the process-wide state the screens share: the SDK login handle, the logged-in user, the
 * connected car and the one connected before it, the chosen option page, the GPS subscription set
 * and a map keyed by Integer. The instance registers itself in onCreate and is reached statically
 * through newInstance, so every getter and setter works on one shared object for the life of the
 * process.
 */
package com.symetia.ceibaii;

import android.app.Application;

import com.dvr.net.APIs;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The running application: login, connected car and menu state shared by the screens.
 */
public class CeibaiiApplication extends Application {

	/**
	 * Set in onCreate, so newInstance returns null until the Application has been created.
	 */
	private static CeibaiiApplication mInstance;

	/**
	 * mAPIsHandle is the positive value a successful Login returns and is reset to 0 on logout;
	 * both option fields start at 1, the GPS page.
	 */
	private int mAPIsHandle, mCurrentItemOptions = 1, mCurrentOptions = 1;
	private boolean mOpen;
	private String mKey = "";
	private LoginUserEntity mLoginUserEntity;
	private ConnectedCarInfoEntity mConnectedCarInfoEntity, mConnectedCarInfoEntity_copy;
	private Set<String> mGPSSubscribe;
	private Map<Integer, Object> mExpandMap = new HashMap<Integer, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static CeibaiiApplication newInstance() { return mInstance; }
	/**
	 * Not cached here: each call fetches the SDK singleton.
	 */
	public APIs getmAPIs() { return APIs.getInstance(); }
	public int getmAPIsHandle() { return mAPIsHandle; }
	public void setmAPIsHandle(int h) { mAPIsHandle = h; }
	/** The web stand-in's default port. */
	public int getWebPort() { return 9090; }
	public String getKey() { return mKey; }
	public void setKey(String k) { mKey = k; }
	/** 1 GPS, 2 live video, 3 track, 4 playback. */
	public int getCurrentItemOptions() { return mCurrentItemOptions; }
	public void setCurrentItemOptions(int o) { mCurrentItemOptions = o; }
	public int getCurrentOptions() { return mCurrentOptions; }
	public void setCurrentOptions(int o) { mCurrentOptions = o; }
	public boolean isOpen() { return mOpen; }
	public void setOpen(boolean o) { mOpen = o; }
	public LoginUserEntity getmLoginUserEntity() { return mLoginUserEntity; }
	public void setmLoginUserEntity(LoginUserEntity e) { mLoginUserEntity = e; }
	public ConnectedCarInfoEntity getmConnectedCarInfoEntity() { return mConnectedCarInfoEntity; }
	public void setmConnectedCarInfoEntity(ConnectedCarInfoEntity e) { mConnectedCarInfoEntity = e; }
	/** The car connected before the connect now running. */
	public ConnectedCarInfoEntity getmConnectedCarInfoEntity_copy() { return mConnectedCarInfoEntity_copy; }
	public void setmConnectedCarInfoEntity_copy(ConnectedCarInfoEntity e) { mConnectedCarInfoEntity_copy = e; }
	public Set<String> getmGPSSubscribe() { return mGPSSubscribe; }
	public void setmGPSSubscribe(Set<String> s) { mGPSSubscribe = s; }
	public Map<Integer, Object> getmExpandMap() { return mExpandMap; }
	public void setmExpandMap(Map<Integer, Object> m) { mExpandMap = m; }
}
