package com.jallaren.antivirus.antivirus;

/**
 * What a running scan reports to its screen. Called on the scan thread.
 */
public interface ImInfo {
	void onStart();

	void setStatus(String status);

	void onItemScanned(String name, boolean isFile, boolean infected);

	void onProgress(int done, int max);

	void onFinished();
}
