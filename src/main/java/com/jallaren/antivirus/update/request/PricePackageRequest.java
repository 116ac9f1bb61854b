/*
 * Command 32 request that adds one PricePackage element after the base device blocks, filled from
 * the PricePackage key and empty when that key has no value.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class PricePackageRequest extends BaseRequest
{

    private ContentValues values;

    public PricePackageRequest(ContentValues values)
    {
        super(values);
        this.values = values;
        super.setCommand("32");
    }
    
    @Override
    public String build()
    {
        appendHeader();
        appendMobileInfo();
        buffer.append("<PricePackage>");
        if(values.get("PricePackage") != null)
        {
            buffer.append(values.get("PricePackage"));
        }
        buffer.append("</PricePackage>").append("\n\t");
        buffer.append("</Request>");
        return buffer.toString();
    }
    
    @Override
    public byte[] encode()
    {
        return Codec.encode(build().getBytes());
    }
}
