/*
 * Offers contact backup to the SD card or to the network. The SD card path runs a VcardExportTask
 * that writes to a temp path and reports through the Handler; handleMessage applies those messages
 * on the UI thread to a progress dialog. The network path opens the network backup screen, or the
 * login screen first when no user is set.
 */
package com.jallaren.antivirus.contact;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.LoadingDialog;

/**
 * The backup guide: to the SD card, or to the network.
 */
public class ContactBackupGuide extends ListActivity implements Handler.Callback {
	/**
	 * Row order for the adapter; iconIds lines up with it by index.
	 */
	final int[] titleIds = {R.string.label_backup_sdcard, R.string.label_backup_network};
	final int[] iconIds = {R.drawable.contact_sdcard, R.drawable.contact_network};
	private final Handler handler = new Handler(this);
	private LoadingDialog dialog;
	private String tempPath;
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ContactBackupGuideAdapter(this, this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (v.getId()) {
		case R.string.label_backup_sdcard:
			backupToSdcard();
			break;
		case R.string.label_backup_network:
			startActivity(ContactDialogActivity.networkIntent(this, NetworkBackupDoing.class, 1));
			break;
		default:
			break;
		}
	}

	private void backupToSdcard() {
		tempPath = ContactUtils.getSdcardTempPath(this);
		// An empty temp path means no SD card is available, so an alert is shown and no task
		// starts.
		if (TextUtils.isEmpty(tempPath)) {
			CommonUtils.showAlert(this, R.string.text_no_sdcard, R.string.label_tip);
			return;
		}
		VcardExportTask task = new VcardExportTask(tempPath, this, handler, null);
		// The dialog is built before start so that the task's first message finds it; cancelling
		// the dialog reaches the task, which is its cancel listener.
		dialog = CommonUtils.createProgressDialog(this, getString(R.string.text_exporting), handler);
		dialog.setOnCancelListener(task);
		task.start();
	}

	/** The export task's messages: 6 start, 8 total, 9 count, 12 end. */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			dialog.show();
			break;
		case 8:
			// The total arrives before the counts; with a total of 120, a count of 30 shows as 30
			// of 120.
			total = msg.arg1;
			break;
		case 9:
			dialog.setMessage(getString(R.string.text_export_progress, msg.arg1, total));
			break;
		case 12:
			dialog.dismiss();
			// Only result 30 keeps the backup: the temp file is renamed and its path shown. Any
			// other result, or a failed rename, deletes the temp file. It then shows the cancelled
			// text for 25, otherwise the task's own text in obj, or else a generic failure.
			String path = msg.arg1 == 30 ? ContactUtils.renameWithoutExtension(this, tempPath) : null;
			String text;
			if (path != null) {
				text = getString(R.string.text_backup_done, path);
			} else {
				ContactUtils.deleteFile(tempPath);
				text = msg.arg1 == 25 ? getString(R.string.text_backup_cancelled)
						: msg.obj != null ? (String) msg.obj : getString(R.string.text_backup_failed);
			}
			CommonUtils.showAlertWithText(this, text, R.string.label_tip);
			break;
		default:
			break;
		}
		// Every message counts as handled, unknown ones included.
		return true;
	}
}
