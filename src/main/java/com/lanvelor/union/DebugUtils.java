package com.lanvelor.union;

import android.util.Log;

/**
 * Debug output of the SDK.
 */
public class DebugUtils {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
