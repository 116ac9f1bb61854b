/*
 * Applies a login reply while the login activity is running. On Code "0" it opens the backup or
 * restore progress screen chosen by actionType, closes this activity and any ContactAccountLogin
 * screen, then saves the user, the remember flag and, only when remember is checked, the password,
 * and sets the ContactUtils credentials. Codes "-1" to "-3" show an alert, and any other code or a
 * missing Code does nothing.
 */
package com.jallaren.antivirus.contact;

import android.content.Intent;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;

class LoginResultRunnable implements Runnable {
	final ContactLoginActivity owner;
	private final int action;
	private final String username;
	private final String password;
	
	LoginResultRunnable(ContactLoginActivity contactLoginActivity, int action, String username, String password) {
		this.owner = contactLoginActivity;
		this.action = action;
		this.username = username;
		this.password = password;
	}
	
	/**
	 * 处理登录时候的一些值的返回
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
						
						// 1: 网络备份, 2: 网络恢复
						switch(owner.actionType)
						{
						case 1:
							Intent intent_backup = new Intent(owner, NetworkBackupDoing.class);
							owner.startActivity(intent_backup);
							break;
							
						case 2:
							Intent intent_restore = new Intent(owner, NetworkRestoreDoing.class);
							owner.startActivity(intent_restore);
							break;

						default:
							break;
						}
						owner.finish();
						//注销帐户窗口在注册或者登录窗口完成后关闭
						if(ContactAccountLogin.instance != null)
						{
							ContactAccountLogin.instance.finish();
							ContactAccountLogin.instance = null;
							ContactUserComplete.instance = null;
						}
						// Preferences are written after finish(), which only schedules the close,
						// so owner and its checkbox are still usable here.
						CommonUtils.putBooleanPreference(owner, "contact", "remember", owner.rememberCheck.isChecked());
						CommonUtils.setStringPreference(owner, "contact", "user", username);
						// With remember unchecked an empty password is stored, yet currentPassword
						// below still gets the real one for this process.
						CommonUtils.setStringPreference(owner, "contact", "password", owner.rememberCheck.isChecked() ? password : "");
						ContactUtils.currentUser = username;
						ContactUtils.currentPassword = password;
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
