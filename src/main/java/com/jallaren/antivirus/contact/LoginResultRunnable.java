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
		if (owner.activity.isRunning)
   		{
			
			// 8、16 表示收发数据出错
			if(action == 8 || action == 16)
				CommonUtils.showAlert(owner.activity, R.string.SEND_RECEIVE_ERROR, R.string.label_tip);
			else
			{
				if(owner.activity.result.containsKey("Code"))
				{
					
					String result = owner.activity.result.getAsString("Code");
					if(result.equals("0"))
					{
						
						// 1: 网络备份, 2: 网络恢复
						switch(owner.activity.actionType)
						{
						case 1:
							Intent intent_backup = new Intent(owner.activity, NetworkBackupDoing.class);
							owner.activity.startActivity(intent_backup);
							break;
							
						case 2:
							Intent intent_restore = new Intent(owner.activity, NetworkRestoreDoing.class);
							owner.activity.startActivity(intent_restore);
							break;

						default:
							break;
						}
						owner.activity.finish();
						//注销帐户窗口在注册或者登录窗口完成后关闭
						if(ContactAccountLogin.instance != null)
						{
							ContactAccountLogin.instance.finish();
							ContactAccountLogin.instance = null;
							ContactUserComplete.instance = null;
						}
						CommonUtils.putBooleanPreference(owner.activity, "contact", "remember", owner.activity.rememberCheck.isChecked());
						CommonUtils.setStringPreference(owner.activity, "contact", "user", username);
						CommonUtils.setStringPreference(owner.activity, "contact", "password", owner.activity.rememberCheck.isChecked() ? password : "");
						ContactUtils.currentUser = username;
						ContactUtils.currentPassword = password;
					}
					else if(result.equals("-1"))
					{
						CommonUtils.showAlert(owner.activity, R.string.SYSTEM_ERROR, R.string.label_tip);
					}
					else if(result.equals("-2"))
					{
						CommonUtils.showAlert(owner.activity, R.string.USERNAME_NOT_EXIST, R.string.label_tip);
					}
					else if(result.equals("-3"))
					{
						CommonUtils.showAlert(owner.activity, R.string.PASSWORD_ERROR, R.string.label_tip);					
					}
				}	
			}	
		}
	}
}
