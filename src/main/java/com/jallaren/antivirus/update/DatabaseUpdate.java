/*
 * Runs a virus-database update from a screen: start shows a progress dialog and runs the requests
 * on a new thread, while this handler, bound to the main looper, applies the messages that arrive
 * during the requests. run sends two requests in turn over one shared set of values and, when both
 * give the expected codes, records the downloaded database's date and path for a later engine
 * load. The worker ends by posting message 0, which closes the dialog and shows the current
 * outcome text unless the user cancelled.
 */
package com.jallaren.antivirus.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.ProtectionController;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.LoadingDialog;

import java.util.Vector;

/**
 * Update from the main screen: asks the server for a newer virus database and downloads it on a
 * worker thread; the next engine load applies it. The dialog shows the request's messages.
 */
public class DatabaseUpdate extends Handler implements Runnable, DialogInterface.OnCancelListener
{
    private final Activity activity;

    private final LoadingDialog dialog;

    private String outcome;

    private boolean cancelled = false;

    public DatabaseUpdate(Activity activity)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
        // Default outcome, so a run that gets no result message reports this error text.
        outcome = activity.getString(R.string.SYSTEM_ERROR);
        dialog = CommonUtils.createProgressDialog(activity,
                activity.getString(R.string.text_update_checking), this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setOnCancelListener(this);
    }

    public void start()
    {
        dialog.show();
        new Thread(this).start();
    }

    @Override
    public void run()
    {
        ProtectionController controller = new ProtectionController(activity);
        ContentValues values = new ContentValues();
        values.put("VirusVersion", controller.getCurrentDbDate());
        values.put("IMEI", CommonUtils.getImei(activity));
        values.put("IMSI", CommonUtils.getImsi(activity));
        UpdateManager manager = UpdateManager.getInstance(activity.getApplicationContext());
        // The && means the second request is sent only when the first answers 101; the same values
        // carry the device fields in and are read back for AVDBDate and AVDBName.
        if (manager.request(11, this, values) == 101 && manager.request(201, this, values) == 10)
        {
            controller.setDatabaseLoadDate(values.getAsString("AVDBDate"));
            // The name from the reply is joined to the app's files directory to give the path the
            // engine will load.
            controller.setDatabasePath(activity.getFilesDir() + "/" + values.getAsString("AVDBName"));
        }
        // Posted on every path, success or not, so the dialog is always closed.
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            dialog.dismiss();
            // A cancelled update closes quietly, without the alert.
            if (!cancelled)
                CommonUtils.showAlertWithText(activity, outcome, R.string.label_update);
        }
        else if (msg.what == 12)
        {
            switch (msg.arg1)
            {
            case 21:
                dialog.setIndeterminate(false);
                dialog.setMax(msg.arg2);
                break;
            case 29:
                dialog.setProgress(msg.arg2);
                break;
            case 22:
                outcome = activity.getString(R.string.text_update_done);
                break;
            case 31:
                dialog.setMessage(activity.getString(R.string.text_update_found));
                break;
            case 32:
                // A text carried by the message takes the place of the default no-update text.
                outcome = msg.obj != null ? (String) msg.obj
                        : activity.getString(R.string.text_update_none);
                break;
            case 27:
                outcome = (String) msg.obj;
                break;
            case 28:
                dialog.setMessage(TextUtils.join("\n", (Vector<?>) msg.obj));
                break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface d)
    {
        // The flag is set first so the final message skips the alert; the manager's cancel then
        // stops the running request.
        cancelled = true;
        UpdateManager.getInstance(activity.getApplicationContext()).cancel();
    }
}
