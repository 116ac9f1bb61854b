/*
 * Shows the account form relabelled for registration. A tap on the button reads the trimmed user
 * name and the password and sends them as request 41 through the ContactDialogActivity machinery.
 * answer() then chooses the runnable that reports the result. The user and password are kept in
 * fields so that RegisterResultRunnable receives the values that were actually sent.
 */
package com.jallaren.antivirus.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mymobileprotection20.R;

/**
 * Registers a contact account; a registered user is the current one.
 */
public class ContactRegisterActivity extends ContactDialogActivity implements View.OnClickListener {
	private EditText userEdit;
	private EditText passwordEdit;
	private String user;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_account_form);
		setTitle(R.string.label_register);
		userEdit = (EditText) findViewById(R.id.contact_account_user);
		passwordEdit = (EditText) findViewById(R.id.contact_account_password);
		rememberCheck = (CheckBox) findViewById(R.id.contact_account_remember);
		Button ok = (Button) findViewById(R.id.contact_account_ok);
		ok.setText(R.string.label_register);
		ok.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the user name is trimmed; the password is sent exactly as typed, so leading or
		// trailing spaces are part of it.
		user = userEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		send(41, values(user, password));
	}

	@Override
	Runnable answer(int action) {
		// Code -4: the name is taken; no Code at all: the server failed
		if (action == 10 && "-4".equals(result.getAsString("Code"))) {
			return new ShowUserExistsRunnable(this);
		}
		// Actions 8 and 16 go on to the result runnable even without a Code. Any other action that
		// lacks Code, action 10 included, is shown as a system error.
		if (action != 8 && action != 16 && !result.containsKey("Code")) {
			return new ShowSystemErrorRunnable(this);
		}
		return new RegisterResultRunnable(this, action, user, password);
	}
}
