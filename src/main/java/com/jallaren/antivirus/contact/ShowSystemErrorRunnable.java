/*
 * When run, asks the owner to show the dialog whose id is the system-error string resource.
 */
package com.jallaren.antivirus.contact;

import com.mymobileprotection20.R;

class ShowSystemErrorRunnable implements Runnable {
	final ContactDialogActivity owner;

	ShowSystemErrorRunnable(ContactDialogActivity a) {
		owner = a;
	}
	
	/**
	 * 用于显示系统错误信息
	 */
	public void run() {
		owner.showDialog(R.string.SYSTEM_ERROR);
	}
	
}
