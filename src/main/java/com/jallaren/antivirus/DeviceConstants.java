package com.jallaren.antivirus;

import android.os.Build;

/** The device and edition values that server requests carry. */
public class DeviceConstants {
	public static String model = Build.MODEL;

	public static int editionId = 1;
}
