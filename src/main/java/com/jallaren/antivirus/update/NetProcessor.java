/*
 * Sends one numbered command to the server through HttpConnector and turns the reply into fields
 * of a caller-supplied ContentValues, plus messages (what 12) to an optional Handler. sendRequest
 * picks a request class for the command and posts its encoded body. processResponse then decodes
 * the reply with Codec and passes the text to parseResponse, which reads the response type with
 * ParseStatusCode and runs a type-specific SAX handler. Command 201 instead downloads a database
 * file, while ProgressPoller on another thread reads the shared client, cancelled and avdbSize
 * fields. A prompt response blocks the calling thread in awaitSignal until resume is called on the
 * same object.
 */
package com.jallaren.antivirus.update;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.Codec;
import com.jallaren.antivirus.DateUtil;
import com.jallaren.antivirus.Log2;
import com.jallaren.antivirus.net.HttpConnector;
import com.jallaren.antivirus.net.update.parse.ElementTextHandler;
import com.jallaren.antivirus.net.update.parse.HttpFetcher;
import com.jallaren.antivirus.net.update.parse.ParseDbInfo;
import com.jallaren.antivirus.net.update.parse.ParsePromptInfo;
import com.jallaren.antivirus.net.update.parse.ParseServerInfo;
import com.jallaren.antivirus.net.update.parse.ParseStatusCode;
import com.jallaren.antivirus.net.update.parse.ParseStopException;
import com.jallaren.antivirus.net.update.parse.ParseVersionInfo;
import com.jallaren.antivirus.update.request.AccountRequest;
import com.jallaren.antivirus.update.request.BaseRequest;
import com.jallaren.antivirus.update.request.ClientVersionRequest;
import com.jallaren.antivirus.update.request.DeviceInfoRequest;
import com.jallaren.antivirus.update.request.OrderStatusRequest;
import com.jallaren.antivirus.update.request.PricePackageRequest;
import com.jallaren.antivirus.update.request.PromptRequest;
import com.jallaren.antivirus.update.request.SerialNumberRequest;
import com.jallaren.antivirus.update.request.VirusVersionRequest;

import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

import org.xml.sax.SAXException;

public class NetProcessor
{
    private Context context;

    private int state;

    /**
     * True only while a thread is parked in awaitSignal; UpdateManager.cancel reads it through
     * isWaiting to choose between waking the processor and flagging a cancel.
     */
    private boolean waiting = false;

    /**
     * Set by resume and read when awaitSignal wakes; a true value turns the wake-up into return
     * value 1.
     */
    private boolean signalled = false;

    /**
     * Package-private so ProgressPoller can read it from its own thread; besides ending the poller
     * it suppresses the network error message, so a user cancel posts no error text.
     */
    boolean cancelled = false;

    /**
     * Expected download size parsed from AVDBSize; ProgressPoller caps reported progress at it and
     * stops once the received length exceeds it. It is refreshed only when a handler is passed,
     * otherwise it keeps its previous value, 0 for a new processor.
     */
    int avdbSize = 0;

    /**
     * One connector per processor, used for the proxy setup, the post or fetch and getResponse;
     * ProgressPoller polls the same instance for received length and completion.
     */
    HttpConnector client;

    public NetProcessor(Context context)
    {
        this.context = context;
        client = new HttpConnector();
    }

    /**
     * Handles command 201: posts a start message (arg1 21, arg2 the size), fetches DownloadUrl,
     * writes the bytes to the app-private file named AVDBName and posts arg1 22. Returns 10 on
     * success, 8 for a malformed URL or no response, and 17 when the file cannot be written.
     */
    private int downloadDatabase(ContentValues result, Handler handler)
    {
        if (handler != null)
        {
            Message mesg = new Message();
            mesg.what = 12;
            mesg.arg1 = 21;
            // Integer.valueOf throws NumberFormatException when AVDBSize is not a decimal integer.
            if (result.containsKey("AVDBSize"))
                avdbSize = Integer.valueOf(result.getAsString("AVDBSize"));
            mesg.arg2 = avdbSize;
            handler.sendMessage(mesg);
        }

        URL url;
        try
        {
            url = new URL(result.getAsString("DownloadUrl"));
        }
        catch (MalformedURLException e)
        {
            // A malformed URL returns 8 without posting any handler message.
            return 8;
        }

        // The poller reads the same client and fields, so starting it before fetch lets it report
        // progress while the transfer runs; it ends on its own when the client finishes or is
        // cancelled.
        new Thread(new ProgressPoller(this, handler)).start();
        client.fetch(url);

        byte[] response = client.getResponse();

        // A null response gives 8, and reportNetworkError stays silent if the transfer was
        // cancelled.
        if (null == response)
            return reportNetworkError(handler, 6);

        // MODE_PRIVATE creates or replaces the file in app storage; try-with-resources closes the
        // stream on both the success and the failure path.
        try (FileOutputStream os = context.openFileOutput(result.getAsString("AVDBName"), Context.MODE_PRIVATE))
        {
            os.write(response);
            os.flush();
        }
        catch (Exception e)
        {
            return reportStoreError(handler, 6);
        }

        // Written only after the bytes are flushed, so the key is present only when the write
        // finished without an exception.
        result.put("AVDBUpdateSuccess", "1");

        if (handler != null)
        {
            Message mesg = new Message();
            mesg.what = 12;
            mesg.arg1 = 22;
            handler.sendMessage(mesg);
        }

        return 10;
    }

    /**
     * Posts arg1 27 with the send/receive error text and returns 8; the message is skipped after a
     * cancel so the user's own abort is not shown as a failure.
     */
    private int reportNetworkError(Handler handler, int command)
    {
        if ((handler != null)&&!cancelled)
        {
            Message mesg = new Message();
            mesg.what = 12;
            mesg.arg1 = 27;
            mesg.obj = context.getString(R.string.SEND_RECEIVE_ERROR);
            handler.sendMessage(mesg);
        }
        return 8;
    }

    /**
     * Posts arg1 27 with the parse error text followed by the raw response and returns 16; network
     * and store errors share arg1 27, so only the text tells them apart.
     */
    private int reportParseError(Handler handler, int messageID, String response)
    {
        if (handler != null)
        {
            Message mesg = new Message();
            mesg.what = 12;
            mesg.arg1 = 27;
            mesg.obj = context.getString(R.string.PARSE_XML_ERROR) + response;
            handler.sendMessage(mesg);
        }

        return 16;
    }

    /**
     * Makes two passes over the same text: ParseStatusCode reads the response type, then the
     * matching handler writes fields into result. Returns 10 unless a branch chooses otherwise:
     * 101 and 102 come only from type 11, 14 from an unknown type, and 16 from a parse failure or
     * an unconfirmed prompt.
     */
    private synchronized int parseResponse(String httpResponse, int command, ContentValues result,
            Handler handler)
    {
        int returnCode = 10;

        // First pass only reads the response type; ParseStopException ends it early
        ParseStatusCode pb = new ParseStatusCode();
        try
        {
            Xml.parse(httpResponse, pb);
        }
        catch (SAXException sE)
        {
            if (!(sE instanceof ParseStopException))
            {
                // Any other SAX failure returns 16 before a second pass can write anything into
                // result.
                return reportParseError(handler, 24, httpResponse);
            }
        }

        // The branch follows the type the server put in its response, not the command that was
        // sent.
        int cmdType = pb.getCommand();
        switch (cmdType)
        {
        case -1:
            try
            {
                Xml.parse(httpResponse, new ParseServerInfo(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, -1, httpResponse);
                return returnCode;
            }

            dispatchMessages(result, handler, cmdType);
            break;
        // Types 2 and 15 share ParseDbInfo and differ only in the id passed to reportParseError.
        case 2:
            try
            {
                Xml.parse(httpResponse, new ParseDbInfo(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, 2, httpResponse);
                return returnCode;
            }

            dispatchMessages(result, handler, cmdType);
            break;
        case 15:
            try
            {
                Xml.parse(httpResponse, new ParseDbInfo(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, 15,
                        httpResponse);
                return returnCode;
            }

            dispatchMessages(result, handler, cmdType);
            break;
        case 19:
            try
            {
                Xml.parse(httpResponse, new ParsePromptInfo(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, 19, httpResponse);
                return returnCode;
            }

            // With no prompt text there is nothing to confirm, so messages go out at once and the
            // result is 10.
            if (!result.containsKey("Prompt")
                    || result.getAsString("Prompt").trim().equals(""))
            {
                dispatchMessages(result, handler, cmdType);
                break;
            }
            // A prompt waits until resume() is called
            if (awaitSignal() == 1)
            {
                dispatchMessages(result, handler, cmdType);
            }
            else
                returnCode = 16;
            break;
        // Version info is stored in result without posting any server messages; the result is 10.
        case 16:
            try
            {
                Xml.parse(httpResponse, new ParseVersionInfo(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, 16,
                        httpResponse);
                return returnCode;
            }
            break;
        case 11:
            try
            {
                Xml.parse(httpResponse, new HttpFetcher(result));
            }
            catch (SAXException e)
            {
                returnCode = reportParseError(handler, 11, httpResponse);
                return returnCode;
            }
            // No download URL: posts arg1 32 carrying Message1 when MessageCount is a positive
            // number (for example "2" sends Message1), else a null obj, and returns 102. Unlike
            // dispatchMessages, this leaves the message keys in result.
            if (!result.containsKey("DownloadUrl")
                    || result.getAsString("DownloadUrl").trim().equals(""))
            {
                if (handler != null)
                {
                    Message mesg = new Message();

                    if (result.containsKey("MessageCount")
                            && !result.getAsString("MessageCount").trim().equals(""))
                    {
                        int messageCount = Integer.valueOf(result.getAsString("MessageCount"));
                        if (messageCount > 0)
                        {
                            mesg.obj = result.getAsString("Message1");
                        }
                        else
                        {
                            mesg.obj = null;
                        }
                    }
                    else
                    {
                        mesg.obj = null;
                    }
                    mesg.what = 12;
                    mesg.arg1 = 32;
                    handler.sendMessage(mesg);
                }
                return 102;
            }

            // A URL is present; it stays in result under DownloadUrl, the key downloadDatabase
            // reads for command 201.
            if (handler != null)
            {
                Message mesg = new Message();
                mesg.what = 12;
                mesg.arg1 = 31;
                handler.sendMessage(mesg);
            }
            return 101;
        case 41: // account: register, login, change password, upload and download of the backup
        case 42:
        case 43:
        case 44:
        case 45:
            try
            {
                // All five account types store element texts into result with ElementTextHandler
                // and return 10 on success.
                Xml.parse(httpResponse, new ElementTextHandler(result));
            }
            catch (SAXException e)
            {
                return reportParseError(handler, cmdType, httpResponse);
            }
            break;
        // Unknown types give 14; the first pass never writes to result, so it holds only what the
        // caller put there.
        default:
            returnCode = 14;
            break;
        }

        return returnCode;
    }

    /**
     * Moves Message1..MessageN out of result into a Vector in index order and posts it as arg1 28.
     * With MessageCount "2" it removes Message1 and Message2; a missing key adds null, which still
     * counts toward the size. A count of 0 or below posts nothing, and no MessageCount key leaves
     * result unchanged.
     */
    private void dispatchMessages(ContentValues result, Handler handler, int type)
    {
        if (result.containsKey("MessageCount"))
        {
            int count = Integer.valueOf(result.getAsString("MessageCount"));
            Vector<String> notification = new Vector<String>();

            for (int idx = 0; idx < count; idx++)
            {
                notification.add(result.getAsString("Message" + (idx + 1)));
                result.remove("Message" + (idx + 1));
            }

            if (notification.size() != 0 && handler != null)
            {
                Message mesg = new Message();
                mesg.what = 12;
                mesg.arg1 = 28;
                mesg.obj = notification;
                handler.sendMessage(mesg);
            }
        }
    }

    /**
     * Posts arg1 27 with the file store error text and returns 17.
     */
    private int reportStoreError(Handler handler, int command)
    {
        if (handler != null)
        {
            Message mesg = new Message();
            mesg.what = 12;
            mesg.arg1 = 27;
            mesg.obj = context.getString(R.string.FILE_STORE_ERROR);
            handler.sendMessage(mesg);
        }
        return 17;
    }

    // Returns 1 if signalled, 0 if not, -1 if interrupted
    private synchronized int awaitSignal()
    {
        // Set before waiting so UpdateManager.cancel, through isWaiting, sees the parked thread
        // and wakes it rather than only flagging a cancel.
        waiting = true;
        try
        {
            // Object.wait needs the monitor, which the synchronized modifier provides; it releases
            // every hold on it, including the one taken by sendRequest, until notify.
            super.wait();
        }
        catch (InterruptedException e)
        {
            waiting = false;
            return -1;
        }

        waiting = false;
        return signalled ? 1 : 0;
    }

    /**
     * Reads the reply that the preceding post left in client, decodes it with Codec and parses it;
     * new String uses the platform default charset.
     */
    public int processResponse(int length, int command, ContentValues result, Handler handler)
    {
        byte[] response = client.getResponse();

        return (null == response) ? reportNetworkError(handler, command) : parseResponse(new String(
                Codec.decode(response)), command, result, handler);
    }

    /**
     * Entry point: sets the proxy, builds the request class for the command, posts its encoded
     * body and parses the reply. It is synchronized, so calls on one processor run one at a time.
     * Unknown commands send nothing and return 15.
     */
    public synchronized int sendRequest(int command, Handler handler, ContentValues result)
    {
        int returnCode = 15;

        // The client is reused, so a proxy left over from an earlier call is cleared when DateUtil
        // reports none.
        Proxy proxy = DateUtil.getProxy(context);
        if (null != proxy)
        {
            client.setProxy(proxy);
        }
        else
        {
            client.clearProxy();
        }

        switch (command)
        {
        case 2:
            BaseRequest request = new SerialNumberRequest(result);
            returnCode = processResponse(client.post(request.encode()), 2, result, handler);
            break;
        case 31:
            request = new DeviceInfoRequest(result);
            returnCode = processResponse(client.post(request.encode()), 31, result, handler);
            break;
        case 32:
            request = new PricePackageRequest(result);
            returnCode = processResponse(client.post(request.encode()), 32, result, handler);
            break;
        case 33:
            request = new OrderStatusRequest(result);
            returnCode = processResponse(client.post(request.encode()), 33, result, handler);
            break;
        case 11:
            request = new VirusVersionRequest(result);
            returnCode = processResponse(client.post(request.encode()), 11,
                    result, handler);
            break;
        // 201 is a download, not a post; it expects DownloadUrl, AVDBName and optionally AVDBSize
        // to be in result already.
        case 201:
            returnCode = downloadDatabase(result, handler);
            break;
        case 15:
            // Plain BaseRequest has no command of its own, so 15 is set here before encoding.
            request = new BaseRequest(result);
            request.setCommand("15");
            returnCode = processResponse(client.post(request.encode()), 15,
                    result, handler);
            break;
        case 16:
            request = new ClientVersionRequest(result);
            returnCode = processResponse(client.post(request.encode()), 16, result,
                    handler);
            break;
        case 19:
            request = new PromptRequest(result,context);
            request.setCommand("19");
            returnCode = processResponse(client.post(request.encode()), 19, result,
                    handler);
            break;
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
            // AccountRequest receives the command itself, so one class serves all five account
            // operations.
            request = new AccountRequest(result, command);
            returnCode = processResponse(client.post(request.encode()), command, result, handler);
            break;
        default:
            break;
        }

        return returnCode;
    }

    /**
     * Synchronized because notify requires the monitor; it wakes a thread parked in awaitSignal,
     * which then returns 1.
     */
    public synchronized void resume()
    {
        signalled = true;
        super.notify();
    }

    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Mirrors the flag into the client and keeps it here, where ProgressPoller and
     * reportNetworkError read it.
     */
    public void setCancelled(boolean cancelled)
    {
        if (cancelled)
        {
            Log2.log("Netprocessor", "cancel call");
        }
        this.cancelled = cancelled;
        client.setCancelled(cancelled);
    }

    public boolean isWaiting()
    {
        return waiting;
    }
}
