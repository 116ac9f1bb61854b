/*
 * Enables the owner's login button only when both the account and pwd fields still hold text after
 * trimming, rechecked on each change.
 */
package com.jallaren.antivirus.contact;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 帐户切换界面的输入监听类
 *
 */
class AccountSwitchFieldWatcher implements TextWatcher {
	final ContactAccountSwitch contactAccountSwitch;

	/**
	 * 构造方法
	 */
	AccountSwitchFieldWatcher(ContactAccountSwitch contactAccountSwitch) {
		this.contactAccountSwitch = contactAccountSwitch;
	}
	public void afterTextChanged(Editable s) {
	
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}	
	
	/**
	 * 当editText发生改变时调用
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming makes whitespace-only input count as empty, so "  " in either field leaves the
		// button disabled.
		String username = contactAccountSwitch.account.getText().toString().trim();
		String user_pwd = contactAccountSwitch.pwd.getText().toString().trim();
		
		// Both fields are read instead of s, so the result does not depend on which field fired.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(user_pwd)) {
			contactAccountSwitch.loginButton.setEnabled(true);
		} else {
			contactAccountSwitch.loginButton.setEnabled(false);
		}
	}
	
}
