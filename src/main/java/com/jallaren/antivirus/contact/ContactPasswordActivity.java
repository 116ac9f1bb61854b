/*
 * Changes the logged-in user's password. OK sends request 43 with the current user, the old
 * password as Password and the new one as NewPassword. The answer goes to
 * ContactPasswordResultRunnable together with the new password.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mymobileprotection20.R;

/**
 * Changes the password of the logged-in user.
 */
public class ContactPasswordActivity extends ContactDialogActivity implements View.OnClickListener {
	private EditText oldEdit;
	private EditText newEdit;
	/**
	 * Holds the new password that was sent, for the answer runnable.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_password);
		setTitle(getString(R.string.text_current_user, ContactUtils.currentUser));
		oldEdit = (EditText) findViewById(R.id.contact_password_old);
		newEdit = (EditText) findViewById(R.id.contact_password_new);
		findViewById(R.id.contact_password_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		password = newEdit.getText().toString();
		ContentValues values = values(ContactUtils.currentUser, oldEdit.getText().toString());
		values.put("NewPassword", password);
		send(43, values);
	}

	@Override
	Runnable answer(int action) {
		return new ContactPasswordResultRunnable(this, action, password);
	}
}
