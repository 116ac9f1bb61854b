/*
 * Runs a network backup in three stages on one screen. VcardExportTask writes the contacts to a
 * temporary file and reports through the handler. upload() then zips and encrypts that file,
 * Base64-encodes it into the account values and sends request 44. answer() shows the outcome. Once
 * the export ends, the plain temporary file is deleted on each path, and the encrypted file is
 * deleted before the request is sent.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Network backup: exports the contacts, zips and encrypts them and uploads them for the user.
 */
public class NetworkBackupDoing extends ContactDialogActivity implements Handler.Callback {
	/**
	 * The handler uses this activity as its callback and is created on the thread that builds the
	 * activity, so the export task's messages arrive in handleMessage on that thread.
	 */
	private final Handler handler = new Handler(this);
	private TextView status;
	private String tempPath;
	/**
	 * Set by message 8 so that each progress message 9 can show a count out of this total.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		setContentView(status);
		status.setText(R.string.text_exporting);
		tempPath = ContactUtils.getNetworkUpTempPath(this);
		new VcardExportTask(tempPath, this, handler, null).start();
	}

	/** The export task's messages: 8 total, 9 count, 12 end. */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			total = msg.arg1;
			break;
		case 9:
			status.setText(getString(R.string.text_export_progress, msg.arg1, total));
			break;
		case 12:
			// arg1 30 is the only end result that leads to an upload. For any other result, the
			// partial export is removed and the task's text is shown, or a generic failure text
			// when it sent none.
			if (msg.arg1 == 30) {
				upload();
			} else {
				ContactUtils.deleteFile(tempPath);
				status.setText(msg.obj != null ? (String) msg.obj : getString(R.string.text_backup_failed));
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void upload() {
		String zipPath = tempPath + ".enc";
		String error = CommonUtils.zipAndEncryptFile(tempPath, zipPath);
		// The plain export is deleted right after zipping, whether or not zipping reported an
		// error.
		ContactUtils.deleteFile(tempPath);
		ContentValues values = account();
		if (TextUtils.isEmpty(error)) {
			try {
				// The whole encrypted file is read into memory and put in the Data field as one
				// Base64 string without line breaks.
				values.put("Data", Base64.encodeToString(Files.readAllBytes(new File(zipPath).toPath()), Base64.NO_WRAP));
			} catch (IOException e) {
				error = e.toString();
			}
		}
		ContactUtils.deleteFile(zipPath);
		if (TextUtils.isEmpty(error)) {
			status.setText(R.string.text_uploading);
			send(44, values);
		} else {
			status.setText(error);
		}
	}

	@Override
	Runnable answer(final int action) {
		return new Runnable() {
			public void run() {
				// Only action 10 with Code 0 counts as done; every other action or code is turned
				// into text by errorText.
				status.setText(action == 10 && "0".equals(result.getAsString("Code"))
						? R.string.text_network_backup_done : errorText(action, result));
			}
		};
	}
}
