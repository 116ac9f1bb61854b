/*
 * Samples a NetProcessor's connector every 100 ms on its own thread during a database download. It
 * posts what 12, arg1 29 messages whose arg2 is the received length capped at the expected size,
 * and stops when the processor's shared fields signal the end.
 */
package com.jallaren.antivirus.update;

import android.os.Handler;
import android.os.Message;

class ProgressPoller implements Runnable
{
    private final Handler handler;

    final NetProcessor owner;

    ProgressPoller(NetProcessor processor, Handler handler)
    {
        owner = processor;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        int currentValue = 0;
        // Stops on cancel, on a finished client, or once the last sample exceeds avdbSize; with
        // avdbSize 1000 and 1200 received, it posts 1000 and then exits.
        while (!owner.cancelled && currentValue <= owner.avdbSize && !owner.client.isFinished())
        {
            currentValue = owner.client.getReceivedLength();
            if (handler != null)
            {
                Message mesg = new Message();
                mesg.what = 12;
                mesg.arg1 = 29;
                if (currentValue < owner.avdbSize)
                {
                    mesg.arg2 = currentValue;
                }
                else
                {
                    mesg.arg2 = owner.avdbSize;
                }
                handler.sendMessage(mesg);
            }

            // An interrupt only prints the stack trace; polling continues.
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
