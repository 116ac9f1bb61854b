/*
 * Lists the contact account actions from titleIds through AccountAdminGuideAdapter. Each resume
 * reloads the current user from ContactUtils into userName and the title, then refreshes the list.
 * A click is dispatched on the row view's id against the title string ids. Change password opens
 * only while a user is set; switch account opens the switch screen; logout opens
 * ContactAccountLogin, which clears the login.
 */
package com.jallaren.antivirus.contact;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mymobileprotection20.R;

/**
 * The contact account: change password (only with a user logged in), switch account, log out.
 */
public class AccountAdminGuide extends ListActivity {
	final int[] titleIds = {R.string.label_change_password, R.string.label_switch_account,
			R.string.label_logout};
	String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new AccountAdminGuideAdapter(this, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		userName = ContactUtils.currentUser;
		setTitle(getString(R.string.text_current_user, userName));
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (v.getId()) {
		case R.string.label_change_password:
			if (!TextUtils.isEmpty(userName)) {
				startActivity(new Intent(this, ContactPasswordActivity.class));
			}
			break;
		case R.string.label_switch_account:
			startActivity(new Intent(this, ContactAccountSwitch.class));
			break;
		case R.string.label_logout:
			startActivity(new Intent(this, ContactAccountLogin.class));
			break;
		default:
			break;
		}
	}
}
