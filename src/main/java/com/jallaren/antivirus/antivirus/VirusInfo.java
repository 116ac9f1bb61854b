package com.jallaren.antivirus.antivirus;

/**
 * A found virus. type: 1 a file, 2 an installed app, 3 a running package.
 */
public class VirusInfo {
	public String name;
	public String path;
	public int type;
	public String virusName;
}
