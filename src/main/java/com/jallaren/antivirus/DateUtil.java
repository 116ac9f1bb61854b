/*
 * Formats calendars as year-month-day hour:minute:second text and reads the system's default HTTP
 * proxy.
 */
package com.jallaren.antivirus;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	public static String format(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}

	public static String formatNow() {
		return format(Calendar.getInstance());
	}

	/** The system's HTTP proxy, null when there is none. */
	public static Proxy getProxy(Context context) {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// A null host or a negative port means no proxy is set, so null is returned.
		return host == null || port < 0 ? null
				: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}
}
