package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.update.UpdateManager;

/**
 * The base of the account screens: holds what the result runnables read, sends account requests
 * on a worker thread and builds the alert that showDialog(string id) asks for.
 */
public abstract class ContactDialogActivity extends Activity {
	/** True while resumed: answers coming later are dropped. */
	boolean isRunning = false;
	/** The last answer. */
	ContentValues result = new ContentValues();
	/** After a login: 1 network backup, 2 network restore. */
	int actionType = 0;
	CheckBox rememberCheck;

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle(R.string.label_tip).setMessage(id)
				.setPositiveButton(R.string.label_ok, null).create();
	}

	/** Sends an account request on a worker thread; its answer goes to result and answer(action) to the UI thread. */
	void send(final int command, final ContentValues values) {
		new Thread() {
			public void run() {
				int action = UpdateManager.getInstance(getApplicationContext()).request(command, null, values);
				result = values;
				runOnUiThread(answer(action));
			}
		}.start();
	}

	/** What takes the answer to a request: action is NetProcessor's code (8, 16 transport errors). */
	abstract Runnable answer(int action);

	/** The text for a failed answer. */
	static int errorText(int action, ContentValues values) {
		String code = values.getAsString("Code");
		return action == 8 || action == 16 ? R.string.SEND_RECEIVE_ERROR : "-2".equals(code)
				? R.string.USERNAME_NOT_EXIST : "-3".equals(code) ? R.string.PASSWORD_ERROR : R.string.SYSTEM_ERROR;
	}

	static ContentValues values(String user, String password) {
		ContentValues values = new ContentValues();
		values.put("UserName", user);
		values.put("Password", password);
		return values;
	}

	/** The logged-in user's name and password. */
	static ContentValues account() {
		return values(ContactUtils.currentUser, ContactUtils.currentPassword);
	}

	/** Network backup (1) or restore (2): the doing screen when logged in, else the login going on to it. */
	static Intent networkIntent(Context context, Class<?> doing, int actionType) {
		return TextUtils.isEmpty(ContactUtils.currentUser) ? new Intent(context, ContactLoginActivity.class)
				.putExtra("actionType", actionType) : new Intent(context, doing);
	}
}
