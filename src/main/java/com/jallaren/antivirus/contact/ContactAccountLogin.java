/*
 * Logs the user out as soon as it is created: it clears the saved login and
 * ContactUtils.currentUser, then its buttons open the login or register screen. Each resume checks
 * whether a user is current again and closes this screen if so.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

/**
 * Log out: clears the saved login, then offers login or register; closes when either succeeds.
 */
public class ContactAccountLogin extends Activity implements View.OnClickListener {
	static ContactAccountLogin instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		CommonUtils.clearLoginInfo(this);
		ContactUtils.currentUser = "";
		setContentView(R.layout.contact_account_login);
		setTitle(R.string.label_logout);
		findViewById(R.id.contact_account_login).setOnClickListener(this);
		findViewById(R.id.contact_account_register).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a register leaves a current user behind
		if (!TextUtils.isEmpty(ContactUtils.currentUser)) {
			finish();
		}
	}

	public void onClick(View v) {
		// A click from any view other than the login button opens register.
		startActivity(new Intent(this, v.getId() == R.id.contact_account_login
				? ContactLoginActivity.class : ContactRegisterActivity.class));
	}
}
