package com.symetia.ceibaii.common;

/**
 * Error codes of the SDK and their texts.
 */
public enum ErrorCode {
	ERR_CLTDA_NOCONNECT(-1, "No connection to the server"),
	ERR_LOGIN_REFUSED(-2, "Wrong user name or password"),
	ERR_DEVICE_CONNECT(-3, "Could not connect to the device");

	private final int mCode;
	private final String mText;

	ErrorCode(int code, String text) {
		mCode = code;
		mText = text;
	}

	public int getCode() {
		return mCode;
	}

	/** The text of a code. */
	public static String parseCode(int code) {
		for (ErrorCode e : values()) {
			if (e.mCode == code) {
				return e.mText;
			}
		}
		return "Error " + code;
	}
}
