/*
 * Exports contacts to a vCard file on its own thread, holding a dim-screen wake lock while it
 * works. run() opens the file, initializes a VcardExporter with a VcardWriter on that stream, then
 * writes one contact per loop step until the export is done, cancelled or failed, sending code 6
 * at start, code 8 with the total and code 9 with a running count to the handler. Its finally
 * block always ends the exporter, releases the lock and sends one code-12 message, with arg1 taken
 * from the final state and arg2 holding the exported count. cancel(), called directly or through a
 * dialog cancel, stops the loop at its next step.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.ProgressListener;
import com.jallaren.antivirus.contact.vcard.VcardExporter;
import com.jallaren.antivirus.contact.vcard.VcardWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * VCard导出线程
 *
 */
public class VcardExportTask extends Thread implements DialogInterface.OnCancelListener
{
	private String filePath;
	private Context context = null;
	private Handler handler = null;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Volatile because cancel() runs on another thread while run() polls this flag on each loop
	 * step.
	 */
	private volatile boolean cancelled = false;
	ProgressListener listener = null;
	int exportedCount = 0;
	
	// STATES
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAILED = 3;
	private static final int STATE_CANCELED = 1;
	private static final int STATE_NONE = 0;
	private int state = STATE_NONE;

	public VcardExportTask(String filePath, Context context, Handler handler, ProgressListener listener)
	{
		this.filePath = filePath;
		this.context = context;
		this.handler = handler;
		this.listener = listener;
		exportedCount = 0;
		acquireWakeLock();
	}

	private void acquireWakeLock()
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Only creates the lock; run() acquires it and its finally block releases it.
		// ON_AFTER_RELEASE keeps the screen on a little longer after the release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "avshield");
	}

	/**
	 * 取消
	 */
	public void cancel()
	{
		cancelled = true;
		state = STATE_CANCELED;
	}

	/**
	 * Releases the lock if it is still held when the object is collected.
	 */
	public void finalize()
	{
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	/**
	 * 对话框取消时停止导出
	 */
	public void onCancel(DialogInterface dialog)
	{
		cancel();
	}

	public void run()
	{
		String errorMessage;
		wakeLock.acquire();
		state = STATE_NONE;
		exportedCount = 0;

		errorMessage = "";
		VcardExporter exporter = null;
		VcardExporter.reset();
		CommonUtils.sendMessage(handler, 6);
		try {
			final FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(filePath);
			} catch (FileNotFoundException e) {
				errorMessage = context.getString(R.string.text_fail_open_file, filePath);
				state = STATE_FAILED;
				// Returning inside the try still runs the finally block, which sends the failure
				// message carrying errorMessage.
				return;
			}
					
			exporter = new VcardExporter(context,"default", true);
				exporter.setWriter(new VcardWriter(exporter, outputStream));
				
			// 初始化导出器
			if (!exporter.init())
			{
				errorMessage = exporter.getErrorReason();
				state = STATE_FAILED;
				return;
			}
			
			final int totalCount = exporter.getCount();

			// 如果没有可以导出的联系人
			if (totalCount <= 0)
			{
				errorMessage = context.getString(R.string.text_error_no_exportable_contact);
				state = STATE_FAILED;
				return;
			}
			
			CommonUtils.sendMessageWithArg(handler, 8, totalCount);

			while (true)
			{
				// 导出完成、被取消或出错时结束
				if (exporter.isDone())
				{
					state = STATE_SUCCESS;
					return;
				} 
				else if (cancelled)
				{
					state = STATE_CANCELED;
					return;
				}
				else
				 {
					if (!exporter.exportNext())
					{
						errorMessage = exporter.getErrorReason();
						state = STATE_FAILED;
						return;
					}
				 }
				// Counts a contact only after exportNext succeeds, so the count sent with code 9
				// rises by one for each written contact.
				exportedCount++;
				// 发送已导出的数量
				CommonUtils.sendMessageWithArg(handler, 9, exportedCount);
				
				if (listener != null) {
					// A new runnable is posted for each contact, so the listener is updated on the
					// handler's thread.
					handler.post(new ExportProgressRunnable(this, totalCount));
				}
			}
		} finally {
			if (exporter != null) {
				exporter.terminate();
			}
			
			wakeLock.release();
			
			Message message = new Message();
			message.what = 12;
			message.arg2 = exportedCount;
			// STATE_NONE means run ended without setting a state; it maps to the same arg1 as the
			// default case.
			switch (state) {
			case STATE_NONE:
				message.arg1 = 21;
				break;

			case STATE_CANCELED:
				message.arg1 = 25;
				break;

			case STATE_SUCCESS:
				message.arg1 = 30;
				break;
				
			case STATE_FAILED:
				message.arg1 = 34;
				message.obj = errorMessage;
				break;
				
			default:
				message.arg1 = 21;
				break;
			}
			
			handler.sendMessage(message);
		}
	}
}
