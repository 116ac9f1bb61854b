/*
 * Command 31 request whose body is only the base header and device blocks, with no elements of its
 * own.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class DeviceInfoRequest extends BaseRequest
{

    private ContentValues values;

    public DeviceInfoRequest(ContentValues data)
    {
        super(data);
        values = data;
        super.setCommand("31");
    }

    @Override
    public String build()
    {
        appendHeader();
        appendMobileInfo();
        buffer.append("</Request>");
        return buffer.toString();
    }

    @Override
    public byte[] encode()
    {
        return Codec.encode(build().getBytes());
    }

}
