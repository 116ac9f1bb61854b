/*
 * Runs a network restore on one screen. onCreate sends request 45 with the account values, and
 * answer() checks the reply. restore() writes the Base64 Data to an internal file, decrypts it
 * into RESTORE_PATH and opens that vCard through ContactRestoreGuide.importVcard.
 */
package com.jallaren.antivirus.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Network restore: downloads the user's backup, decrypts it and hands the vCard to the contacts importer.
 */
public class NetworkRestoreDoing extends ContactDialogActivity {
	static final String RESTORE_PATH = "/sdcard/jallaren_network_contact.vcf";
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		setContentView(status);
		status.setText(R.string.text_downloading);
		send(45, account());
	}

	@Override
	Runnable answer(final int action) {
		return new Runnable() {
			public void run() {
				// A reply counts only when action is 10 and Code is 0. A good reply without Data
				// means the user has no backup on the server.
				if (action != 10 || !"0".equals(result.getAsString("Code"))) {
					status.setText(errorText(action, result));
				} else if (!result.containsKey("Data")) {
					status.setText(R.string.text_no_network_backup);
				} else {
					restore(result.getAsString("Data"));
				}
			}
		};
	}

	private void restore(String data) {
		File down = getFileStreamPath("jallaren_network_down");
		String error;
		try {
			Files.write(down.toPath(), Base64.decode(data, Base64.DEFAULT));
			error = CommonUtils.decryptFile(down.getPath(), RESTORE_PATH);
		} catch (IOException e) {
			error = e.toString();
		}
		// The encrypted download is removed once decryption has been tried; only the decrypted
		// vCard at RESTORE_PATH is left for the importer.
		down.delete();
		if (TextUtils.isEmpty(error)) {
			status.setText(R.string.text_network_restore_done);
			ContactRestoreGuide.importVcard(this, RESTORE_PATH);
		} else {
			status.setText(error);
		}
	}
}
