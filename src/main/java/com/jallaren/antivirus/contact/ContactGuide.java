package com.jallaren.antivirus.contact;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mymobileprotection20.R;

/**
 * The contacts guide: backup, restore and the contact account.
 */
public class ContactGuide extends ListActivity {
	final int[] titleIds = {R.string.label_contact_backup, R.string.label_contact_restore,
			R.string.label_contact_account};
	final int[] iconIds = {R.drawable.contact_backup, R.drawable.contact_restore,
			R.drawable.contact_account};
	/** The rows the adapter counts. */
	final int[] guideItems = titleIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ContactGuideAdapter(this, this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (v.getId()) {
		case R.string.label_contact_backup:
			startActivity(new Intent(this, ContactBackupGuide.class));
			break;
		case R.string.label_contact_restore:
			startActivity(new Intent(this, ContactRestoreGuide.class));
			break;
		case R.string.label_contact_account:
			// by name: AccountAdminGuide belongs to the contact account
			startActivity(new Intent().setClassName(this,
					"com.jallaren.antivirus.contact.AccountAdminGuide"));
			break;
		default:
			break;
		}
	}
}
