package com.jallaren.antivirus.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * The progress dialog shown while a task runs; its owner's handler feeds it the task's messages.
 */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context, Handler handler) {
		super(context);
	}
}
