package com.jallaren.antivirus.contact;

import android.widget.TextView;

/**
 * The views of one AccountAdminGuide row.
 */
class AccountAdminItemHolder {
	final AccountAdminGuide accountAdminGuide;
	TextView title;

	AccountAdminItemHolder(AccountAdminGuide accountAdminGuide) {
		this.accountAdminGuide = accountAdminGuide;
	}
}
