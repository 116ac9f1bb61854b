/*
 * Runs a scan screen. onCreate starts a ScanThread that reports back through the ImInfo callbacks.
 * A second thread counts the non-folder entries under /sdcard/ and hands that count to the scan
 * through setResult. The callbacks come on the scan thread and post their view changes to the UI
 * thread. The stop button clears the running flag; when the scan finishes, the found viruses are
 * listed, and a tap removes one.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mymobileprotection20.R;

/**
 * Runs a full scan and lists what it finds; a tap on a found virus removes it.
 */
public class AntiVirusScanDoing extends Activity implements ImInfo, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Static so the UI-thread runnables and the thread check in onStart can reach the current
	 * scan; each onCreate replaces it.
	 */
	public static ScanThread scanThread;

	private TextView status;

	private TextView item;

	private ProgressBar progress;

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		status = (TextView) findViewById(R.id.scan_status);
		item = (TextView) findViewById(R.id.scan_item);
		progress = (ProgressBar) findViewById(R.id.scan_progress);
		list = (ListView) findViewById(R.id.scan_results);
		list.setOnItemClickListener(this);
		findViewById(R.id.scan_stop).setOnClickListener(this);

		scanThread = new ScanThread(this, this, getPackageManager());
		scanThread.setRunning(true);
		scanThread.start();
		// The local copy sends the count to this scan even if a later onCreate replaces the static
		// field.
		final ScanThread counted = scanThread;
		new Thread() {
			public void run() {
				// the files the scan walks, for the progress maximum
				FileFinder finder = new FileFinder();
				finder.setRoot("/sdcard/");
				int files = 0;
				while (finder.hasNext()) {
					if (!finder.next().isDirectory) {
						files++;
					}
				}
				counted.setResult(files);
			}
		}.start();
	}

	/**
	 * Called by the system when the screen starts, and by the scan thread when the scan starts.
	 */
	@Override
	public void onStart() {
		// The call from the scan thread only marks the scan's start and must not reach
		// Activity.onStart, which belongs to the system lifecycle.
		if (Thread.currentThread() != scanThread) {
			super.onStart();
		}
	}

	public void setStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// a status still on its way after a stop does not replace the stop's
				if (scanThread.running) {
					status.setText(text);
				}
			}
		});
	}

	public void onItemScanned(final String name, boolean isFile, boolean infected) {
		runOnUiThread(new Runnable() {
			public void run() {
				item.setText(name);
			}
		});
	}

	public void onProgress(final int done, final int max) {
		runOnUiThread(new Runnable() {
			public void run() {
				progress.setMax(max);
				progress.setProgress(done);
			}
		});
	}

	public void onFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				status.setText(getString(R.string.text_scan_finished, scanThread.results.size()));
				showResults();
			}
		});
	}

	private void showResults() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		// Results are held as Objects and cast to VirusInfo; rows keep the order of results, so a
		// row position indexes results directly in onItemClick.
		for (Object result : scanThread.results) {
			VirusInfo virus = (VirusInfo) result;
			adapter.add(getString(R.string.text_virus_item, virus.name, virus.virusName));
		}
		list.setAdapter(adapter);
	}

	public void onClick(View v) {
		// A click after the scan has ended does nothing; while it runs, clearing the flag also
		// makes setStatus drop later status texts.
		if (scanThread.isAlive()) {
			scanThread.setRunning(false);
			status.setText(R.string.text_scan_stopped);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VirusInfo virus = (VirusInfo) scanThread.results.get(position);
		int result = ScanThread.removeVirus(virus, this);
		// Only a 0 result drops the row and redraws the list; on -1 or -2 the item stays, and the
		// toast shows the outcome in every case.
		if (result == 0) {
			scanThread.results.remove(position);
			showResults();
		}
		Toast.makeText(this, removeResultText(result), Toast.LENGTH_LONG).show();
	}

	/** The text telling removeVirus's result: 0 done or uninstall asked, -1 no file, -2 failed. */
	static int removeResultText(int result) {
		// Any code other than 0 and -1, for example -2, gives the failed text.
		switch (result) {
		case 0:
			return R.string.text_remove_done;
		case -1:
			return R.string.text_remove_no_file;
		default:
			return R.string.text_remove_failed;
		}
	}
}
