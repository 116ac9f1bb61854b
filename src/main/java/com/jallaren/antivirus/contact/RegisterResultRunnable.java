/*
 * Applies a registration reply while the register activity is running: on Code "0" it saves the
 * user, the password only when remember is checked, and the remember flag, sets the ContactUtils
 * credentials and closes the activity. Codes "-1" to "-3" show an alert, and any other code or a
 * missing Code does nothing.
 */
package com.jallaren.antivirus.contact;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

class RegisterResultRunnable implements Runnable {
	final ContactRegisterActivity owner;
	private final int action;
	private final String username;
	private final String password;
	
	RegisterResultRunnable(ContactRegisterActivity contactRegisterActivity, int action, String username, String password) {
		this.owner = contactRegisterActivity;
		this.action = action;
		this.username = username;
		this.password = password;
	}
	
	/**
	 * 处理注册请求的服务器返回值及网络错误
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
						CommonUtils.setStringPreference(owner, "contact", "user", username);
						// An unchecked remember box stores "" as the password, while
						// currentPassword keeps the real value for this process.
						CommonUtils.setStringPreference(owner, "contact", "password", owner.rememberCheck.isChecked() ? password : "");
						CommonUtils.putBooleanPreference(owner, "contact", "remember", owner.rememberCheck.isChecked());
						ContactUtils.currentUser = username;
						ContactUtils.currentPassword = password;
						owner.finish();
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
