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
						CommonUtils.setStringPreference(owner.activity, "contact", "user", username);
						CommonUtils.setStringPreference(owner.activity, "contact", "password", owner.activity.rememberCheck.isChecked() ? password : "");
						CommonUtils.putBooleanPreference(owner.activity, "contact", "remember", owner.activity.rememberCheck.isChecked());
						ContactUtils.currentUser = username;
						ContactUtils.currentPassword = password;
						owner.activity.finish();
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
