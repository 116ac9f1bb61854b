package com.jallaren.antivirus.contact;

/**
 * Tells the export task's listener, on the UI thread, how many contacts are exported.
 */
class ExportProgressRunnable implements Runnable {
	final VcardExportTask task;
	private final int count;
	private final int total;

	ExportProgressRunnable(VcardExportTask task, int total) {
		this.task = task;
		this.count = task.exportedCount;
		this.total = total;
	}

	public void run() {
		task.listener.onProgress(count, total);
	}
}
