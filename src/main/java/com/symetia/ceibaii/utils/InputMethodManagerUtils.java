/*
 * Shows the soft keyboard for a view or hides it from the view's window, looking up the
 * InputMethodManager system service from the given context on each call.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputMethodManagerUtils {

	public static void openInputMethod(Context context, View view) {
		imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeInputMethod(Context context, View view) {
		// Hiding needs the window token, so the view must be attached to a window.
		imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
