/*
 * When run, asks the owner to show the dialog whose id is the user-already-exists string resource.
 */
package com.jallaren.antivirus.contact;

import com.mymobileprotection20.R;

class ShowUserExistsRunnable implements Runnable {
	final ContactDialogActivity owner;

	ShowUserExistsRunnable(ContactDialogActivity a) {
		owner = a;
	}
	
	/**
	 * 显示用户已经存在
	 */
	public void run() {
		owner.showDialog(R.string.text_user_already_exist);
	}

}
