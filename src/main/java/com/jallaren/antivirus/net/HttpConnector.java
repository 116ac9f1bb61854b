/*
 * Runs one blocking HTTP exchange on the calling thread and keeps its state in fields that another
 * thread can read while it runs. post and fetch both go through exchange, which resets the state,
 * writes any body, reads the reply in 4096-byte chunks while counting bytes, and stores the whole
 * reply only if not cancelled. The volatile fields let a watching thread follow progress and
 * finished, and set cancelled.
 */
package com.jallaren.antivirus.net;

import com.jallaren.antivirus.Log2;
import com.jallaren.antivirus.common.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/** One HTTP exchange at a time: a post to the server address or a fetch of a file. */
public class HttpConnector
{
    /**
     * Used for each connection; NO_PROXY means a direct connection until setProxy changes it.
     */
    private Proxy proxy = Proxy.NO_PROXY;

    private byte[] response;

    private volatile int receivedLength;

    private volatile boolean finished;

    private volatile boolean cancelled;

    /** Posts data to the server; returns the reply's length, -1 on failure. */
    public int post(byte[] data)
    {
        try
        {
            exchange(new URL(AppConfig.serverUrl), data);
        }
        catch (MalformedURLException e)
        {
            Log2.log("HttpConnector", e.toString());
        }
        return response == null ? -1 : response.length;
    }

    public void fetch(URL url)
    {
        exchange(url, null);
    }

    private void exchange(URL url, byte[] data)
    {
        // Reset before connecting, so a failed or cancelled exchange leaves response null and
        // progress counts from zero.
        response = null;
        receivedLength = 0;
        finished = false;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
            if (data != null)
            {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // cancelled is checked before each read, so a cancel stops at the next chunk; while it
            // stays set, a later exchange reads nothing at all.
            while (!cancelled && (count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
                receivedLength += count;
            }
            in.close();
            // A cancelled read keeps response null even though bytes arrived, so callers see it as
            // no reply.
            if (!cancelled)
                response = out.toByteArray();
        }
        catch (IOException e)
        {
            Log2.log("HttpConnector", e.toString());
        }
        finally
        {
            // Set in finally, so a waiting thread sees the end on success, I/O failure or cancel
            // alike.
            finished = true;
        }
    }

    /** The last reply, null if it failed or was cancelled. */
    public byte[] getResponse()
    {
        return response;
    }

    public int getReceivedLength()
    {
        return receivedLength;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    public void clearProxy()
    {
        proxy = Proxy.NO_PROXY;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
