/*
 * Command 2 request: after the base device blocks it adds a SerialNumber element from the values,
 * empty when that key is absent.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class SerialNumberRequest extends BaseRequest
{
    private ContentValues values;
    
    public SerialNumberRequest(ContentValues values)
    {
        super(values);
        this.values = values;
        super.setCommand("2");
    }

    @Override
    public String build()
    {
        appendHeader();
        appendMobileInfo();
        buffer.append("\n\t<SerialNumber>");
        if(values.containsKey("SerialNumber"))
        {
            buffer.append(values.getAsString("SerialNumber"));
        }
        buffer.append("</SerialNumber>").append("\n");
        buffer.append("</Request>");
        return buffer.toString();
    }

    @Override
    public byte[] encode()
    {
        return Codec.encode(build().getBytes());
    }
}
