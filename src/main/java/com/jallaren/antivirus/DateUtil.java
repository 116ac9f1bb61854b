package com.jallaren.antivirus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	public static String format(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}

	public static String formatNow() {
		return format(Calendar.getInstance());
	}
}
