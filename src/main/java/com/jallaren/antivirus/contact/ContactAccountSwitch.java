/*
 * Reuses the login screen to switch accounts. It empties both fields and disables the button; text
 * watchers on the fields then decide when the button turns on. Sending and answer handling come
 * from ContactLoginActivity.
 */
package com.jallaren.antivirus.contact;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.mymobileprotection20.R;

/**
 * Switches the account: a login as another user, enabled once both fields hold text.
 */
public class ContactAccountSwitch extends ContactLoginActivity {
	EditText account;
	EditText pwd;
	Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.label_switch_account);
		account = userEdit;
		pwd = passwordEdit;
		loginButton = (Button) findViewById(R.id.contact_account_ok);
		account.setText("");
		pwd.setText("");
		loginButton.setEnabled(false);
		account.addTextChangedListener(new AccountSwitchFieldWatcher(this));
		pwd.addTextChangedListener(new AccountSwitchEnableWatcher(this));
	}
}
