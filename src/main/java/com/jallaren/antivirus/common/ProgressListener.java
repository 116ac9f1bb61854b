package com.jallaren.antivirus.common;

/**
 * Told on the UI thread how far a task has got.
 */
public interface ProgressListener {
	void onProgress(int count, int total);
}
