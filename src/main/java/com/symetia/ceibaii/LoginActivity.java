/*
 * Reads server, user and password from the form and refuses empty fields with a toast. It then
 * runs the SDK Login on the BaseBiz executor. Back on the UI thread, a code of zero or below shows
 * its error text; otherwise the handle and user are stored in the application, MainActivity opens
 * and this activity finishes.
 */
package com.symetia.ceibaii;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.biz.BaseBiz;
import com.veltec.vplayer.R;

/**
 * The start: logs in to the server (ip, or ip:port; port 6605 by default) and opens MainActivity.
 */
public class LoginActivity extends ActionBarActivity {

	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/** The Login button (layout onClick). */
	public void login(View v) {
		final LoginUserEntity user = new LoginUserEntity();
		user.setServerIp(text(R.id.login_server));
		user.setUserName(text(R.id.login_user));
		user.setPassword(text(R.id.login_password));
		if (user.getServerIp().isEmpty() || user.getUserName().isEmpty() || user.getPassword().isEmpty()) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		BaseBiz.getMultiExe().execute(new Runnable() {
			@Override
			public void run() {
				String[] address = (user.getServerIp() + ":6605").split(":");
				int port = 6605;
				try {
					port = Integer.parseInt(address[1]);
				} catch (NumberFormatException e) {
					LogManager.e(TAG, "port " + address[1]);
				}
				final int code = CeibaiiApplication.newInstance().getmAPIs().Login(address[0], port,
						user.getUserName(), user.getPassword());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLogin(code, user);
					}
				});
			}
		});
	}

	private void onLogin(int code, LoginUserEntity user) {
		LogManager.d(TAG, "Login -> " + code);
		// A positive code is the session handle that the other SDK calls use.
		if (code <= 0) {
			Toast.makeText(this, ErrorCode.parseCode(code), Toast.LENGTH_SHORT).show();
			return;
		}
		CeibaiiApplication.newInstance().setmAPIsHandle(code);
		CeibaiiApplication.newInstance().setmLoginUserEntity(user);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
