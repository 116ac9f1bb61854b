/*
 * Enables the owner's login button only while both its account and pwd fields are non-empty,
 * rechecking both fields on every text change.
 */
package com.jallaren.antivirus.contact;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 帐户切换界面的输入监听类，用户名和密码都不为空时启用按钮
 *
 */
class AccountSwitchEnableWatcher implements TextWatcher {
	final ContactAccountSwitch contactAccountSwitch;

	/**
	 * 构造函数
	 */
	AccountSwitchEnableWatcher(ContactAccountSwitch contactAccountSwitch) {
		this.contactAccountSwitch = contactAccountSwitch;
	}
	public void afterTextChanged(Editable s) {
	
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * 文本改变时调用此方法
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Both fields are read instead of s, so the outcome is the same whichever field fired the
		// change.
		String str_username = contactAccountSwitch.account.getText().toString();
		String str_password = contactAccountSwitch.pwd.getText().toString();
		
		if(TextUtils.isEmpty(str_username))
		{
			contactAccountSwitch.loginButton.setEnabled(false);
			return;
		}
		
		if(TextUtils.isEmpty(str_password))
		{
			contactAccountSwitch.loginButton.setEnabled(false);
			return;
		}
		
		// Reached only when neither field is empty; whitespace-only text counts as non-empty here
		// because nothing is trimmed.
		contactAccountSwitch.loginButton.setEnabled(true);
	}

}
