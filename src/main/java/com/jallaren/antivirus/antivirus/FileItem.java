/*
 * One entry of a folder walk: its path and whether it is a folder.
 */
package com.jallaren.antivirus.antivirus;

public class FileItem {
	public String path;
	public boolean isDirectory;

	public FileItem(String path, boolean isDirectory) {
		this.path = path;
		this.isDirectory = isDirectory;
	}
}
