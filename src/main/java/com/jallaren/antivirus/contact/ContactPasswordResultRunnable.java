/*
 * Reacts to a password-change reply while the owning activity is running: on Code "0" it stores
 * the new password in the contact preferences and in ContactUtils.currentPassword, turns on
 * remember, closes the activity and shows a toast. Codes "-1" to "-3" show an alert, and any other
 * code or a missing Code does nothing.
 */
package com.jallaren.antivirus.contact;

import android.widget.Toast;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

class ContactPasswordResultRunnable implements Runnable {
	final ContactPasswordActivity owner;
	private final int action;
	private final String password;
	
	ContactPasswordResultRunnable(ContactPasswordActivity contactPasswordActivity, int action, String password) {
		this.owner = contactPasswordActivity;
		this.action = action;
		this.password = password;
	}
	
	/**
	 *
	 * 处理修改密码请求的服务器返回值
	 */
	public void run() {
		if (owner.isRunning)
		{

			// 8、16 表示收发数据出错
			if(action == 8 || action == 16)
				CommonUtils.showAlert(owner, R.string.SEND_RECEIVE_ERROR, R.string.label_tip);
			else
			{	
				if(owner.result.containsKey("Code"))
				{
			
					String result = owner.result.getAsString("Code");
					if(result.equals("0"))
					{
						// Remember is forced to true here, unlike the login and register handlers,
						// because the new password is always saved.
						CommonUtils.setStringPreference(owner, "contact", "password", password);
						ContactUtils.currentPassword = password;
						CommonUtils.putBooleanPreference(owner, "contact", "remember", true);
						owner.finish();
						Toast.makeText(owner, R.string.text_modify_password_succ, Toast.LENGTH_LONG).show();
					}
					else if(result.equals("-1"))
					{
						CommonUtils.showAlert(owner, R.string.SYSTEM_ERROR, R.string.label_tip);
					}
					else if(result.equals("-2"))
					{
						CommonUtils.showAlert(owner, R.string.USERNAME_NOT_EXIST, R.string.label_tip);
					}
					else if(result.equals("-3"))
					{
						CommonUtils.showAlert(owner, R.string.PASSWORD_ERROR, R.string.label_tip);					
					}
				}
			}
		}
	}		
}
