package com.jallaren.antivirus.antivirus;

import java.io.File;
import java.util.Stack;

/**
 * Walks the tree under a root, giving each file and folder once.
 */
public class FileFinder {
	private Stack<File> pending = new Stack<File>();

	public void setRoot(String root) {
		pending.clear();
		pending.push(new File(root));
	}

	public boolean hasNext() {
		return !pending.isEmpty();
	}

	/** The next item, or null when the walk is over. */
	public FileItem next() {
		if (pending.isEmpty()) {
			return null;
		}
		File file = pending.pop();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					pending.push(child);
				}
			}
		}
		return new FileItem(file.getPath(), file.isDirectory());
	}
}
