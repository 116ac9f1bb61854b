/*
 * Holds app-wide static settings used across the program: fixed names and file names, a debug
 * flag, and a server URL that a system property can override. The static block sets version and
 * channel once, when the class first loads.
 */
package com.jallaren.antivirus.common;

public class AppConfig {
	public static String version;
	public static String appName = "Guardian_AntiVirus";
	public static String protectingStatus = "protecting";
	public static String channel;
	public static String virusDbFileName = "nqvdb.db";
	public static String updateFileName = "update.dat";
	public static boolean debugMode = false;
	/** The update and account server; -Dsecurity.server points it elsewhere. */
	public static String serverUrl = System.getProperty("security.server",
			"http://127.0.0.1:8642/");

	static {
		// The selector is a constant, so only the case 6 branch runs and sets both fields
		// together.
		switch (6) {
		case 0:
			version = "4.2.12.59";
			channel = "360";
			break;
		case 1:
			version = "4.0.98.80";
			channel = "350";
			break;
		case 2:
			version = "4.0.98.82";
			channel = "354";
			break;
		case 3:
			version = "4.0.98.88";
			channel = "351";
			break;
		case 4:
			version = "4.2.72.12";
			channel = "405";
			break;
		case 6:
			version = "4.6.12.68";
			channel = "497";
			break;
		default:
			version = "4.2.00.20";
			channel = "352";
		}
	}
}
