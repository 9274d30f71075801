/*
 * Each call is a form-encoded POST to the base URL joined with a method path; it sends name and
 * value pairs and returns the trimmed response body. The upload calls count success only when that
 * text is exactly "true". Requests run synchronously and throw IOException on network errors, so
 * on Android they must be called off the main thread.
 */
package com.symetia.ceibaii.webservice;

import com.symetia.ceibaii.utils.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Client of the web service: form POSTs over plain HTTP.
 */
public class WebService {

	private static final String TAG = "WebService";

	/**
	 * Method paths begin with "/" and are appended as they are, so a trailing slash here gives a
	 * doubled slash.
	 */
	private final String mUrl;

	public WebService(String url) {
		mUrl = url;
	}

	/** Returns the session key, "" when refused. */
	public String LoginWeb(String user, String password) throws IOException {
		return post("/LoginWeb", "user", user, "password", password);
	}

	/** Uploads a login (1) or logout (0) record. */
	public boolean UploadLoginLog(String ip, int loginType, int source, String version, String date, String key)
			throws IOException {
		return "true".equals(post("/UploadLoginLog", "ip", ip, "loginType", String.valueOf(loginType), "source",
				String.valueOf(source), "version", version, "date", date, "key", key));
	}

	/** Uploads log records as a JSON array. */
	public boolean UploadLog(List<DataEntity> list, String key) throws IOException, JSONException {
		JSONArray data = new JSONArray();
		for (DataEntity e : list) {
			// Each record becomes one object; the whole array travels as a single JSON string in
			// the data field.
			data.put(new JSONObject().put("terid", e.getTerid()).put("time", e.getTime()).put("type", e.getType())
					.put("msg", e.getMsg()).put("source", e.getSource()));
		}
		return "true".equals(post("/UploadLog", "key", key, "data", data.toString()));
	}

	/**
	 * params alternate name and value, so the count must be even; with an odd count the last name
	 * has no value and indexing past the end throws.
	 */
	private String post(String method, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			// Only values are URL-encoded, names are sent as given; user "a b" and password "x&y"
			// give user=a+b&password=x%26y.
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl + method).openConnection();
		try {
			// Connecting and reading each wait at most five seconds before a timeout, which is an
			// IOException.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// gives "" since hasNext is false.
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String text = in.hasNext() ? in.next().trim() : "";
			in.close();
			LogManager.d(TAG, method + " -> " + text.length() + " chars");
			return text;
		} finally {
			// The connection is released in every case, including when a write or read throws.
			conn.disconnect();
		}
	}
}
