/*
 * Logs in to the contact account. When remember was set, the fields are filled from the contact
 * preferences. OK sends request 42 with the user and password through ContactDialogActivity.send,
 * and the answer goes to LoginResultRunnable with the values sent. actionType comes from the
 * intent extra, 0 by default, and tells what to open after the login.
 */
package com.jallaren.antivirus.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

/**
 * Login to the contact account (user, password, remember); the extra actionType says where to go on.
 */
public class ContactLoginActivity extends ContactDialogActivity implements View.OnClickListener {
	EditText userEdit;
	EditText passwordEdit;
	/**
	 * Kept from the click so the answer runnable gets what was sent, even if the fields change in
	 * the meantime.
	 */
	private String user;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_account_form);
		actionType = getIntent().getIntExtra("actionType", 0);
		userEdit = (EditText) findViewById(R.id.contact_account_user);
		passwordEdit = (EditText) findViewById(R.id.contact_account_password);
		rememberCheck = (CheckBox) findViewById(R.id.contact_account_remember);
		if (CommonUtils.getBooleanPreference(this, "contact", "remember", false)) {
			userEdit.setText(CommonUtils.getStringPreference(this, "contact", "user"));
			passwordEdit.setText(CommonUtils.getStringPreference(this, "contact", "password"));
			rememberCheck.setChecked(true);
		}
		findViewById(R.id.contact_account_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the user name is trimmed; the password is sent as typed.
		user = userEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		send(42, values(user, password));
	}

	@Override
	Runnable answer(int action) {
		return new LoginResultRunnable(this, action, user, password);
	}
}
