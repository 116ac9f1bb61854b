/*
 * Process-wide entry point for server requests: request runs a fresh NetProcessor to completion on
 * the caller's thread, and cancel or resumeProcessing reach that same processor from another
 * thread while it runs.
 */
package com.jallaren.antivirus.update;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.jallaren.antivirus.Log2;

public class UpdateManager
{
    private Context context;

    /**
     * Volatile so other threads see the processor of the running request; null between requests.
     */
    private volatile NetProcessor processor;

    private static UpdateManager instance = null;

    private UpdateManager(Context cntx)
    {
        context = cntx;
    }

    /**
     * The first caller's Context is kept for all later calls; contexts passed afterwards are
     * ignored.
     */
    public synchronized static UpdateManager getInstance(Context cntx)
    {
        if (null == instance)
        {
            instance = new UpdateManager(cntx);
        }
        return instance;
    }

    /**
     * Synchronized, so a second request blocks until the first returns; cancel and
     * resumeProcessing are not, so they can act during a request.
     */
    public synchronized int request(int command, Handler handler, ContentValues data)
    {
        processor = new NetProcessor(context);
        processor.setState(command);
        processor.setCancelled(false);

        int returnCode = processor.sendRequest(command, handler, data);

        // Cleared so a later cancel does not act on a finished processor.
        processor = null;
        return returnCode;
    }

    public void cancel()
    {
        // Local copy, because request may clear the field between the null check and the calls.
        NetProcessor processor = this.processor;
        if (processor != null)
        {
            Log2.log("Cancel", "cancel");
            // A processor parked on a prompt is woken through resume, because the cancel flag
            // alone would not release awaitSignal.
            if (processor.isWaiting())
            {
                resumeProcessing();
            }
            else
            {
                processor.setCancelled(true);
            }
        }

    }

    public void resumeProcessing()
    {
        processor.resume();
    }
}
