/*
 * Plain holder of the login form's values; the server field keeps any ":port" suffix, which
 * LoginActivity splits off when logging in.
 */
package com.symetia.ceibaii.entity;

/**
 * The logged-in user: server address as typed, user name, password.
 */
public class LoginUserEntity {

	private String mServerIp;
	private String mUserName;
	private String mPassword;

	public String getServerIp() { return mServerIp; }
	public void setServerIp(String serverIp) { mServerIp = serverIp; }
	public String getUserName() { return mUserName; }
	public void setUserName(String userName) { mUserName = userName; }
	public String getPassword() { return mPassword; }
	public void setPassword(String password) { mPassword = password; }
}
