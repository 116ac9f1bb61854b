/*
 * Command 33 request that appends OrderNum and a ThirdPayInfo block with Status, TransactionId and
 * FailReason after the base device blocks; any key without a value leaves its element empty.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class OrderStatusRequest extends BaseRequest
{

    private ContentValues values;
    public OrderStatusRequest(ContentValues values)
    {
        super(values);
        this.values = values;
        super.setCommand("33");
    }
   
    @Override
    public String build()
    {
        appendHeader();
        appendMobileInfo();
        buffer.append("<OrderNum>");
        // get returns an Object, which the buffer appends in its String.valueOf form.
        if(values.get("OrderNum") != null)
        {
            buffer.append(values.get("OrderNum"));
        }
        buffer.append("</OrderNum>").append("\n\t");
        // The Status element takes its value from the PayStatus key, not from a key named Status.
        buffer.append("<ThirdPayInfo>").append("\n\t<Status>");
        if(values.get("PayStatus") != null)
        {
            buffer.append(values.get("PayStatus"));
        }
        buffer.append("</Status>").append("\n\t<TransactionId>");
        if(values.get("TransactionId") != null)
        {
            buffer.append(values.get("TransactionId"));
        }
        buffer.append("</TransactionId>").append("\n\t<FailReason>");
        if(values.get("FailReason") != null)
        {
            buffer.append(values.get("FailReason"));
        }
        buffer.append("</FailReason>").append("\n\t</ThirdPayInfo>");
        buffer.append("</Request>");
        return buffer.toString();
    }
    
    @Override
    public byte[] encode()
    {
        return Codec.encode(build().getBytes());
    }
}
