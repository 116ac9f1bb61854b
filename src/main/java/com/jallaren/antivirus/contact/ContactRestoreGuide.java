/*
 * Lists two restore sources, the SD card and the network, and reacts to a tap on either. The SD
 * card branch hands an existing backup file to whatever app views vCards. The network branch opens
 * NetworkRestoreDoing. importVcard is static, and NetworkRestoreDoing calls it after decrypting
 * its download.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

import java.io.File;

/**
 * The restore guide: from the SD card, or from the network.
 */
public class ContactRestoreGuide extends ListActivity {
	/**
	 * The two arrays are parallel: index 0 is the SD card row and index 1 the network row. The
	 * same title ids are the cases that onListItemClick matches.
	 */
	final int[] titleIds = {R.string.label_restore_sdcard, R.string.label_restore_network};
	final int[] iconIds = {R.drawable.contact_sdcard, R.drawable.contact_network};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new RestoreGuideAdapter(this, this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is chosen by the clicked view's id, not by position, so each row view must carry
		// its title string id as its id. Any other id falls to the default branch and nothing
		// happens.
		switch (v.getId()) {
		case R.string.label_restore_sdcard:
			String path = ContactUtils.getSdcardContactPath(this);
			// A null or empty path means no SD card backup was found, so a tip alert is shown
			// instead of starting the importer.
			if (TextUtils.isEmpty(path)) {
				CommonUtils.showAlert(this, R.string.text_no_sdcard_backup, R.string.label_tip);
			} else {
				importVcard(this, path);
			}
			break;
		case R.string.label_restore_network:
			startActivity(ContactDialogActivity.networkIntent(this, NetworkRestoreDoing.class, 2));
			break;
		default:
			break;
		}
	}

	/** Hands the vCard file to the contacts importer, or says there is none. */
	static void importVcard(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "text/x-vcard");
		// Checking for a resolving activity first avoids the ActivityNotFoundException that
		// startActivity throws when nothing handles text/x-vcard.
		if (ContactUtils.canResolveIntent(intent, activity.getPackageManager())) {
			activity.startActivity(intent);
		} else {
			CommonUtils.showAlert(activity, R.string.text_no_importer, R.string.label_tip);
		}
	}
}
