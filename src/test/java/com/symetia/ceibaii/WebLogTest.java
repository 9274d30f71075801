/*
 * Checks the app's web log requests against a fake HTTP server on loopback port 9090, which is
 * restarted for each test. The server records each request as path, "?" and decoded body in got,
 * and gives the login key K1 only to user demo with the current password. Tests start the app,
 * click its views and poll got with await.
 */
package com.symetia.ceibaii;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.veltec.vplayer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebLogTest {

	/**
	 * The server's threads add to this list while the test thread reads it, so it is a
	 * copy-on-write list.
	 */
	final List<String> got = new CopyOnWriteArrayList<>();
	/**
	 * The handler reads this at request time, so a test that changes it before login() makes the
	 * server refuse the key.
	 */
	String password = "demo123";
	HttpServer server;
	MainActivity main;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9090), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			String body = URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), UTF_8), UTF_8);
			got.add(path + "?" + body);
			byte[] answer = (!path.equals("/LoginWeb") ? "true"
					: body.equals("user=demo&password=" + password) ? "K1" : "").getBytes(UTF_8);
			// An empty answer sends -1, which means the response has no body.
			x.sendResponseHeaders(200, answer.length > 0 ? answer.length : -1);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void login() throws Exception {
		main = AppStart.demo("localhost:6605");
	}

	void await(String regex) throws Exception {
		// Makes up to 60 passes over got and calls AppStart.idle(50) after each pass that finds no
		// match.
		for (int t = 0; t < 60; t++, AppStart.idle(50)) {
			for (String s : got) {
				if (s.matches(regex)) {
					return;
				}
			}
		}
		fail(regex + " not in " + got);
	}

	String loginLog(int type) {
		// The date part matches 19 characters of digits, dashes, spaces and colons, which is the
		// length of a "yyyy-MM-dd HH:mm:ss" stamp.
		return "/UploadLoginLog\\?ip=[\\d.]*&loginType=" + type + "&source=3&version=1\\.0\\.0&date=[-\\d :]{19}&key=K1";
	}

	String closeLog(int channel) {
		return "\\{\"terid\":\"10001\",\"time\":\"[-\\d :]{19}\",\"type\":\"201-0\",\"msg\":\"Video closed-Channel:"
				+ channel + "\",\"source\":3\\}";
	}

	@Test
	public void loginAndLogoutAreLoggedWithTheKey() throws Exception {
		login();
		await(loginLog(1));
		main.findViewById(R.id.options_logout).performClick();
		await(loginLog(0));
	}

	@Test
	public void anotherCarLogsTheOpenChannelsOfTheLastAsClosed() throws Exception {
		login();
		main.findViewById(R.id.options_video).performClick();
		AppStart.tap(main, "Truck 01");
		AppStart.idle(300);
		CeibaiiApplication.newInstance().getmConnectedCarInfoEntity().setChannel(5);
		AppStart.tap(main, "Truck 02");
		// Both closed channels must arrive in one request, with channel 1 before channel 3.
		await("/UploadLog\\?key=K1&data=\\[" + closeLog(1) + "," + closeLog(3) + "\\]");
	}

	@Test
	public void wrongWebPasswordGetsNoKeyAndUploadsNothing() throws Exception {
		password = "other";
		login();
		AppStart.idle(1000);
		main.findViewById(R.id.options_logout).performClick();
		AppStart.idle(300);
		// The server answered the login with an empty body, so the app must store no key and send
		// no login log.
		assertEquals("", CeibaiiApplication.newInstance().getKey());
		assertFalse(got.toString(), got.toString().contains("/UploadLoginLog"));
	}
}
