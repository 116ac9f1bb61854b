/*
 * Writes a message to the Android log at debug level under the given tag.
 */
package com.jallaren.antivirus;

import android.util.Log;

public class Log2 {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
